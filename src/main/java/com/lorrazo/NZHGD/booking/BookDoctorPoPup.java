/*
 * Shows a full-screen popup of one doctor's bookable time slots and, when a slot is tapped, checks
 * the user's membership before opening PatientChooseActivity with the booking details. showPopup
 * fills the header and hands the slot list to BookDoctorScorllView. A tap stores the slot's
 * resource code, time and fee in fields, shows a loading dialog and, 800 ms later, either sends
 * the user to LoginActivity or asks DataLoader for the member identity with this object as
 * listener. taskFinished reads the reply's State; if it is not "1", a second DataLoader request
 * follows, and an Error from that request re-runs the identity check a limited number of times.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskListener;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements TaskListener so that the DataLoader replies to both membership requests arrive in
 * taskFinished.
 */
@SuppressLint("InflateParams")
public class BookDoctorPoPup implements TaskListener{
	Context mContext;
	private PopupWindow mPopupWindow;
	private FrameLayout mLayout;
	/**
	 * Copied from the showPopup arguments so that taskFinished, which runs later, can put them
	 * into the PatientChooseActivity intent.
	 */
	private String mHospName,mDepartName,mDoctorName;
	private String mHospCode;
	/**
	 * Set from the tapped slot just before the identity request is sent, so they always describe
	 * the last slot tapped.
	 */
	private String mResourceCode,mFee,mTime;
	/**
	 * Latest DataLoader reply as a map; its State and MemberCode entries decide the next step.
	 */
	private HashMap<String, Object> mResultMap;
	private BookDoctorScorllView mScrollView;
	private ProgressDialog mDialog;
	/**
	 * Counts repeated identity requests made after an Error from the second request; once it
	 * reaches 3 the Error message is shown instead.
	 */
	private int tag = 0;
	
	public BookDoctorPoPup(Context context) {
		super();
		mContext = context;
	}
	

	public void showPopup(View v,final ArrayList<HashMap<String, Object>> maps,
			HashMap<String, Object> mapInfo,
			String hospName,String departName,String date,String hospCode){
		mHospCode = hospCode;
		mHospName = hospName;
		mDepartName = departName;
		// mapInfo must not be null here, and its doctor_name is passed on to the next screen.
		mDoctorName = (String) mapInfo.get("doctor_name");
		// Inflated with no parent, which is why the class suppresses the InflateParams lint
		// warning.
		mLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.book_doctor_date_popup, null);
		mScrollView = (BookDoctorScorllView) mLayout.findViewById(R.id.book_doctordetails_scroll);
		// One row per entry of maps; the position passed back to OnClick indexes this same list.
		mScrollView.initLayout(maps);
		
		mScrollView.setOnClickFee(new BookDoctorScorllView.OnClickFee() {
			
			@Override
			public void OnClick(View v, int position) {
				try{
					// The dialog stays up until the not-logged-in branch or taskFinished calls
					// showDioalog(1).
					showDioalog(0);
					mResourceCode = (String) maps.get(position).get("resource_Code");
					// Joins schedule_Date, a space, then am_Pm and appoint_Period with no
					// separator, e.g. "D", "A", "P" gives "D AP".
					mTime = (String) maps.get(position).get("schedule_Date")+" "+ (String) maps.get(position).get("am_Pm") + (String) maps.get(position).get("appoint_Period");
					mFee = (String) maps.get(position).get("fee")+mContext.getResources().getString(R.string.book_doctor_details_yuan);
					// A new Handler binds to the current thread's looper, the UI thread for a
					// click, so run() executes there 800 ms later.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (DataLoader.getInstance().isLogin()) {
								// The reply comes back in taskFinished as
								// TaskOrMethod_BookHelper_MemberIdentify.
								DataLoader.getInstance().getMemberIdentify(BookDoctorPoPup.this);
							} else {
								showDioalog(1);
								disMiss();
								Toast.makeText(mContext, mContext.getResources().getString(R.string.wo_login), Toast.LENGTH_SHORT).show();
								Intent intent=new Intent(mContext,LoginActivity.class);
								// mContext must be an Activity for the transition call below.
								mContext.startActivity(intent);
								((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in,
										R.anim.push_bottom_out);
							}
						}
					}, 800);
				}catch(Exception e){
					
				}catch(Error e){
					
				}
				
			}
		});
		
		
		
		((TextView)mLayout.findViewById(R.id.book_doctordetails_text1)).setText((String)mapInfo.get("doctor_name"));
		((TextView)mLayout.findViewById(R.id.book_doctordetails_text2)).setText(hospName);
		((TextView)mLayout.findViewById(R.id.book_doctordetails_text3)).setText(departName);
		((TextView)mLayout.findViewById(R.id.book_doctordetails_text5)).setText(date);
		ImageLoader.getInstance().displayImage((String)mapInfo.get("doctor_photo"), ((ImageView)mLayout.findViewById(R.id.book_doctordetails_img)), ImageLoaderConfigs.displayImageOptionsDoctorbg);
		// MATCH_PARENT both ways makes the popup cover the whole window; being focusable lets it
		// receive the back key.
		mPopupWindow = new PopupWindow(mLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.nulls));
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		mPopupWindow.update();
		
	}
	/**
	 * Does nothing if the popup was never created or is already closed.
	 */
	public void disMiss(){
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	/**
	 * 0 shows the shared loading dialog, creating it on first use; 1 hides it if it is showing;
	 * any other value does nothing.
	 */
	public void showDioalog(int i){
		switch (i) {
		case 0:
			if (mDialog==null) {
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("");
				mDialog.setIndeterminate(false);
				mDialog.setCancelable(false);
			}
			mDialog.show();
			// Set after show() because showing runs the dialog's own setup, which would replace a
			// layout set earlier.
			mDialog.setContentView(R.layout.loading_custom);
			break;
		case 1:
			if (mDialog!=null&&mDialog.isShowing()) {
				mDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void taskStarted(TaskType type) {
		
	}
	@Override
	public void taskFinished(TaskType type, Object result) {
		// Identity reply. An Error shows its message; State "1" closes everything and opens
		// PatientChooseActivity; any other non-empty State starts the second request; an empty or
		// missing reply only hides the dialog.
		if (type == TaskType.TaskOrMethod_BookHelper_MemberIdentify) {
			if (result != null) {
				if (result instanceof Error) {
					showDioalog(1);
					Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					try{
						// An unchecked cast; a reply that is not a HashMap throws, and the catch
						// below just hides the dialog.
						mResultMap = (HashMap<String, Object>) result;
						if (mResultMap!=null&&mResultMap.size()!=0) {
							String state = (String) mResultMap.get("State");
							if (state!=null&&!state.equalsIgnoreCase("")) {
								if (state.equalsIgnoreCase("1")) {
									showDioalog(1);
									disMiss();
									Intent intent = new Intent(mContext, PatientChooseActivity.class);
									intent.putExtra("hosp_code", mHospCode);
									intent.putExtra("hosp_name", mHospName);
									intent.putExtra("depart_name", mDepartName);
									intent.putExtra("doctor_name", mDoctorName);
									intent.putExtra("resource_Code", mResourceCode);
									intent.putExtra("MemberCode", (String)mResultMap.get("MemberCode"));
									intent.putExtra("time", mTime);
									intent.putExtra("fee", mFee);
									mContext.startActivity(intent);
								}else {
									// The dialog stays up; this reply comes back as
									// TaskOrMethod_BookHelper_AgenMenber.
									DataLoader.getInstance().getAgenMember(this);
								}
								
							} else {
								showDioalog(1);
							}
						} else {
							showDioalog(1);
						}
					}catch(Exception e){
						showDioalog(1);
					}
					
				}
			} else {
				showDioalog(1);
			}
		}
		// Second request. An Error re-sends the identity request while tag < 3: with tag at 0, 1
		// and 2 it retries, and the fourth Error shows its message.
		if(type==TaskType.TaskOrMethod_BookHelper_AgenMenber){
			
			if (result!=null) {
				if (result instanceof Error) {
					if (tag < 3) {
						tag ++;
						DataLoader.getInstance().getMemberIdentify(this);
					}else{
						showDioalog(1);
						Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					// The dialog is hidden before the map is checked, so a State other than "1"
					// ends here with no message.
					showDioalog(1);
					mResultMap = (HashMap<String, Object>) result;
					if (mResultMap!=null&&mResultMap.size()!=0) {
						if (mResultMap.containsKey("State")) {
							if (((String)mResultMap.get("State")).equalsIgnoreCase("1")) {
								disMiss();
								Intent intent = new Intent(mContext, PatientChooseActivity.class);
								intent.putExtra("hosp_code", mHospCode);
								intent.putExtra("hosp_name", mHospName);
								intent.putExtra("depart_name", mDepartName);
								intent.putExtra("doctor_name", mDoctorName);
								intent.putExtra("resource_Code", mResourceCode);
								intent.putExtra("MemberCode", (String)mResultMap.get("MemberCode"));
								intent.putExtra("time", mTime);
								intent.putExtra("fee", mFee);
								mContext.startActivity(intent);
							}
						}
					}
				}
				
			}else{
				showDioalog(1);
			}
		}
	}
	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	
	
}
