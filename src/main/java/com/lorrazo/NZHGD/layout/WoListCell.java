/*
 * Shows one task row with a title, a points bonus and an action button, filled from a JSON object.
 * setData writes only the fields present in the object. For a logged-in user it turns a rulescode
 * of "3" into a disabled finished button. Each button gets an OnClick holding the rulescode, which
 * maps the code to finishing the activity, sending a menu broadcast, or opening the login or
 * register screen.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.WebViewActivity;
import com.model.DataLoader;
import com.util.Utils;

import org.json.JSONObject;

public class WoListCell extends LinearLayout{
	private TextView mView1;
	private TextView mView2;
	private TextView mView3;
	Context mContext;
	public WoListCell(Context context) {
		super(context);
		mContext = context;
		initLayout();
	}
	private void initLayout(){
		RelativeLayout mRela = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.wo_listcell, null);
		// Each row is 65 dp tall, converted to pixels for the layout params.
		addView(mRela,new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dipToPixels(mContext, 65)));
		mView1 = (TextView)mRela.findViewById(R.id.wo_list1);
		mView2 = (TextView)mRela.findViewById(R.id.wo_list2);
		mView3 = (TextView)mRela.findViewById(R.id.wo_list3);
	}
	public void setData(JSONObject jsonObject){
		if(jsonObject != null){
			// Keys missing from the object leave whatever text the view already had.
			if(jsonObject.has("title"))
				mView1.setText(jsonObject.optString("title"));
			// For example, intplus 10 gives "+10 " followed by the wo_text3 string.
			if(jsonObject.has("intplus"))
				mView2.setText("+" + jsonObject.optInt("intplus")+" "+mContext.getResources().getString(R.string.wo_text3));
			if(jsonObject.has("butname"))
				mView3.setText(jsonObject.optString("butname"));
			// A logged-out user always gets an enabled button, so rulescode 3 then opens the login
			// screen.
			if(DataLoader.getInstance().isLogin()){  // 这里通过用户是否登录来区分
				if(jsonObject.optString("rulescode").equalsIgnoreCase("3")){
					// A disabled view does not deliver clicks, so the listener set below does
					// nothing for this row.
					mView3.setEnabled(false);
					mView3.setBackgroundResource(R.drawable.wo_right_gray_bg);
					mView3.setTextColor(Color.argb(255, 52, 52, 52));
					mView3.setText(mContext.getResources().getString(R.string.wo_finish));
				} else mView3.setEnabled(true);
			}else mView3.setEnabled(true);
			// The listener is attached in every case; an absent rulescode becomes an empty string,
			// which onClick ignores.
			mView3.setOnClickListener(new OnClick(jsonObject.optString("rulescode")));
		}
	}
	/**
	 * Every handled code casts mContext to Activity, so the cell must be created with an Activity
	 * context.
	 */
	class OnClick implements OnClickListener{
		String rulescode;
		public OnClick(String rulescode){
			this.rulescode = rulescode;
		}
		@Override
		public void onClick(View v) {
			//3是登陆，4是注册
			if(rulescode != null && !rulescode.equalsIgnoreCase("")){
				// Codes 1, 2 and 5 to 8 close the current activity, and 2 and 5 to 8 first send a
				// broadcast with a fixed action string. Codes outside 1 to 8 do nothing.
				if(rulescode.equalsIgnoreCase("1")){
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("2")){
					Intent bIntent = new Intent();
					bIntent.setAction("BROADCAST_MENU_SERVICES");
					((Activity)mContext).sendBroadcast(bIntent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("3")){
					// Codes 3 and 4 keep the current activity open and slide the new screen in
					// from the bottom.
					Intent it = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(it);
					((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}else if(rulescode.equalsIgnoreCase("4")){
					Intent it = new Intent(mContext, WebViewActivity.class);
					it.putExtra("title", mContext.getResources().getString(R.string.login_user_register));
					it.putExtra("loadType", "register");
					it.putExtra("isMenu", true);
					mContext.startActivity(it);
					((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}else if(rulescode.equalsIgnoreCase("5")){
					Intent bIntent = new Intent();
					bIntent.setAction("BROADCAST_MENU_GROUP_1");
					((Activity)mContext).sendBroadcast(bIntent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("6")){
					Intent bIntent = new Intent();
					bIntent.setAction("BROADCAST_MENU_GROUP_2");
					((Activity)mContext).sendBroadcast(bIntent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("7")){
					Intent bIntent = new Intent();
					bIntent.setAction("BROADCAST_MENU_GROUP_3");
					((Activity)mContext).sendBroadcast(bIntent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("8")){
					Intent bIntent = new Intent();
					bIntent.setAction("BROADCAST_MENU_APP");
					((Activity)mContext).sendBroadcast(bIntent);
					((Activity)mContext).finish();
				}
			}
		}
		
	}
}
