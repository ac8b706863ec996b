/*
 * Shows the details of one bus order. onCreate styles the screen and parses the JSON string from
 * the intent extra "data" into mObj, then initializeView copies that object's fields into ten text
 * views of the inflated layout.
 */
package com.lorrazo.NZHGD.zcw;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONObject;

public class BusOrderDetailsActivity extends BaseActivity {
		
	private JSONObject mObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_busorder_details_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
		mTextViewTitle.setTextColor(Color.argb(255, 237, 237, 237));
		mTextViewTitle.setText(this.getResources().getString(R.string.busorder_title2));
		
		String data = getIntent().getStringExtra("data");
		// A missing extra or text that is not valid JSON makes the constructor throw; the stack
		// trace is printed and mObj stays null, so no field is filled in.
		try {
			mObj = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run after setContentView, because findViewById searches the layout set there.
		initializeView();
	}
	
	private void initializeView() {
		try {
			// optString gives an empty string for an absent key, so a missing field shows blank: a
			// missing amount shows only "¥ ", and missing stations show " - ".
			if(mObj != null) {
				((TextView) findViewById(R.id.bus_item1_value1)).setText(mObj.optString("number"));//订单号
				((TextView) findViewById(R.id.bus_item1_value2)).setText(mObj.optString("status"));//订单状态
				((TextView) findViewById(R.id.bus_item1_value3)).setText("¥ " +mObj.optString("amount"));//支付金额
				((TextView) findViewById(R.id.bus_item1_value4)).setText(mObj.optString("userName"));//乘车人姓名
				((TextView) findViewById(R.id.bus_item1_value5)).setText(mObj.optString("userMobile"));//乘车人电话
				((TextView) findViewById(R.id.bus_item1_value6)).setText(mObj.optString("userIdCard"));//乘车人身份证号
				((TextView) findViewById(R.id.bus_item1_value7)).setText(mObj.optString("startStation") + " - " + mObj.optString("destStation"));//乘车路线
				((TextView) findViewById(R.id.bus_item1_value8)).setText(mObj.optString("coachNum"));//发车编号
				((TextView) findViewById(R.id.bus_item1_value9)).setText(Utils.strToDate(mObj.optString("departTime")));//出发时间
				((TextView) findViewById(R.id.bus_item1_value10)).setText(mObj.optString("ticketCount"));//购票张数
			}
		}catch(Exception e) {
			
		}
	}


}
