/*
 * Shows the stored patient records from DataLoader as inflated rows and lets the user continue a
 * booking with one, edit one, or add a new one, up to five. onCreate builds the header and the
 * first list, and onResume rebuilds the list whenever the screen returns. Tapping a row sends that
 * patient's fields, plus the booking extras this activity received, on to BookVerifyActivity. The
 * header's right button checks login state and may fetch user info through an async task;
 * taskFinished handles that result before BookCenterActivity opens.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.NZHGDApplication;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PatientChooseActivity extends BaseActivity{
	private LinearLayout mGroupLayout;
	/**
	 * Parallel to mPatientsArray by index: row i holds patient i, and mRightView[i] is that row's
	 * edit control. Both arrays are reallocated only when the list is non-empty.
	 */
	private RelativeLayout[] mReLayout;
	private TextView mRightView[];
	/**
	 * The patient list last read from DataLoader. The click listeners look up this array by index,
	 * so it must match the rows currently shown.
	 */
	private JSONArray mPatientsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		setContentView(R.layout.patient_choose_activity);
		
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(R.string.book_title4));
		
		mViewRight.setVisibility(View.VISIBLE);
		
		mGroupLayout = (LinearLayout)findViewById(R.id.patient_choose_group);
		
		notifyData();
		
		mViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three outcomes. Without a token, the login screen opens. With a token
				// and reloadUserInfo true, user info is fetched and taskFinished opens
				// BookCenterActivity. Otherwise, BookCenterActivity opens directly.
				if(UserMsgControl.getInstance().hasToken(PatientChooseActivity.this)){
					if(UserMsgControl.getInstance().reloadUserInfo(PatientChooseActivity.this)){
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, PatientChooseActivity.this);
					} else{
						Intent intent = new Intent(PatientChooseActivity.this, BookCenterActivity.class);
						startActivity(intent);
					}
				} else{
					Intent intent = new Intent(PatientChooseActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	
	private void notifyData(){
		// Clearing first stops repeated calls from onResume from stacking duplicate rows.
		mGroupLayout.removeAllViews();
		
		try{
			// Each row is 70dp tall and spans the full width, with 5dp side margins and a 10dp top
			// margin. The same params object is reused for every row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(PatientChooseActivity.this, 70.0f));
			lp.setMargins(Utils.dipToPixels(PatientChooseActivity.this, 5.0f), Utils.dipToPixels(PatientChooseActivity.this, 10.0f), Utils.dipToPixels(PatientChooseActivity.this, 5.0f), 0);
			
			mPatientsArray = DataLoader.getInstance().getPatientJays();
			if(mPatientsArray != null && mPatientsArray.length() != 0){
				mReLayout = new RelativeLayout[mPatientsArray.length()];
				mRightView = new TextView[mPatientsArray.length()];
				
				for(int i=0; i<mPatientsArray.length(); i++){
					JSONObject obj = mPatientsArray.optJSONObject(i);
					
					// The row is inflated without a parent, so the LayoutParams given to addView
					// decide its size.
					mReLayout[i] = (RelativeLayout)LayoutInflater.from(PatientChooseActivity.this).inflate(R.layout.patient_cell, null);
					mRightView[i] = (TextView)mReLayout[i].findViewById(R.id.patient_cell_right);
					
					((TextView)mReLayout[i].findViewById(R.id.patient_cell_left)).setText(String.format(getResources().getString(R.string.patient_choose_name), obj.optString("name")));
					((TextView)mReLayout[i].findViewById(R.id.patient_cell_phone)).setText(String.format(getResources().getString(R.string.patient_choose_phone), obj.optString("phone")));
					
					mGroupLayout.addView(mReLayout[i], lp);
					
					// Each listener captures its own index i. A whole-row tap selects the patient,
					// while a tap on the right-hand view edits that patient.
					mRightView[i].setOnClickListener(new OnRightItemClick(i));
					mReLayout[i].setOnClickListener(new OnItemClick(i));
				}
			}
			
			// Five is the patient limit. For example, with 3 patients the hint formats 5 - 3 =
			// "2"; with exactly 5 it shows the full message; with none it formats "5".
			if(mPatientsArray != null && mPatientsArray.length() != 0){
				if(mPatientsArray.length() == 5){
					((TextView)findViewById(R.id.patient_choose_utext)).setText(getResources().getString(R.string.patient_choose_full));
				} else{
					((TextView)findViewById(R.id.patient_choose_utext)).setText(String.format(getResources().getString(R.string.patient_choose_u), String.valueOf(5 - mPatientsArray.length())));
				}
			} else{
				((TextView)findViewById(R.id.patient_choose_utext)).setText(String.format(getResources().getString(R.string.patient_choose_u), "5"));
			}
		} catch(Exception e){}
	}
	
	class OnItemClick implements View.OnClickListener{
		int position;

		public OnItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try{
				// The position indexes the current mPatientsArray. notifyData builds new listeners
				// each time it reloads, so the index stays aligned with the rows shown.
				JSONObject obj = mPatientsArray.optJSONObject(position);
				
				Intent intent = new Intent(PatientChooseActivity.this, BookVerifyActivity.class);
				intent.putExtra("sex", obj.optString("sex"));
				intent.putExtra("name", obj.optString("name"));
				intent.putExtra("phone", obj.optString("phone"));
				intent.putExtra("patientCode", obj.optString("patientCode"));
				intent.putExtra("cardType", obj.optString("cardType"));
				intent.putExtra("card", obj.optString("card"));
				
				// Booking details are copied unchanged from this activity's own intent. Any extra
				// that is missing passes on as null.
				intent.putExtra("hosp_name", getIntent().getStringExtra("hosp_name"));
				intent.putExtra("depart_name",getIntent().getStringExtra("depart_name"));
				intent.putExtra("doctor_name",getIntent().getStringExtra("doctor_name"));
				intent.putExtra("resource_Code",getIntent().getStringExtra("resource_Code"));
				intent.putExtra("MemberCode",getIntent().getStringExtra("MemberCode"));
				intent.putExtra("time",getIntent().getStringExtra("time"));
				intent.putExtra("fee",getIntent().getStringExtra("fee"));
				intent.putExtra("hosp_code",getIntent().getStringExtra("hosp_code"));
				startActivity(intent);
			} catch(Exception e){}
		}
	}
	
	class OnRightItemClick implements View.OnClickListener{
		int position;

		public OnRightItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try{
				Intent intent = new Intent(PatientChooseActivity.this, PatientNewActivity.class);
				// The "isChange" extra marks edit mode. hosp_code comes from the patient's own
				// "hospCode" field here, whereas onSubClick forwards the hospital code from the
				// incoming intent.
				intent.putExtra("isChange", "change");
				intent.putExtra("patientCode", mPatientsArray.optJSONObject(position).optString("patientCode"));
				intent.putExtra("cardType", mPatientsArray.optJSONObject(position).optString("cardType"));
				intent.putExtra("card", mPatientsArray.optJSONObject(position).optString("card"));
				intent.putExtra("hosp_code", mPatientsArray.optJSONObject(position).optString("hospCode"));
				
				startActivity(intent);
			} catch(Exception e){}
		}
	}
	
	/**
	 * Opens the new-patient form when there are no patients or fewer than five. At five or more,
	 * it shows the full-list toast instead.
	 */
	public void onSubClick(View view){
		if(mPatientsArray != null && mPatientsArray.length() != 0){
			if(mPatientsArray.length() < 5){
				Intent intent = new Intent(PatientChooseActivity.this, PatientNewActivity.class);
				intent.putExtra("hosp_code", getIntent().getStringExtra("hosp_code"));
				startActivity(intent);
			} else{
				Toast.makeText(PatientChooseActivity.this, getResources().getString(R.string.patient_choose_full), Toast.LENGTH_SHORT).show();
			}
		} else{
			Intent intent = new Intent(PatientChooseActivity.this, PatientNewActivity.class);
			intent.putExtra("hosp_code", getIntent().getStringExtra("hosp_code"));
			startActivity(intent);
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		// The progress dialog is dismissed for every result, including errors and null results.
		removeDialogCustom();
		if (result != null) {
			// An Error result shows its message. The only other case handled is
			// TaskOrMethod_UserInfo returning a JSONObject, which is stored as the user info
			// before BookCenterActivity opens.
			if (result instanceof Error) {
				Toast.makeText(PatientChooseActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				switch (type) {
				case TaskOrMethod_UserInfo:
					if(result instanceof JSONObject){
						DataLoader.getInstance().setUserInfo((JSONObject)result);
						
						Intent intent = new Intent(PatientChooseActivity.this, BookCenterActivity.class);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list rebuilds on each resume so changes made in other screens, such as
		// PatientNewActivity, appear here. Because onCreate also calls notifyData, the first
		// display builds the list twice.
		if(mGroupLayout != null){
			notifyData();
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the addActivity call in onCreate, so the application stops tracking this
		// activity.
		super.onDestroy();
		((NZHGDApplication) getApplication()).removeActivity(this);
	}
}
