/*
 * A home-screen panel that shows phone fee and balance text and opens either the login screen or
 * the fee screen when tapped. It inflates its layout and fills it from the cached fee JSON held by
 * DataLoader; if that data is incomplete and the account number passes Utils.isUNICOM, it starts a
 * User_Wofee task. Task results come back through taskFinished, which calls setData to redraw the
 * panel. The context passed in must be an Activity, because the code casts it to apply transition
 * animations.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.UserWofeeActivity;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HomeViewTelephone extends LinearLayout implements TaskListener{

	/**
	 * Kept for inflating the layout, starting activities, reading resources, and the Activity cast
	 * used for transitions.
	 */
	private Context mContext;
	private RelativeLayout mLayout;
	
	public HomeViewTelephone(Context context) {
		super(context);

		mContext = context;

		initializeView();
	}

	public HomeViewTelephone(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initializeView();
	}
	
	private void initializeView(){
		// Inflated without a parent, so the layout params come from addView; -1 for both width and
		// height is MATCH_PARENT.
		mLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.homeview_telephone, null);
		addView(mLayout, new LinearLayout.LayoutParams(-1, -1));
		
		mLayout.findViewById(R.id.homeview_tele_preview).setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// Without a token the tap opens the login screen. With one, it either refreshes
				// user info first or goes straight to the fee screen.
				if(UserMsgControl.getInstance().hasToken(mContext)){
					/** 重新加载信息 */
					if (UserMsgControl.getInstance().reloadUserInfo(mContext)) {
						// The fee screen is not opened here; taskFinished opens it once the
						// TaskOrMethod_UserInfo result arrives.
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_UserInfo , null , HomeViewTelephone.this);
					}else {
						JSONObject obj = DataLoader.getInstance().getUserWofeeObj();
						// Both a cached fee object and Configs.isCanClickWOfee are required;
						// otherwise the tap does nothing.
						if (obj != null && Configs.isCanClickWOfee) {							
							Intent intent = new Intent(mContext, UserWofeeActivity.class);
							mContext.startActivity(intent);

							XPStatLog.getInstance().statEventOther(mContext , "other_homepage_myphonebill");
						}
					}
				}else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		
		/** 登录状态 */
		if (DataLoader.getInstance().isLogin()) {
			JSONObject obj = DataLoader.getInstance().getUserWofeeObj();
			// The four labels are filled only when all of balname, balvalue, feename and feevalue
			// are present; a partial object falls through to the branch below.
			if (obj != null && obj.has("balname") && obj.has("balvalue")
					&& obj.has("feename") && obj.has("feevalue")) {
				((TextView) mLayout.findViewById(R.id.homeview_tele_text3)).setText(obj.optString("feename"));
				((TextView) mLayout.findViewById(R.id.homeview_tele_text2)).setText(obj.optString("balname"));
				((TextView) mLayout.findViewById(R.id.homeview_tele_text5)).setText(obj.optString("feevalue"));
				((TextView) mLayout.findViewById(R.id.homeview_tele_text4)).setText(obj.optString("balvalue"));
			}else {
				mLayout.findViewById(R.id.homeview_tele_preview).setEnabled(true);
				JSONObject userObj = DataLoader.getInstance().getUserInfo();
				if (userObj != null) {
					String tele = DataLoader.getInstance().getUserAccountTel();
					if (tele != null && tele.length() > 0) {
						// Only numbers accepted by Utils.isUNICOM start the fee request, whose
						// result returns to taskFinished and then setData. Any other number
						// disables the panel and shows a fixed string.
						if (Utils.isUNICOM(tele)) {
							/** 联通 */
							DataLoader.getInstance().startTaskForResult(TaskType.User_Wofee,
									null,this);
						}else {
							mLayout.findViewById(R.id.homeview_tele_preview).setEnabled(false);
							setTeleText();
							((TextView) mLayout.findViewById(R.id.homeview_tele_text3)).setText(mContext.getResources().getString(R.string.new_channelhome_tele4));
						}
					}
				}
			}
		}

	}
	
	/**
	 * 刷新小窝
	 */
	public void setData() {
		String type;

		mLayout.findViewById(R.id.homeview_tele_preview).setEnabled(true);

		JSONObject obj = DataLoader.getInstance().getUserWofeeObj();
		// The "type" value must be a decimal integer string, because Integer.parseInt throws on
		// anything else. 1 fills the four labels, 2 and 3 show "msg" with the values cleared, and
		// 3 also disables the panel. Other numbers leave the text as it was.
		if (obj != null && obj.has("type")) {
			type = obj.optString("type");
			if (type != null && type.length() > 0) {
				int typeValue = Integer.parseInt(type);
				switch (typeValue) {
				case 1:
					if (obj != null && obj.has("balname")
							&& obj.has("balvalue") && obj.has("feename")
							&& obj.has("feevalue")) {
						((TextView) mLayout.findViewById(R.id.homeview_tele_text3)).setText(obj.optString("feename"));
						((TextView) mLayout.findViewById(R.id.homeview_tele_text2)).setText(obj.optString("balname"));
						((TextView) mLayout.findViewById(R.id.homeview_tele_text5)).setText(obj.optString("feevalue"));
						((TextView) mLayout.findViewById(R.id.homeview_tele_text4)).setText(obj.optString("balvalue"));
					}
					break;
				case 2:
					setTeleText();
					((TextView) mLayout.findViewById(R.id.homeview_tele_text3))
							.setText(obj.optString("msg"));
					break;
				case 3:
					mLayout.findViewById(R.id.homeview_tele_preview).setEnabled(false);
					setTeleText();
					((TextView) mLayout.findViewById(R.id.homeview_tele_text3))
					.setText(obj.optString("msg"));
					break;
				default:
					break;
				}
			}
		}else {
			setTeleText();
			((TextView) mLayout.findViewById(R.id.homeview_tele_text3)).setText(mContext.getResources().getString(R.string.new_channelhome_tele4));
		}

		// This runs after the switch, so missing user info overrides whatever text3 was given
		// above.
		if (DataLoader.getInstance().getUserInfo() == null) {
			/** 暂无用户信息 */
			setTeleText();
			((TextView) mLayout.findViewById(R.id.homeview_tele_text3))
			.setText(getResources().getString(R.string.new_channelhome_tele5));
		}
	}
	
	/**
	 * Clears the value labels and text2, but leaves text3 for the caller to fill with a message.
	 */
	private void setTeleText(){
		((TextView) mLayout.findViewById(R.id.homeview_tele_text2)).setText("");
		((TextView) mLayout.findViewById(R.id.homeview_tele_text4)).setText("");
		((TextView) mLayout.findViewById(R.id.homeview_tele_text5)).setText("");
	}
	
	@Override
	public void taskStarted(TaskType type) {
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		switch (type) {
		case TaskOrMethod_UserInfo:
			// An Error result sends the user to the login screen instead of the fee screen.
			if(result instanceof Error){
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}else {
				JSONObject obj = DataLoader.getInstance().getUserWofeeObj();
				if (obj != null && Configs.isCanClickWOfee) {							
					Intent intent = new Intent(mContext, UserWofeeActivity.class);
					mContext.startActivity(intent);

					XPStatLog.getInstance().statEventOther(mContext , "other_homepage_myphonebill");
				}
			}
			break;
		// This is the completion of the fee request started in initializeView; setData redraws
		// from the freshly cached object.
		case User_Wofee:
			setData();
		default:
			break;
		}
	}

	@Override
	public void taskIsCanceled(TaskType type) {
		
	}

}
