/*
 * Collects the delivery address, delivery, payment, date and invoice choices for a basket
 * checkout, shows the payable total, and submits everything as one order. onCreate builds the
 * option cells and starts a chain of DataLoader tasks. taskFinished handles each result and starts
 * the next task in this order: area data, address list, delivery methods, payment methods,
 * delivery dates, then the discount lookup. The progress dialog is shown at the start and removed
 * at the end of the chain or on an early exit. The shown address supplies an area code, which
 * setFreightPrice looks up in the cached area data to derive freight and the total.
 * BasketConfig.addressIdIndex is static state holding the chosen address id, and onDestroy clears
 * it.
 */
package com.lorrazo.NZHGD.basket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.ClientConfigHandler;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.DesUtils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;
import com.lorrazo.NZHGD.WebViewActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单填写信息
 */
public class BasketOrderMsgActivity extends BaseActivity {
	/**
	 * Address objects read for id, isdefault, name, mobile, address, street and areaCode; null
	 * when no list is loaded.
	 */
	private JSONArray mJSAArr;/**收货地址列表**/
	
	/**
	 * Cells 1 to 3 are filled from server arrays, and at commit each cell's getTag() index selects
	 * an entry of mJSAdelivery, mJSAPayment and mJSAdeliveryDate.
	 */
	private BasketBoxCell mBasketBoxCell1;/**配送方式**/
	private BasketBoxCell mBasketBoxCell2;/**付款方式**/
	private BasketBoxCell mBasketBoxCell3;/**时间选择**/
	/**
	 * Cells 4 and 6 show the fixed resource lists, so their getTag() index reads mCell4 and
	 * mCell6.
	 */
	private BasketBoxCell mBasketBoxCell4;/**发票类型**/
	private BasketBoxCell mBasketBoxCell5;/**发票抬头**/
	private BasketBoxCell mBasketBoxCell6;/**发票内容**/
	
	/**
	 * These stay null until their task returns a JSONArray; commit reads them without a null
	 * check, so a failed fetch makes commit throw and re-enable the button.
	 */
	private JSONArray mJSAdelivery;/**配送方式**/
	private JSONArray mJSAPayment;/**付款方式**/
	private JSONArray mJSAdeliveryDate;/**时间选择**/
	/**
	 * The commit sends the chosen string itself, not its index.
	 */
	private String[] mCell4;
	private String[] mCell6;
	
	/**
	 * Result of the discount task; its "discount" object carries disinfo and dismoney.
	 */
	private JSONObject mDisObj;/**折扣金额**/
	
	/**
	 * Sent as zipCode; stays empty until an address with an areaCode is shown.
	 */
	private String mCode="";/**区域code**/
	/**
	 * Kept as the text "true" or "false" because it goes into the order JSON as a string; the
	 * invoice listener sets it.
	 */
	private String isinvoice="false";/**是否开发票**/
	/**
	 * Parsed from the "saleList" extra; stays null if parsing fails.
	 */
	private JSONArray mSaleListArr;
	/**
	 * Discount text such as "-￥5", sent as disinfo; empty when no discount applies.
	 */
	private String mDismoney="";
	
	
	/**
	 * Payable total: the orderMoney extra minus the discount plus freight, rebuilt from the extra
	 * on every setFreightPrice call.
	 */
	private double mMoney;
	/**
	 * Zero when no area matches or when the order reaches the area's free threshold.
	 */
	private double mFreight=0;/**运费**/
	
	private FapiaoListener mFapiaoListener;
	
	/**
	 * Gate for commit; set true when an address list with entries is shown.
	 */
	private boolean isHasAddress=false;
	/**
	 * The invoice arrays are read and the sale list is parsed before initializeCell, because it
	 * uses both. The first task then depends on state: area data if it is not cached, otherwise
	 * the address list when BasketConfig reports stored user info, otherwise the delivery methods
	 * directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication)getApplication()).addActivity(this);
		mCell4 = getResources().getStringArray(R.array.basket_order_hit4_cell);
		mCell6 = getResources().getStringArray(R.array.basket_order_hit6_cell);
		setContentView(R.layout.basket_orderdetail_activity);
		
		// Hidden until an address decides whether the default hint applies.
		findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.GONE);
		
		
		mTextViewTitle.setText(getResources().getString(R.string.basket_order_title));
		try {
			// On JSONException mSaleListArr stays null, so the goods view and the discount lookup
			// are both skipped.
			mSaleListArr=new JSONArray(getIntent().getStringExtra("saleList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		initializeCell();
		
		
		// getAreaCodeObj needs this cached area data; when it is absent, the areaServlet handler
		// goes on to request the address list.
		JSONObject obj=DataLoader.getInstance().getAreaAddressObj();
		if(obj==null){
			showDialogCustom();
			DataLoader.getInstance().startTaskForResult(TaskType.BASKET_areaServlet, null, this);
		}else{
			boolean isHasUserMsg=BasketConfig.isHasUserMsg(this, DataLoader.getInstance().getUserAccountTel());
			
			if(isHasUserMsg){/**判断当前用户是否有收货地址信息，如果有则进入**/
				try{
					showDialogCustom();
					HashMap<String,Object> params=new HashMap<String, Object>();
					// The phone number is sent encrypted through DesUtils as "code", together with
					// the token.
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_addressManagerServlet, params, this);
				}catch (Exception e) {
					// If encryption or the request fails, the chain stops here and cells 1 to 3
					// stay empty.
					removeDialogCustom();
				}
			}else{
				showDialogCustom();
				DataLoader.getInstance().startTaskForResult(TaskType.BASKET_deliveryServlet, null, this);
			}
		}
		
	}
	
	/**
	 * Only the fixed cells are filled here; cells 1 to 3 are filled later from task results. Cell
	 * 00 is the invoice yes/no choice.
	 */
	private void initializeCell(){
		mBasketBoxCell1=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell1);
		mBasketBoxCell2=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell2);
		mBasketBoxCell3=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell3);
		mBasketBoxCell4=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell4);
		mBasketBoxCell5=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell5);
		mBasketBoxCell6=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell6);
		
		BasketBoxCell boxCell00=(BasketBoxCell) findViewById(R.id.basket_orderdetails_boxcell00);
		boxCell00.setData(this, "", null, getResources().getStringArray(R.array.basket_order_hit00_cell));
		
		
		mBasketBoxCell4.setData(this, getResources().getString(R.string.basket_order_hit4),null,mCell4);
		mBasketBoxCell5.setData(this, getResources().getString(R.string.basket_order_hit5),null,getResources().getStringArray(R.array.basket_order_hit5_cell));
		mBasketBoxCell6.setData(this, getResources().getString(R.string.basket_order_hit6),null,mCell6);
		
		
		// The goods summary is filled only when the sale list parsed and is not empty.
		if(mSaleListArr!=null&&mSaleListArr.length()>0){
			BasketOrderMsgDetailsCell basketOrderMsgDetailsCell=(BasketOrderMsgDetailsCell)findViewById(R.id.basket_orderdetails_saleview);
			basketOrderMsgDetailsCell.setData(this, mSaleListArr);
		}
		
		/**是否开发票的监听事件**/
		initializeFapiaoListener();
		// initializeFapiaoListener must run first, or a null listener would be bound.
		boxCell00.setOnItemListener(mFapiaoListener);
		
		// Opens the freight rules page in WebViewActivity, using the URL from ClientConfigHandler.
		findViewById(R.id.basket_orderdetails_yunfei).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BasketOrderMsgActivity.this,WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.basket_order_hit9));
				intent.putExtra("url",ClientConfigHandler.getInstance().getBasketFreightUrl(BasketOrderMsgActivity.this));
				intent.putExtra("from", "basket");
				startActivity(intent);
			}
		});
		
		
		// Only attaches the commit listener; nothing is sent here.
		onCommitClick();
		
	}
	
	/**设置缺省地址的数据**/
	private void setAddressData(){
		mFreight=0;
		if(mJSAArr!=null&&mJSAArr.length()>0){
			/**有地址显示缺省地址**/
			JSONObject obj=null;
			boolean isHasDefault=false;
			for(int i=0;i<mJSAArr.length();i++){
				obj=mJSAArr.optJSONObject(i);
				if(obj!=null&&obj.has("isdefault")){
					if(obj.optString("isdefault").equalsIgnoreCase("true")){
						isHasDefault=true;
						break;
					}
				}
			}
			/**缺少缺省地址字段的话，默认去第一个地址为缺省地址**/
			if(!isHasDefault){
				obj=mJSAArr.optJSONObject(0);
				findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.GONE);
			}else{
				findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.VISIBLE);
			}
			
			if(obj!=null){
				if(obj.has("name"))
					 ((TextView)findViewById(R.id.basket_orderdetails_name)).setText(obj.optString("name"));
				if(obj.has("mobile"))
					((TextView)findViewById(R.id.basket_orderdetails_phone)).setText(obj.optString("mobile"));
				if(obj.has("address"))
					((TextView)findViewById(R.id.basket_orderdetails_address)).setText(obj.optString("address")+"-"+obj.optString("street"));
				// Without an areaCode, mCode keeps its previous value and freight uses that.
				if(obj.has("areaCode"))
					mCode=obj.optString("areaCode");
				
				/**计算运费**/
				setFreightPrice(mCode);
				// The stored id lets setSeletedAddrees keep showing this address on later resumes.
				BasketConfig.addressIdIndex=obj.optString("id");
			}
			isHasAddress=true;
			findViewById(R.id.basket_orderdetails_addresslayout).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_orderdetails_nulllayout).setVisibility(View.GONE);
		}else{
			/**不显示缺省地址显示无地址**/
			findViewById(R.id.basket_orderdetails_nulllayout).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_orderdetails_addresslayout).setVisibility(View.GONE);
			findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.GONE);
			/**计算运费**/
			setFreightPrice(null);
			
			isHasAddress=false;
		}
		/**运费显示**/
		resetYunPrice();
		
		
		
	}
	
	/**设置选中的地址内容**/
	private void setSeletedAddrees(){
		// Called from onResume. It prefers the address whose id matches
		// BasketConfig.addressIdIndex (case ignored), then the default, then the first one. Unlike
		// setAddressData, it never writes addressIdIndex.
		mFreight=0;
		if(mJSAArr!=null&&mJSAArr.length()>0){/**有地址显示缺省地址**/
			findViewById(R.id.basket_orderdetails_addresslayout).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_orderdetails_nulllayout).setVisibility(View.GONE);
			isHasAddress=true;
			JSONObject obj=null;
			if(BasketConfig.addressIdIndex!=null){
				for(int i=0;i<mJSAArr.length();i++){
					JSONObject objTem=mJSAArr.optJSONObject(i);
					if(objTem!=null&&objTem.has("id")){
						if(BasketConfig.addressIdIndex.equalsIgnoreCase(objTem.optString("id"))){
							obj=objTem;
							break;
						}
					}
				}
			}
			
			if(obj==null){
				boolean isHasDefault=false;
				for(int i=0;i<mJSAArr.length();i++){
					obj=mJSAArr.optJSONObject(i);
					if(obj!=null&&obj.has("isdefault")){
						if(obj.optString("isdefault").equalsIgnoreCase("true")){
							isHasDefault=true;
							break;
						}
					}
				}
				/**缺少缺省地址字段的话，默认去第一个地址为缺省地址**/
				if(!isHasDefault){
					obj=mJSAArr.optJSONObject(0);
					findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.GONE);
				
				}else{
					findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.VISIBLE);
				}
			}
			
			
			
			if(obj!=null){
				
				// The hint follows the chosen object's own isdefault flag, so an address picked by
				// id that is also the default still shows the hint.
				if(obj.optString("isdefault").equalsIgnoreCase("true")){
					findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.GONE);
					
				}
				
				if(obj.has("name"))
					 ((TextView)findViewById(R.id.basket_orderdetails_name)).setText(obj.optString("name"));
				if(obj.has("mobile"))
					((TextView)findViewById(R.id.basket_orderdetails_phone)).setText(obj.optString("mobile"));
				if(obj.has("address"))
					((TextView)findViewById(R.id.basket_orderdetails_address)).setText(obj.optString("address")+"-"+obj.optString("street"));
				if(obj.has("areaCode"))
					mCode=obj.optString("areaCode");
				
				
				/**计算运费**/
				setFreightPrice(mCode);
			}
			
		}else{
			/**不显示缺省地址显示无地址**/
			findViewById(R.id.basket_orderdetails_nulllayout).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_orderdetails_addresslayout).setVisibility(View.GONE);
			findViewById(R.id.basket_orderdetails_top_hintdefault).setVisibility(View.GONE);
			/**计算运费**/
			setFreightPrice(null);
			isHasAddress=false;
		}
		/**运费显示**/
		resetYunPrice();
	}
	
	/**
	 * Keys off the address layout's visibility, so it must run after the address methods set that
	 * layout. Without an address, the price views are replaced by the basket_order_hit10 text.
	 */
	private void resetYunPrice(){
		if(findViewById(R.id.basket_orderdetails_addresslayout).getVisibility()==View.GONE){
			findViewById(R.id.basket_orderdetails_yunprice).setVisibility(View.GONE);
			findViewById(R.id.basket_orderdetails_yunprice_hint).setVisibility(View.GONE);
			findViewById(R.id.basket_orderdetails_yunprice_null).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.basket_orderdetails_yunprice_null)).setText(getResources().getString(R.string.basket_order_hit10));
		}else{
			findViewById(R.id.basket_orderdetails_yunprice).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_orderdetails_yunprice_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.basket_orderdetails_yunprice_null).setVisibility(View.GONE);
		}
	}
	
	
	
	/**计算运费**/
	private void setFreightPrice(String code){
		// Example: orderMoney "80", no discount, area free 99 and money 10. Since 80 < 99, freight
		// is 10 and the total shows "￥90.00"; at 120 or more, freight stays 0.
		mFreight=0;
		// The orderMoney extra must be numeric; parseDouble throws on null or non-numeric text.
		mMoney=Double.parseDouble(this.getIntent().getStringExtra("orderMoney"));
		
		// The discount is subtracted before freight is added, so the free threshold is compared
		// with the discounted amount: orderMoney 100 with dismoney 5 gives 95 < 99, so freight
		// applies.
		setDisMoney();
		
		// A null code, a missing area tree or no match all yield null, which leaves freight at 0.
		JSONObject objs=getAreaCodeObj(code);
		
		if(objs!=null){
			if(mMoney < objs.optDouble("free")){
				mFreight= objs.optDouble("money");
			}
		}
		mMoney += mFreight;
		
		((TextView)findViewById(R.id.basket_orderdetails_yunprice)).setText("￥"+mFreight);
		((TextView)findViewById(R.id.basket_orderdetails_allprice)).setText("￥"+String.format("%.2f",mMoney));
		
	}
	
	/**
	 * Resets the discount state and hides the row, then, if mDisObj has a discount object, shows
	 * disinfo and subtracts dismoney from the current mMoney. When called from the discount
	 * result, mMoney already includes freight, so 90 minus 5 shows "￥85.00".
	 */
	private void setDisMoney(){
		mDismoney="";
		findViewById(R.id.basket_orderdetails_dislayout).setVisibility(View.GONE);
		if(mDisObj!=null){
			if(mDisObj.has("discount")){
				JSONObject obj=mDisObj.optJSONObject("discount");
				if(obj!=null){
					findViewById(R.id.basket_orderdetails_dislayout).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.basket_orderdetails_dismoneymsg)).setText(String.format(getResources().getString(R.string.basket_order_hit11),obj.optString("disinfo")));
					((TextView)findViewById(R.id.basket_orderdetails_dismoneyprices)).setText("-￥"+obj.optString("dismoney"));
					
					mMoney -= obj.optDouble("dismoney");
					((TextView)findViewById(R.id.basket_orderdetails_allprice)).setText("￥"+String.format("%.2f",mMoney));
					
					mDismoney="-￥"+obj.optString("dismoney");
				}
			}
		}
		
	}
	

	/**选择地址**/
	public void onAddressClick(View v){
		// Whatever is chosen there is picked up by onResume, which re-reads the address list and
		// the selected id.
		Intent intent=new Intent(this,BasketAddressManagerActivity.class);
		startActivity(intent);
	}
	
	/**增加地址**/
	public void onAddAddressClick(View v){
		Intent intent=new Intent(this,BasketAddressAddActivity.class);
		intent.putExtra("isAddAddress", true);
		startActivity(intent);
	}
	
	/**提交订单**/
	private void onCommitClick(){
		// The button is disabled before building so repeated taps do not send twice. It is
		// re-enabled on any exception while building, and in taskFinished on an Error or null
		// result.
		findViewById(R.id.basket_orderdetails_ordermsg_commitview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!isHasAddress){
					Toast.makeText(BasketOrderMsgActivity.this, getResources().getString(R.string.basket_address_add), Toast.LENGTH_SHORT).show();
				}else{
					try{
						
						findViewById(R.id.basket_orderdetails_ordermsg_commitview).setEnabled(false);
						
						JSONObject obj = new JSONObject();
						// The phone goes in plain here, unlike the encrypted "code" used by the
						// fetch tasks; the whole object is sent as one "json" parameter.
						obj.put("code", DataLoader.getInstance().getUserAccountTel());
						obj.put("token", DataLoader.getInstance().getUsertoken());
						
						
						obj.put("isinvoice", isinvoice);
						
						// Invoice fields are added only when invoicing was chosen; the title text
						// may be empty.
						if(isinvoice.equalsIgnoreCase("true")){
							/**是否开发票,true:开发票，false:不开发票**/
							obj.put("invoiceType", mCell4[mBasketBoxCell4.getTag()]);/**发票类型**/
							obj.put("invoiceContent", mCell6[mBasketBoxCell6.getTag()]);/**发票内容**/
							obj.put("invoicePayable", ((EditText)findViewById(R.id.basket_orderdetails_boxcell_edit)).getText().toString());/**发票抬头**/
						}
						
						obj.put("zipCode", mCode);/**地址区域code，当前地址的areaCode**/
						// Receiver details are read back from the TextViews the address methods
						// filled, so the address field is address and street joined by "-".
						obj.put("mobile",((TextView)findViewById(R.id.basket_orderdetails_phone)).getText().toString());/**收货人电话**/
						obj.put("linkman", ((TextView)findViewById(R.id.basket_orderdetails_name)).getText().toString());/**收货人**/
						obj.put("address", ((TextView)findViewById(R.id.basket_orderdetails_address)).getText().toString());/**收货地址**/
						obj.put("deliveryCost", mFreight+"");/**运费**/
						// A null array or an index with no object throws a NullPointerException,
						// which the catch turns into re-enabling the button.
						obj.put("deliveryCode", mJSAdelivery.optJSONObject(mBasketBoxCell1.getTag()).optString("code"));/**配送方式**/
						obj.put("paymentCode", mJSAPayment.optJSONObject(mBasketBoxCell2.getTag()).optString("code"));/**付款方式**/
						obj.put("deliveryDate",mJSAdeliveryDate.optJSONObject(mBasketBoxCell3.getTag()).optString("code"));/**送货时间**/
						
						// Formatted to two decimals, e.g. 85.0 becomes "85.00".
						obj.put("orderMoney", String.format("%.2f",mMoney));/**订单金额**/
						obj.put("disinfo", mDismoney);/**活动优惠说明**/
						obj.put("remark", ((EditText)findViewById(R.id.basket_orderdetails_ordermsg)).getText().toString());/**备注**/
						obj.put("email", "");/**保留**/
						obj.put("telephone", "");/**保留**/
						obj.putOpt("goods", mSaleListArr);/**商品信息**/
						
						showDialogCustom();
						HashMap<String,Object> params=new HashMap<String, Object>();
						params.put("json",obj.toString());
						DataLoader.getInstance().startTaskForResult(TaskType.BASKET_orderCreateServlet, params, BasketOrderMsgActivity.this);
						
						
					}catch (Exception e) {
						findViewById(R.id.basket_orderdetails_ordermsg_commitview).setEnabled(true);
					}
				}
				
			}
		});
	}
	
	/**获取当前areaCode的对象**/
	private JSONObject getAreaCodeObj(String code){
		// Walks childs[0].childs[0].childs of the cached area data, looking only at the first
		// entry at the two upper levels. It returns the entry whose code matches ignoring case,
		// and null for null data, a null code, no match, or a missing level, whose exception is
		// swallowed.
		JSONObject obj=DataLoader.getInstance().getAreaAddressObj();
		try{
			if(obj==null||code==null)return null;
			JSONArray arr=obj.optJSONArray("childs").optJSONObject(0).optJSONArray("childs").optJSONObject(0).optJSONArray("childs");
			if(arr!=null&&arr.length()>0){
				for(int i=0;i<arr.length();i++){
					JSONObject objArea=arr.optJSONObject(i);
					if(objArea!=null&&objArea.has("code")){
						if(objArea.optString("code").equalsIgnoreCase(code)){
							return objArea;
						}
					}
				}
			}
		}catch (Exception e) {
		}
		
		return null;
	}
	
	/**是否开发票的接口**/
	public static interface FapiaoListener{
		/**
		 * Receives the position chosen in cell 00.
		 */
		void onClick(int position);
	}
	
	/**初始化是否开发票的监听者**/
	private void initializeFapiaoListener(){
		mFapiaoListener=new FapiaoListener() {
			
			@Override
			public void onClick(int position) {
				// Position 0 means no invoice; any other position turns invoicing on and reveals
				// the invoice inputs.
				if(position==0){
					isinvoice="false";
					findViewById(R.id.basket_orderdetails_fapiao_yeslayout).setVisibility(View.GONE);
				}else{
					isinvoice="true";
					findViewById(R.id.basket_orderdetails_fapiao_yeslayout).setVisibility(View.VISIBLE);
				}
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Also runs right after onCreate, possibly before the address task returns; the list is
		// then null and the no-address layout stays until setAddressData runs.
		JSONObject obj=DataLoader.getInstance().getAddressManagerObj();
		if(obj!=null&&obj.has("addresslist")){
			mJSAArr=obj.optJSONArray("addresslist");
		}else{
			mJSAArr=null;
		}
		setSeletedAddrees();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
			
		// Clears the selection so the next checkout starts from the default address.
		BasketConfig.addressIdIndex=null;
		((NZHGDApplication)getApplication()).removeActivity(this);
	}
	
	/**
	 * Each case handles one task and then starts the next, even after an Error, so one failed
	 * fetch does not stop the chain; errors are only shown as toasts.
	 */
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		switch (type) {
			case BASKET_orderCreateServlet:/**提交订单**/
				removeDialogCustom();
				// On success the order list opens and the result is logged as a stat event; the
				// button stays disabled.
				if(result!=null){
					if(result instanceof Error){
						findViewById(R.id.basket_orderdetails_ordermsg_commitview).setEnabled(true);
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					}else if(result instanceof JSONObject){
						Intent intent=new Intent(this,BasketMyOrderActivity.class);
						startActivity(intent);
						/**订单提交成功统计**/
						XPStatLog.getInstance().statEventModuleContent(this, "clz_ordercreate", (JSONObject) result);
					}
				}else{
					findViewById(R.id.basket_orderdetails_ordermsg_commitview).setEnabled(true);
				}
				break;
			// The address list is requested even if the area fetch failed.
			case BASKET_areaServlet:/**获取区域数据**/
				if(result!=null){
					if(result instanceof Error){
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				try{
					HashMap<String,Object> params=new HashMap<String, Object>();
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_addressManagerServlet, params, this);
				}catch (Exception e) {
					removeDialogCustom();
				}
				break;
			case BASKET_deliveryServlet:/**获取配送方式**/
				if(result!=null){
					if(result instanceof Error){
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					}else if(result instanceof JSONArray){
						mJSAdelivery=(JSONArray) result;
						mBasketBoxCell1.setData(this, getResources().getString(R.string.basket_order_hit1),mJSAdelivery,null);
					}
				}
				
				// Payment methods always follow delivery methods.
				DataLoader.getInstance().startTaskForResult(TaskType.BASKET_paymentServlet, null, this);
				break;
			case BASKET_paymentServlet:/**获取付款方式**/
				if(result!=null){
					if(result instanceof Error){
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					}else if(result instanceof JSONArray){
						mJSAPayment=(JSONArray) result;
						mBasketBoxCell2.setData(this, getResources().getString(R.string.basket_order_hit2),mJSAPayment,null);
					}
				}
				
				// Delivery dates always follow payment methods.
				DataLoader.getInstance().startTaskForResult(TaskType.BASKET_deliveryDateServlet, null, this);
				break;
			case BASKET_addressManagerServlet:/**获取地址列表**/
				if(result!=null){
					if(result instanceof Error){
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					}else if(result instanceof JSONObject){
						JSONObject obj=(JSONObject)result;
						// A JSONObject without addresslist leaves mJSAArr at its previous value.
						if(obj!=null&&obj.has("addresslist")){
							mJSAArr=obj.optJSONArray("addresslist");
						}
						// On an Error result this is skipped, so the address area keeps whatever
						// onResume showed.
						setAddressData();
					}
				}
				
				// Delivery methods are requested whatever the address result was.
				DataLoader.getInstance().startTaskForResult(TaskType.BASKET_deliveryServlet, null, this);
				break;
			case BASKET_deliveryDateServlet:/**获取配送日期**/
				if(result!=null){
					if(result instanceof Error){
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					}else if(result instanceof JSONArray){
						mJSAdeliveryDate=(JSONArray) result;
						mBasketBoxCell3.setData(this, getResources().getString(R.string.basket_order_hit3),mJSAdeliveryDate,null);
					}
				}
				try{
					// The discount lookup needs goods, so an empty list ends the chain here and
					// removes the dialog.
					if(mSaleListArr==null||mSaleListArr.length()<=0){
						removeDialogCustom();
						return;
					}
					
					/**商品ID:商品数量，多个以逗号分隔**/
					String goodIds="";
					// Builds "goodid:orderNumber" pairs. Two items, A1 ×2 and B3 ×1, give
					// "A1:2,B3:1," before the trim.
					if(mSaleListArr.length()==1){
						goodIds=mSaleListArr.optJSONObject(0).optString("goodid")+":"+mSaleListArr.optJSONObject(0).optString("orderNumber");
					}else{
						for(int i=0;i<mSaleListArr.length();i++){
							goodIds += mSaleListArr.optJSONObject(i).optString("goodid")+":"+mSaleListArr.optJSONObject(i).optString("orderNumber")+",";
						}
					}
					
					// Removes the trailing comma the loop adds; the single-item form never has
					// one.
					if(goodIds.contains(",")&&goodIds.endsWith(",")){
						goodIds=goodIds.substring(0, goodIds.length()-1);
					}
					
					HashMap<String,Object> params=new HashMap<String, Object>();
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("goodIds",DesUtils.encrypt(goodIds, "PLACEHOLDER_DES_KEY"));
					// Uses the current payment choice; a null payment list throws, and the catch
					// removes the dialog.
					params.put("paymentCode",mJSAPayment.optJSONObject(mBasketBoxCell2.getTag()).optString("code"));
					DataLoader.getInstance().startTaskForResult(TaskType.BASKET_discountMoneyDESServlet, params, this);
				
				}catch (Exception e) {
					e.printStackTrace();
					removeDialogCustom();
				}
				break;
			// End of the chain, so the dialog is removed whatever the result was. mDisObj is
			// replaced only by a JSONObject result.
			case BASKET_discountMoneyDESServlet:/**查询是否有活动**/
				removeDialogCustom();
				if(result!=null){
					if(result instanceof JSONObject){
						mDisObj=(JSONObject) result;
					}
				}
				// Applies the discount to the already freight-inclusive mMoney and refreshes the
				// total.
				setDisMoney();
				break;
	
			default:
				break;
		}
	}
}
