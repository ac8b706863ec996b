/*
 * Shows the details of one basket order. onCreate sends the order id from the intent,
 * DES-encrypted, to the order detail service. taskFinished stores the first object of the returned
 * array in mObj. setData then copies its fields into the layout's text views, shows the discount
 * and invoice sections only when the order has them, and hands the item list to
 * BasketMyOrderDetailsCell.
 */
package com.lorrazo.NZHGD.basket;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.DesUtils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单查询详情
 */
public class BasketMyOrderDetailsActivity extends BaseActivity{
	
	private JSONObject mObj;//订单数据
	private BasketMyOrderDetailsCell mBasketMyOrderDetailsCell;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basket_myorderdetails_activity);
		mTextViewTitle.setText(getResources().getString(R.string.basket_myorderdetails_title));
		try {
			showDialogCustom();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The id extra comes from the order list screen. Both Exception and Error are caught,
			// so a failure here always removes the progress dialog.
			params.put("id", DesUtils.encrypt(getIntent().getStringExtra("id"), "PLACEHOLDER_DES_KEY"));
			DataLoader.getInstance().startTaskForResult(
					TaskType.BASKET_orderDetailServlet, params, this);
		} catch (Exception | Error e) {
			removeDialogCustom();
		}
	}
	
	/**
	 * Does nothing while mObj is null, which happens when the reply array was empty. Prices are
	 * shown with a ￥ prefix on the raw string value.
	 */
	private void setData(){
		if(mObj != null){
			((TextView)findViewById(R.id.basket_myorderdetails_top_hintdefault)).setText(mObj.optString("code"));
			((TextView)findViewById(R.id.basket_myorderdetails_cell_data5)).setText(mObj.optString("paymentState"));
			((TextView)findViewById(R.id.basket_myorderdetails_cell_data6)).setText(mObj.optString("deliveryState"));
			((TextView)findViewById(R.id.basket_myorderdetails_5)).setText(mObj.optString("linkman"));
			((TextView)findViewById(R.id.basket_myorderdetails_7)).setText(mObj.optString("address"));
			((TextView)findViewById(R.id.basket_myorderdetails_9)).setText(mObj.optString("mobile"));
			((TextView)findViewById(R.id.basket_myorderdetails_11)).setText(mObj.optString("deliveryName"));
			((TextView)findViewById(R.id.basket_myorderdetails_12)).setText(mObj.optString("paymentName"));
			((TextView)findViewById(R.id.basket_myorderdetails_cell_data9)).setText(mObj.optString("deliveryDate"));
			((TextView)findViewById(R.id.basket_myorderdetails_yunprice)).setText("￥"+mObj.optString("deliveryCost"));
			((TextView)findViewById(R.id.basket_myorderdetails_allprice)).setText("￥"+mObj.optString("orderMoney"));
			((TextView)findViewById(R.id.basket_myorderdetails_cell_data3)).setText(mObj.optString("createtime"));
			// The discount row is hidden first and shown only for a non-empty disinfo value, so it
			// is never left visible without a discount.
			findViewById(R.id.basket_myorderdetails_dislayout).setVisibility(View.GONE);
			if(mObj.has("disinfo")){
				String dismoney = mObj.optString("disinfo");
				if(dismoney != null && dismoney.length() > 0){
					findViewById(R.id.basket_myorderdetails_dislayout).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.basket_myorderdetails_dismoney)).setText(dismoney);
				}
			}
			// isinvoice must be the string "true", compared ignoring case. This code only shows
			// the invoice section and never hides it, so its hidden state comes from the layout.
			if(mObj.has("isinvoice") && mObj.optString("isinvoice").equalsIgnoreCase("true")){
				findViewById(R.id.basket_myorderdetails_fapiao_layout).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.basket_myorderdetails_fapiao_type)).setText(mObj.optString("invoiceType"));
				((TextView)findViewById(R.id.basket_myorderdetails_cell_data12)).setText(mObj.optString("invoicePayable"));
				((TextView)findViewById(R.id.basket_myorderdetails_cell_data13)).setText(mObj.optString("invoiceContent"));
			}
			// The item list is a BasketMyOrderDetailsCell declared in the layout; without
			// saleWareList it is left untouched.
			mBasketMyOrderDetailsCell = (BasketMyOrderDetailsCell)findViewById(R.id.basket_myorderdetails_saleview);
			if(mObj.has("saleWareList")){
				mBasketMyOrderDetailsCell.setData(this, mObj.optJSONArray("saleWareList"));
			}
		}
	}
	
	@Override
	public void taskFinished(final TaskType type, Object result) {
		super.taskFinished(type, result);
		if(type==TaskType.BASKET_orderDetailServlet){
			removeDialogCustom();
			if(result != null){
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				else if(result instanceof JSONArray){
					JSONArray arr = (JSONArray)result;
					if(arr != null && arr.length() > 0){
						mObj = arr.optJSONObject(0);
					}
					// Called even for an empty array, in which case mObj keeps its earlier value.
					setData();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
