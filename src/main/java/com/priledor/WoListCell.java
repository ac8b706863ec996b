/*
 * List row for a task item: a 65dp row showing a title, a "+N" reward line and an action button
 * whose click behavior depends on the item's rulescode. setData fills the row and attaches a
 * listener holding that code. The listener then finishes, broadcasts or opens another screen from
 * the hosting Activity.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.WebViewActivity;

import org.json.JSONObject;

public class WoListCell extends LinearLayout{

	Context mContext;
	private TextView mView1;
	private TextView mView2;
	private TextView mView3;
	
	public WoListCell(Context context)
	{
		super(context);
		mContext = context;
		initLayout();
	}
	
	private void initLayout()
	{
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.wo_listcell, null);
		addView(root, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.dipToPixels(mContext, 65)));
		mView1 = (TextView) root.findViewById(R.id.wo_list1);
		mView2 = (TextView) root.findViewById(R.id.wo_list2);
		mView3 = (TextView) root.findViewById(R.id.wo_list3);
	}
	
	public void setData(JSONObject infoMsg)
	{
		// A null item leaves the row as it was. Each missing key leaves its view unchanged, so a
		// row filled before keeps its earlier text.
		if(infoMsg !=null ){
			if(infoMsg.has("title")){
				mView1.setText(infoMsg.optString("title"));
			}
			if(infoMsg.has("intplus")){
				// For an intplus of 20, the line reads "+20 " followed by the wo_text3 string.
				mView2.setText("+"+infoMsg.optInt("intplus")+" "+mContext.getResources().getString(R.string.wo_text3));
			}
			
			if(infoMsg.has("butname")){
				mView3.setText(infoMsg.optString("butname"));
			}
			if(DataLoader.getInstance().isLogin()){
				// While the user is logged in, code 3 marks the item done: the button is disabled,
				// grayed and relabeled, so its listener never fires. Logged out, a code-3 button
				// stays enabled and opens login.
				if(infoMsg.optString("rulescode").equalsIgnoreCase("3")){
					mView3.setEnabled(false);
					mView3.setBackgroundResource(R.drawable.wo_right_gray_bg);
					mView3.setTextColor(Color.argb(255, 52, 52, 52));
					mView3.setText(mContext.getResources().getString(R.string.wo_finish));
				}
				else{
					mView3.setEnabled(true);
				}
			}else{
				mView3.setEnabled(true);
			}
			
			// optString returns an empty string for a missing code, and the listener ignores an
			// empty code.
			mView3.setOnClickListener(new OnClick(infoMsg.optString("rulescode")));
		}
	}
	
	/**
	 * Every branch casts mContext to Activity, so the cell must sit in one. Codes outside 1 to 8
	 * do nothing.
	 */
	class OnClick implements View.OnClickListener{
		String rulescode;
		public OnClick(String code){
			rulescode = code;
		}
		@Override
		public void onClick(View arg0) {
			if(rulescode!=null && !rulescode.equalsIgnoreCase("")){
				if(rulescode.equalsIgnoreCase("1")){
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("2")){
					Intent intent = new Intent();
		        	// Codes 2, 5, 6, 7 and 8 each send a different broadcast action and then
		        	// finish the current screen. Code 2 sends BROADCAST_MENU_SERVICES.
		        	intent.setAction("BROADCAST_MENU_SERVICES");
		        	((Activity)mContext).sendBroadcast(intent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("3")){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}else if(rulescode.equalsIgnoreCase("4")){
					// Code 4 opens WebViewActivity on its register page, sliding in from the
					// bottom like code 3.
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("title", mContext.getResources().getString(R.string.login_user_register));
					intent.putExtra("loadType", "register");
					intent.putExtra("isMenu", true);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}else if(rulescode.equalsIgnoreCase("5")){
					Intent intent = new Intent();
		        	intent.setAction("BROADCAST_MENU_GROUP_1");
		        	((Activity)mContext).sendBroadcast(intent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("6")){
					Intent intent = new Intent();
		        	intent.setAction("BROADCAST_MENU_GROUP_2");
		        	((Activity)mContext).sendBroadcast(intent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("7")){
					Intent intent = new Intent();
		        	intent.setAction("BROADCAST_MENU_GROUP_3");
		        	((Activity)mContext).sendBroadcast(intent);
					((Activity)mContext).finish();
				}else if(rulescode.equalsIgnoreCase("8")){
					Intent intent = new Intent();
		        	intent.setAction("BROADCAST_MENU_APP");
		        	((Activity)mContext).sendBroadcast(intent);
					((Activity)mContext).finish();
				}
			}
		}
	}
}
