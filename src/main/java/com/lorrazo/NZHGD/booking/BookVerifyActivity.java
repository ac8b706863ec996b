/*
 * Confirms an appointment booking for one patient at one hospital, with the hospital, department,
 * doctor, time, fee and codes supplied as intent extras. onCreate shows a progress dialog and asks
 * DataLoader for the patient by card, and every reply comes back through taskFinished, which
 * switches on the task type. The patient reply fills the summary and sets up a popup for binding a
 * treatment card. A successful appointment is appended to DataLoader's order list, which is saved
 * as user data, and then BookSuccessActivity is opened and this screen finishes.
 */
package com.lorrazo.NZHGD.booking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookVerifyActivity extends BaseActivity {

	/**
	 * Gender labels from info_gender: a patient sex of "1" shows index 0, and any other value
	 * shows index 1.
	 */
	private String[]mSex;
	/**
	 * Holds the record returned by GetPatientByCard and stays null until that reply arrives, so
	 * onSubClick does nothing before then.
	 */
	private JSONObject mPatientObj;
	/**
	 * The popup view, its window and its edit field are built on the first tap of verify_right1
	 * and reused afterwards.
	 */
	private View mTreatmentCardPopView;
	private PopupWindow mTreatmentCardPopWin;
	private EditText mTreatEdit;
	private HashMap<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication)getApplication()).addActivity(this);
		// Loaded before the patient request goes out, because setData indexes this array.
		mSex = getResources().getStringArray(R.array.info_gender);
		setContentView(R.layout.book_verify_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(R.string.book_title6));
		// Each request opens the dialog first, and taskFinished removes it whatever task type
		// replies.
		showDialogCustom();
		// The reply is handled in taskFinished under TaskOrMethod_BookHelper_GetPatientByCard.
		DataLoader.getInstance().getPatientByCard(this, getIntent().getStringExtra("cardType"), getIntent().getStringExtra("card"));
	}

	/**
	 * Fills the summary from intent extras and mPatientObj, so it must run only after mPatientObj
	 * is set, as taskFinished does.
	 */
	private void setData() {
		((TextView)findViewById(R.id.verify_text1)).setText(getIntent().getStringExtra("hosp_name"));
		((TextView)findViewById(R.id.verify_text2)).setText(getIntent().getStringExtra("depart_name"));
		((TextView)findViewById(R.id.verify_text3)).setText(getIntent().getStringExtra("doctor_name"));
		((TextView)findViewById(R.id.verify_text4)).setText(getIntent().getStringExtra("time"));
		((TextView)findViewById(R.id.verify_text5)).setText(mPatientObj.optString("name"));
		((TextView)findViewById(R.id.verify_text6)).setText(mPatientObj.optString("sex").equalsIgnoreCase("1") ? mSex[0] : mSex[1]);
		((TextView)findViewById(R.id.verify_text7)).setText(mPatientObj.optString("phone"));
		((TextView)findViewById(R.id.verify_text8)).setText(mPatientObj.optString("card"));
		((TextView)findViewById(R.id.verify_text9)).setText(getIntent().getStringExtra("fee"));
		findViewById(R.id.verify_right1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the popup only once, so later taps reuse the same window and the text
				// already typed.
				if(mTreatmentCardPopView == null){
					mTreatmentCardPopView = (View) ViewGroup.inflate(BookVerifyActivity.this, R.layout.treatment_card_popup, null);
					mTreatEdit = (EditText) mTreatmentCardPopView.findViewById(R.id.patient_verify_edit);
					mTreatmentCardPopView.findViewById(R.id.patient_verify_trea_view).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Acts only while the popup is showing and the field is non-empty,
							// then asks DataLoader to bind the entered number to the patient at
							// hosp_code.
							if(mTreatmentCardPopWin != null && mTreatmentCardPopWin.isShowing()){
								if((mTreatEdit.getText().toString() != null)&&(!mTreatEdit.getText().toString().equalsIgnoreCase(""))){
									showDialogCustom();
									DataLoader.getInstance().getTreatmentCard(BookVerifyActivity.this, mPatientObj.optString("patientCode"), getIntent().getStringExtra("hosp_code"),mTreatEdit.getText().toString());
								}
							}
						}
					});
					// A full-screen window with a translucent dark background, focusable so the
					// edit field can take input and dismissable by touching outside it.
					mTreatmentCardPopWin = new PopupWindow(mTreatmentCardPopView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					mTreatmentCardPopWin.setFocusable(true);
					mTreatmentCardPopWin.setOutsideTouchable(true);
					mTreatmentCardPopWin.setBackgroundDrawable(new ColorDrawable(Color.argb(150, 0, 0, 0)));
				}
				((TextView)mTreatmentCardPopView.findViewById(R.id.patient_verify_modetext1)).setText(getIntent().getStringExtra("hosp_name"));
				
				// The hospital name is set again before every show.
				mTreatmentCardPopWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			}
		});
		
	}

	private void disMiss() {
		if(mTreatmentCardPopWin != null && mTreatmentCardPopWin.isShowing()){
			mTreatmentCardPopWin.dismiss();
		}
	}

	/**
	 * The phone number comes from the loaded patient record, while the resource, member and
	 * patient codes come from intent extras.
	 */
	public void onSubClick(View view){
		if(mPatientObj == null){
			return;
		}
		showDialogCustom();
		DataLoader.getInstance().getApplyAppointment(BookVerifyActivity.this, getIntent().getStringExtra("resource_Code"), getIntent().getStringExtra("MemberCode"),
				getIntent().getStringExtra("patientCode"), mPatientObj.optString("phone"));
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object objResult) {
		super.taskFinished(taskType, objResult);
		// Runs for every task type, including the user-data save and the user-info refresh.
		removeDialogCustom();
		switch (taskType) 
		{
		//获取就诊人
		case TaskOrMethod_BookHelper_GetPatientByCard:
			if(objResult != null)
			{
				if (objResult instanceof Error) {
					Toast.makeText(BookVerifyActivity.this, ((Error)objResult).getMessage(), Toast.LENGTH_SHORT).show();
				}else if(objResult instanceof JSONObject){
					mPatientObj = (JSONObject) objResult;
					// Any treatArr entry whose hospCode matches hosp_code, ignoring case, writes
					// its treatmentCards to verify_text10, so when several entries match, the last
					// one stays on screen.
					if(mPatientObj.has("treatArr")){
						JSONArray treatArr = mPatientObj.optJSONArray("treatArr");
						JSONObject obj = null;
						if(treatArr != null && treatArr.length() != 0){
							for (int i = 0; i < treatArr.length(); i++) {
								obj = treatArr.optJSONObject(i);
								if(obj.optString("hospCode").equalsIgnoreCase(getIntent().getStringExtra("hosp_code"))){
									((TextView)findViewById(R.id.verify_text10)).setText(obj.optString("treatmentCards"));
								}
							}
						}
					}
					
					if(mPatientObj != null){
						setData();
					}
				}
			}
			break;
		//预约挂号
		case TaskOrMethod_BookHelper_ApplyAppointment:
			if(objResult != null)
			{
				if (objResult instanceof Error) {
					String msg = ((Error)objResult).getMessage();
					// A null or empty error message falls back to the patient_verify_fail string.
					if((msg != null)&&(!msg.equalsIgnoreCase(""))){
						Toast.makeText(BookVerifyActivity.this, ((Error)objResult).getMessage(), Toast.LENGTH_SHORT).show();
					} else{
						Toast.makeText(BookVerifyActivity.this, getResources().getString(R.string.patient_verify_fail), Toast.LENGTH_SHORT).show();
					}
				}else {
					// Any non-Error reply is cast to a map, and an empty map leaves the user on
					// this screen without a message.
					map = (HashMap<String, Object>) objResult;
					if(map != null && map.size() != 0){
						// Continues the existing order list if DataLoader has one, otherwise
						// starts a new list, and the list with the new order is stored back.
						JSONArray jays = DataLoader.getInstance().getOrderJays();
						if(jays == null){
							jays = new JSONArray();
						} 
						JSONObject obj = new JSONObject();
						// A failed put is swallowed, so a partly filled order is still appended.
						try {
							obj.put("doctorName", (String)map.get("doctor_name"));
							obj.put("departName", getIntent().getStringExtra("depart_name"));
							obj.put("patientName", (String)map.get("patient_Name"));
							obj.put("scheduleDate", (String)map.get("schedule_Date"));
							obj.put("appointPeriod", (String)map.get("appoint_Period"));
							obj.put("getPlace", (String)map.get("get_Place"));
							obj.put("orderNo", (String)map.get("order_No"));
						} catch (Exception e) {
						}
						jays.put(obj);
						DataLoader.getInstance().setOrderJays(jays);
						// The whole order list, not just the new order, is Base64-encoded with
						// DEFAULT flags, which wrap the output into lines.
						String encodeStr = Base64.encodeToString(jays.toString().getBytes(), Base64.DEFAULT);
						
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datakey", "ordersInfo");
						params.put("dataval", encodeStr);
						
						// The reply arrives under TaskOrMethod_UserSaveuserdata and triggers a
						// user-info request.
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, BookVerifyActivity.this);
						
						// The department and fee from the intent are added to the result map
						// before the map is passed as an extra.
						map.put("departName", getIntent().getStringExtra("depart_name"));
						map.put("fee", getIntent().getStringExtra("fee"));
						Intent intent = new Intent(BookVerifyActivity.this,BookSuccessActivity.class);
						intent.putExtra("map", map);
						intent.putExtra("activity", "verify");
						intent.putExtra("hospName", getIntent().getStringExtra("hosp_name"));
						BookVerifyActivity.this.startActivity(intent);
						// Finishing here means back navigation from the success screen does not
						// return to this confirmation.
						BookVerifyActivity.this.finish();
					}
				}
			}else {
				// Only a null reply reaches this failure toast, and Error replies are handled
				// above.
				Toast.makeText(BookVerifyActivity.this, getResources().getString(R.string.patient_verify_fail), Toast.LENGTH_SHORT).show();
			}
			break;
		case TaskOrMethod_BookHelper_TreatmentCard:
			if(objResult != null){
				if (objResult instanceof Error) {
					Toast.makeText(BookVerifyActivity.this, ((Error)objResult).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// On success the popup closes and verify_text10 shows the number the user
					// entered, not a value from the reply.
					disMiss();
					((TextView)findViewById(R.id.verify_text10)).setText(mTreatEdit.getText().toString());
					Toast.makeText(BookVerifyActivity.this, getResources().getString(R.string.patient_verify_title33), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case TaskOrMethod_UserSaveuserdata:
			// Once the order list is saved, the user info is requested again.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null , BookVerifyActivity.this);
			break;
		default:
			break;
		}

	}

	/**
	 * Removes the entry that onCreate added to the application's activity list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivity(this);
	}
}
