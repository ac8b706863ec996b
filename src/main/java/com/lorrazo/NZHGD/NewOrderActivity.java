/*
 * Builds the "my orders" menu as one tapped row for each entry of an "orderconf" JSON array and
 * routes each tap by its embedcode. The array is read from DataLoader's order-list object when
 * that object already has it. Otherwise an order-config request is sent behind a dialog, and
 * createOrderList runs again when the reply comes in. Taps open a native screen for the codes
 * 20001, 20002 and 20003, and a web view with the entry's "weburl" and "title" for any other code.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataDefines;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.XPStatLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.basket.BasketMyOrderActivity;
import com.lorrazo.NZHGD.booking.BookCenterActivity;
import com.lorrazo.NZHGD.zcw.BusOrderActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NewOrderActivity extends BaseActivity {
	/**
	 * Container the rows are added to directly, with no adapter.
	 */
	private LinearLayout mLayout;
	private JSONArray mOrderConfArr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((NZHGDApplication)getApplication()).addActivityPCenter(this);
		
		setContentView(R.layout.new_order_activity);
		
		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
		mTextViewTitle.setTextColor(Color.argb(255, 237, 237, 237));
		mTextViewTitle.setText(getResources().getString(R.string.new_myorder_title));
		
		mLayout = (LinearLayout)findViewById(R.id.new_orderlist_layout);
		
		// Reuses the order list already held by DataLoader so the request is skipped when
		// "orderconf" is present.
		JSONObject obj = DataLoader.getInstance().getNewOrderListObj();
		if(obj != null && obj.has("orderconf")){
			mOrderConfArr = obj.optJSONArray("orderconf");
			createOrderList();
		}else{
			showDialogCustom();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("city", "gzt");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrderconfList, params, NewOrderActivity.this);
		}
	}
	
	/**
	 * Clears the container and rebuilds every row. It prefers the array now held by DataLoader and
	 * falls back to the last one kept in mOrderConfArr, and returns early on a null or empty
	 * array.
	 */
	private void createOrderList(){
		mLayout.removeAllViews();
		JSONObject objOrder = DataLoader.getInstance().getNewOrderListObj();
		if(objOrder != null && objOrder.has("orderconf")){
			mOrderConfArr = objOrder.optJSONArray("orderconf");
		}
		if(mOrderConfArr == null || mOrderConfArr.length() <= 0){
			return;
		}
		for(int i = 0 ; i < mOrderConfArr.length(); i++){
			RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.new_order_cell, null);
			// Each row is added at a fixed height of 55dp before its data is filled in, so a null
			// entry still takes up an empty row with no click handler.
			mLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 55)));
			
			JSONObject obj = mOrderConfArr.optJSONObject(i);
			if(obj != null){
				TextView mTextViewOrder = (TextView)layout.findViewById(R.id.new_order_title);
				mTextViewOrder.setText(obj.optString("title"));
				
				ImageView mImageViewOrderIco = (ImageView)layout.findViewById(R.id.new_order_ico);
				// Loads the icon from the entry's "icon" string with the shared default-background
				// display options.
				ImageLoader.getInstance().displayImage(obj.optString("icon"), mImageViewOrderIco, ImageLoaderConfigs.displayImageOptionsDefaultBg);
				
				// the divider line is hidden under the last cell
				if(i == mOrderConfArr.length()-1){
					layout.findViewById(R.id.new_order_line).setVisibility(View.GONE);
				}else{
					layout.findViewById(R.id.new_order_line).setVisibility(View.VISIBLE);
				}

				layout.setOnClickListener(new OnOrderClick(obj));
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		if(type == TaskType.TaskOrMethod_OrderconfList){
			// The dialog closes and the list is rebuilt even after an error, so whatever
			// DataLoader holds is still shown.
			removeDialogCustom();
			if(result != null && result instanceof Error){
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			createOrderList();
		}
	}
	
	/**
	 * Holds its own JSON entry, so each row dispatches on its own embedcode.
	 */
	class OnOrderClick implements View.OnClickListener{
		private JSONObject obj;
		public OnOrderClick(JSONObject obj){
			this.obj = obj;
		}
		@Override
		public void onClick(View v) {
			// An entry without "embedcode" reads as 0 and falls to the web-view default.
			int embedcode = obj.optInt("embedcode");
			switch (embedcode) {
				case 20001://医院挂号
					Intent intent = new Intent(NewOrderActivity.this, BookCenterActivity.class);
					startActivity(intent);
					XPStatLog.getInstance().statEventOther(NewOrderActivity.this, "other_userpage_myorder_hospital");
					break;
				case 20002://巴士订票
					Intent intentBus = new Intent(NewOrderActivity.this, BusOrderActivity.class);
					startActivity(intentBus);
					XPStatLog.getInstance().statEventOther(NewOrderActivity.this, "other_userpage_myorder_busticket");
					break;
				case 20003://餐饮点餐
					//用户是否开启点餐权限
					if(DataDefines.getTypeInstance().contains(10005)){
						Intent intentBasket = new Intent(NewOrderActivity.this, BasketMyOrderActivity.class);
						startActivity(intentBasket);
						XPStatLog.getInstance().statEventOther(NewOrderActivity.this, "other_userpage_myorder_foodbasket");
					}else{
						Intent intentWeb = new Intent(NewOrderActivity.this, WebViewActivity.class);
						intentWeb.putExtra("title", obj.optString("title"));
						intentWeb.putExtra("url", obj.optString("weburl"));
						startActivity(intentWeb);
					}
					break;
				default://in web
					Intent intent1 = new Intent(NewOrderActivity.this, WebViewActivity.class);
					intent1.putExtra("url", obj.optString("weburl"));
					intent1.putExtra("title", obj.optString("title"));
					startActivity(intent1);
					break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivityPCenter(this);
	}
}
