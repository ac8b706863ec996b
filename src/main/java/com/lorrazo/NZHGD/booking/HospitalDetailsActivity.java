/*
 * Shows one hospital's details from a HashMap passed in the launching intent under "map", filling
 * an image and several text views from its keys. The header's right button routes by login state:
 * without a token it opens LoginActivity; with a token, reloadUserInfo decides between opening
 * BookCenterActivity directly or showing a progress dialog and requesting user info. That result
 * arrives in taskFinished, is stored in DataLoader and then opens BookCenterActivity. onSubClick
 * passes the hospital code and name on to DepartmentsActivity.
 */
package com.lorrazo.NZHGD.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约挂号--医院介绍
 *
 */
public class HospitalDetailsActivity extends BaseActivity {
	/**
	 * Hospital fields from the intent, kept so onSubClick can read hosp_code and hosp_name later.
	 */
	private HashMap<String, Object> mHospMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_hospital_details_activity);
		mainLayout.setBackgroundColor(0xffffffff);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(0xffffffff);
		mTextViewTitle.setTextColor(0xffffffff);
		mTextViewTitle.setText(getResources().getString(R.string.book_title2));
		mViewRight.setVisibility(View.VISIBLE);
		initViews();
	}
	
	private void initViews() {
		mHospMap = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		if(mHospMap != null && mHospMap.size() != 0){
			String url = (String)mHospMap.get("doctor_photo");
			// A missing or empty photo URL hides the image view rather than asking ImageLoader to
			// load it.
			if(url != null && !url.equalsIgnoreCase("")) {
	 		   ImageLoader.getInstance()
	 		   .displayImage(url, (ImageView)findViewById(R.id.book_hospital_details_image), 
	 				   ImageLoaderConfigs.displayImageOptions);
			}else{
				findViewById(R.id.book_hospital_details_image).setVisibility(View.GONE);
			}
	 		((TextView)findViewById(R.id.book_hospital_details_name)).setText((String)mHospMap.get("hosp_name"));
	 		((TextView)findViewById(R.id.book_hospital_details_level)).setText((String)mHospMap.get("grade"));
	 		((TextView)findViewById(R.id.book_hospital_details_phone)).setText(getResources().getString(R.string.book_hospital_details_phone)+(String)mHospMap.get("telephone"));
	 		((TextView)findViewById(R.id.book_hospital_details_url)).setText(getResources().getString(R.string.book_hospital_details_url)+(String)mHospMap.get("website"));
	 		((TextView)findViewById(R.id.book_hospital_details_address)).setText(getResources().getString(R.string.book_hospital_details_address)+(String)mHospMap.get("address"));
	 		((TextView)findViewById(R.id.book_hospital_details_content)).setText((String)mHospMap.get("hosp_info"));
		}
		mViewRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserMsgControl.getInstance().hasToken(HospitalDetailsActivity.this)) {
					if (UserMsgControl.getInstance().reloadUserInfo(HospitalDetailsActivity.this)) {
						// The dialog opened here is closed in taskFinished once the user info task
						// returns.
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo,
								null, HospitalDetailsActivity.this);
					}else {
						Intent intent = new Intent(HospitalDetailsActivity.this, BookCenterActivity.class);
						startActivity(intent);
					}
				}else {
					Intent intent = new Intent(HospitalDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	
	public void onSubClick(View view) {
		Intent intent = new Intent(this, DepartmentsActivity.class);
		// The hospital code and name are sent as extras under these same key names.
		intent.putExtra("hosp_code", (String) mHospMap.get("hosp_code"));
		intent.putExtra("hosp_name", (String) mHospMap.get("hosp_name"));
		startActivity(intent);
	}

	@Override
	public void taskFinished(TaskType t, Object results) {
		super.taskFinished(t, results);
		// The dialog is closed before any check, so a null or error result never leaves it
		// showing.
		removeDialogCustom();
		if (results == null)
			return;

		// Failures arrive as an Error object and are shown only as a toast.
		if (results instanceof Error) {
			Toast.makeText(this, ((Error) results).getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			switch (t) {
			case TaskOrMethod_UserInfo: {
				// Any non-JSON result ends here without storing user info or navigating.
				if (!(results instanceof JSONObject))
					return;
				
				DataLoader.getInstance().setUserInfo((JSONObject) results);
				Intent intent = new Intent(this, BookCenterActivity.class);
				startActivity(intent);
				
				break;
			}
			default:
			}
		}
	}
}
