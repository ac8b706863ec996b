/*
 * Shows the user's basket orders in a list split by six tabs, and lets the user look up orders by
 * code. In normal mode it asks the order query service for all orders, keeps the reply in
 * mTempArr, and filterTabData copies the matching rows into mJSAArr, which the list adapter reads.
 * A lookup by code sets isCheckOrder. When that reply arrives, it opens a second instance of this
 * activity with the "isCheck" extra and the orders as a JSON string. That instance hides the
 * search bar and filters the given data without a network call. Cancel and refund taps come from
 * the list cells through mOnCancelListener, and a successful cancel triggers a new order query.
 */
package com.lorrazo.NZHGD.basket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.ClientConfigHandler;
import com.priledor.ContentAdapter;
import com.priledor.ListViewCell;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.DesUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;
import com.lorrazo.NZHGD.WebViewActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询
 */
public class BasketMyOrderActivity extends BaseActivity {

	private TabBarView mTabBarView;
	/**
	 * Tab labels loaded from a string array resource; the tab adapter's getCount always returns 6,
	 * so indices 0 to 5 of this array must exist.
	 */
	private String[] mTabBarName;
	/**
	 * Index of the selected tab, which filterTabData maps to a filter; it starts at 0, the
	 * all-orders tab.
	 */
	private int mCurrentType = 0;
	/**
	 * True while a lookup by order code is pending, and set from the isCheck extra for a screen
	 * opened to show lookup results; taskFinished reads it to decide whether a query reply opens a
	 * new screen or fills this list.
	 */
	private boolean isCheckOrder=false;
	private ContentAdapter mAdapter;
	/**
	 * Rows the list shows; filterData replaces it on every tab change.
	 */
	private JSONArray mJSAArr;
	private ListView mListView;
	private OnCancelListener mOnCancelListener;
	/**
	 * Unfiltered orders, from the intent in check mode or from the service reply otherwise; every
	 * filter reads from here, so switching tabs never loses rows.
	 */
	private JSONArray mTempArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTabBarName = getResources().getStringArray(
				R.array.basket_order_tab_arr);
		setContentView(R.layout.basket_myorder_activity);
		initializeListener();
		initializeListView();
		initializeTabBar();

		isCheckOrder = getIntent().getBooleanExtra("isCheck", false);
		// In check mode the title and orders come from the launching intent, and no request is
		// sent.
		if(isCheckOrder){
			mTextViewTitle.setText(getIntent().getStringExtra("title"));
			findViewById(R.id.basket_myorder_check_layout).setVisibility(View.GONE);
			try {
				mTempArr = new JSONArray(getIntent().getStringExtra("data"));
			} catch (JSONException e) {
				// A JSONException is only logged, so mTempArr stays null and filterData then just
				// refreshes an empty list.
				e.printStackTrace();
			}
			filterTabData();
		}
		else{
			mTextViewTitle.setText(getResources().getString(R.string.basket_myorder_title));
			findViewById(R.id.basket_myorder_check_layout).setVisibility(View.VISIBLE);
			// The query is sent only when BasketConfig reports stored user details for the
			// account's phone number; otherwise the list stays empty and no dialog appears.
			boolean isHasUserMsg = BasketConfig.isHasUserMsg(this, DataLoader.getInstance().getUserAccountTel());
			if(isHasUserMsg){
				try {
					// The progress dialog is removed either in taskFinished when the reply arrives
					// or in the catch below if building or sending the request throws.
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The phone number is DES-encrypted before sending; every encrypted parameter
					// in this file uses the same key.
					params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
					params.put("token", DataLoader.getInstance().getUsertoken());
					params.put("orderCode", "");
					params.put("orderState", "");
					DataLoader.getInstance().startTaskForResult(
							TaskType.BASKET_orderQueryServlet, params, this);
				} catch (Exception e) {
					removeDialogCustom();
				}
			}
		}
	}

	private void initializeTabBar() {
		mTabBarView = (TabBarView) findViewById(R.id.basket_myorder_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int position) {
				TextView textView = new TextView(BasketMyOrderActivity.this);
				textView.setTextColor(Color.argb(0xFF, 0xFE, 0xFF, 0xFB));
				textView.setBackgroundResource(R.drawable.basket_myorder_baritem_bg);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(14f);
				textView.setText(mTabBarName[position]);
				return textView;
			}

			@Override
			public View getNOSeletedView(int position) {
				TextView textView = new TextView(BasketMyOrderActivity.this);
				textView.setTextColor(Color.argb(0xFF, 0x69, 0x69, 0x69));
				textView.setBackgroundResource(R.drawable.nulls);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(14f);
				textView.setText(mTabBarName[position]);
				return textView;
			}

			@Override
			public int getCount() {
				// Fixed at six tabs, matching the six cases in filterTabData.
				return 6;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int position) {
				// Tapping the tab that is already current does nothing, so it does not refilter.
				if (mCurrentType != position) {
					mCurrentType = position;
					filterTabData();
				}
			}
		});
		// Starts on tab 0, which equals the initial mCurrentType, so the listener's check treats
		// it as already current.
		mTabBarView.selectItem(0);
	}

	private void initializeListView() {
		mListView = (ListView) findViewById(R.id.basket_myorder_listview);
		mListView.setAdapter(mAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Returns zero until data has arrived, so getView is never asked for a row while
				// mJSAArr is null.
				if (mJSAArr != null && mJSAArr.length() > 0) {
					return mJSAArr.length();
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				JSONObject obj = mJSAArr.optJSONObject(position);
				// A recycled row keeps its ListViewCell in its tag, so only new rows build a cell
				// and get a fixed 170dp height. Every row, new or recycled, is then bound again to
				// its order and the shared cancel listener.
				if (convertView == null) {
					ListViewCell cell = new ListViewCell(BasketMyOrderActivity.this, 1020);
					convertView = cell.getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Utils.dipToPixels(
							BasketMyOrderActivity.this, 170f)));
				}
				((ListViewCell) convertView.getTag()).setData(obj, mOnCancelListener);
				return convertView;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The details screen receives only the order's id string and fetches the full
				// order again itself.
				JSONObject obj = mJSAArr.optJSONObject(position);
				Intent intent = new Intent(BasketMyOrderActivity.this,BasketMyOrderDetailsActivity.class);
				intent.putExtra("id", obj.optString("id"));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Maps each tab to a filter kind and value for filterData. Kind 0 matches deliveryStr and kind
	 * 1 matches paymentStr, both among orders whose isCancel is "false". Kind 2 matches isCancel,
	 * and kind 3 takes every order. For example, tab 3 calls filterData(0, "1"), which keeps
	 * orders with deliveryStr "1" that are not cancelled.
	 */
	private void filterTabData(){
		switch (mCurrentType) {
		case 0:
			// 全部订单
			filterData(3, "3");
			break;
		case 1:
			// 未付款
			filterData(1, "0");
			break;
		case 2:
			// 待发货
			filterData(0, "0");
			break;
		case 3:
			// 已发货
			filterData(0, "1");
			break;
		case 4:
			// 已取消
			filterData(2, "true");
			break;
		case 5:
			// 已完成
			filterData(0, "2");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Rebuilds mJSAArr from mTempArr by string comparison that ignores case, then refreshes the
	 * list. When mTempArr is null or empty, mJSAArr is left as it was.
	 */
	private void filterData(int type,String code){
		if (mTempArr != null && mTempArr.length() > 0) {
			// A fresh array is built, so filtering never changes mTempArr itself.
			mJSAArr = new JSONArray();
			for (int i = 0; i < mTempArr.length(); i++) {
				JSONObject obj = mTempArr.optJSONObject(i);
				if (obj != null) {
					switch (type) {
					case 0:
						// 配送状态
						if (obj.optString("deliveryStr").equalsIgnoreCase(code) 
								&& obj.optString("isCancel").equalsIgnoreCase("false")) {
							mJSAArr.put(obj);
						}
						break;
					case 1:
						// 支付状态
						if (obj.optString("paymentStr").equalsIgnoreCase(code) 
								&& obj.optString("isCancel").equalsIgnoreCase("false")) {
							mJSAArr.put(obj);
						}
						break;
					case 2:
						// 是否取消
						if (obj.optString("isCancel").equalsIgnoreCase(code)) {
							mJSAArr.put(obj);
						}
						break;
						
					case 3:
						// For the all-orders kind, mJSAArr becomes the same object as mTempArr
						// rather than a copy.
						mJSAArr = mTempArr;
						break;
					default:
						break;
					}
				}

			}
		}
		// Runs even when nothing was rebuilt, so the list always redraws against the current
		// mJSAArr.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends a lookup for the typed order code. Input that is empty or only spaces, or an account
	 * without stored user details, shows the hint toast instead of sending a request.
	 */
	public void onCheckClick(View view){
		boolean isNull = true;
		String str = ((EditText)findViewById(R.id.basket_myorder_edit)).getText().toString();
		if(str != null && str.length() > 0){
			// Spaces are stripped only for the emptiness check; the original text, spaces
			// included, is what gets encrypted and sent as orderCode.
			String temp = str.replaceAll(" ", "");
			if(temp.length() > 0){
				boolean isHasUserMsg = BasketConfig.isHasUserMsg(this, DataLoader.getInstance().getUserAccountTel());
				if(isHasUserMsg){
					isNull = false;
					try {
						// Set before sending, so taskFinished opens a result screen instead of
						// replacing this list.
						isCheckOrder=true;
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
						params.put("token", DataLoader.getInstance().getUsertoken());
						params.put("orderCode", DesUtils.encrypt(str, "PLACEHOLDER_DES_KEY"));
						params.put("orderState", "");
						DataLoader.getInstance().startTaskForResult(
								TaskType.BASKET_orderQueryServlet, params, this);
					} catch (Exception e) {
						removeDialogCustom();
					}
				}
			}
		}
		if(isNull){
			Toast.makeText(this, getResources().getString(R.string.basket_myorder_hit15), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the listener that the list cells call for refund and cancel taps.
	 */
	private void initializeListener(){
		mOnCancelListener = new OnCancelListener() {
			
			@Override
			public void onRefund(String id) {
				// The order id is not passed on; the refund page address comes from the client
				// configuration.
				Intent intent = new Intent(BasketMyOrderActivity.this, WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.basket_myorder_hit8));
				intent.putExtra("url", ClientConfigHandler.getInstance().getBasketRefundUrl(BasketMyOrderActivity.this));
				intent.putExtra("from", "basket");
				startActivity(intent);
			}
			
			@Override
			public void onCancel(final String id) {
				// Cancelling asks for confirmation first. Only the positive button sends the
				// cancel request, and the negative button just closes the dialog.
				new AlertDialog.Builder(BasketMyOrderActivity.this).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getResources().getString(R.string.notify_text))
				.setMessage(getResources().getString(R.string.basket_myorder_hit10))
				.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								boolean isHasUserMsg = BasketConfig
										.isHasUserMsg(
												BasketMyOrderActivity.this, DataLoader
														.getInstance()
														.getUserAccountTel());
								if (isHasUserMsg) {
									try {
										showDialogCustom();
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put(
												"code",
												DesUtils.encrypt(
														DataLoader
																.getInstance()
																.getUserAccountTel(),
														"PLACEHOLDER_DES_KEY"));
										params.put("token", DataLoader.getInstance()
												.getUsertoken());
										// The order id is encrypted with the same key as the phone
										// number.
										params.put(
												"id",
												DesUtils.encrypt(id, "PLACEHOLDER_DES_KEY"));
										DataLoader.getInstance()
												.startTaskForResult(
														TaskType.BASKET_cancelOrderServlet,
														params,
																BasketMyOrderActivity.this);
									} catch (Exception e) {
										removeDialogCustom();
									}
								}
							}
						}).setNegativeButton(
						getResources().getString(R.string.cancels),
						null).show();
			}
		};
	}
	
	/**
	 * Implemented in initializeListener and handed to every list cell through setData, so the
	 * cells report refund and cancel taps back to this activity.
	 */
	public interface OnCancelListener {
		public void onRefund(String id);
		public void onCancel(String id);
	}
	
	@Override
	public void onBtnLeftClick(View v) {
		super.onBtnLeftClick(v);
		if(!getIntent().getBooleanExtra("isSC", false)){
			((NZHGDApplication)getApplication()).finishActivityList();
		}
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is handled like the title bar's left button. It is consumed on key down, so
		// the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!getIntent().getBooleanExtra("isSC", false)){
				((NZHGDApplication)getApplication()).finishActivityList();
			}
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
		
	@Override
	public void taskFinished(final TaskType type, Object result) {
		super.taskFinished(type, result);
		// The soft keyboard is hidden on every reply, including replies to the search box lookup.
		Utils.removeSoftKeyboard(this);
		if(type==TaskType.BASKET_orderQueryServlet){
			removeDialogCustom();
			if(result != null){
				if(result instanceof Error){
					try {
						// A failed query clears the lookup flag, so a retry from this dialog fills
						// this list instead of opening a new screen.
						isCheckOrder=false;
						// The dialog cannot be dismissed with Back, so the user must choose one of
						// its two buttons; the retry button resends the full query with empty
						// orderCode and orderState.
						new AlertDialog.Builder(
								BasketMyOrderActivity.this).setIcon(
								R.drawable.alert_dialog_icon)
								.setCancelable(false)
								.setTitle(
										getResources().getString(R.string.notify_text))
								.setMessage(
										getResources()
												.getString(
														R.string.service_connect_error))
								.setPositiveButton(
										getResources().getString(
												R.string.cancels), null)
								.setNegativeButton(
										getResources().getString(R.string.notify_retry),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												boolean isHasUserMsg = BasketConfig
														.isHasUserMsg(
																BasketMyOrderActivity.this,
																DataLoader
																		.getInstance()
																		.getUserAccountTel());
												if (isHasUserMsg) {
													try {
														showDialogCustom();
														HashMap<String, Object> params = new HashMap<String, Object>();
														params.put(
																"code",
																DesUtils.encrypt(
																				DataLoader
																						.getInstance()
																						.getUserAccountTel(),
																				"PLACEHOLDER_DES_KEY"));
														params.put("token", DataLoader.getInstance()
																.getUsertoken());
														params.put("orderCode",
																"");
														params.put("orderState", "");
														DataLoader
																.getInstance()
																.startTaskForResult(
																		TaskType.BASKET_orderQueryServlet,
																		params,
																				BasketMyOrderActivity.this);
													} catch (Exception e) {
														removeDialogCustom();
													}
												}
											}
										}).show();
					} catch (Exception e) {
					}
				}
				else if(result instanceof JSONObject){
					// Opens a result screen only for a lookup started from the search screen; a
					// screen already opened with isCheck takes the else branch and replaces its
					// own list.
					if(isCheckOrder && !getIntent().getBooleanExtra("isCheck", false)){
						JSONObject obj = (JSONObject)result;
						if(obj != null && obj.has("orderlists")){
							Intent intent = new Intent(this,BasketMyOrderActivity.class);
							intent.putExtra("title", getResources().getString(R.string.basket_myordercheck_title));
							intent.putExtra("isCheck", isCheckOrder);
							// The orders travel as a JSON string extra and are parsed back into
							// mTempArr in the new screen's onCreate.
							intent.putExtra("data", obj.optJSONArray("orderlists").toString());
							startActivity(intent);
							// Cleared only after a screen was opened; a reply without orderlists
							// leaves the flag set.
							isCheckOrder=false;
						}
					}
					else{
						JSONObject obj = (JSONObject)result;
						if(obj != null && obj.has("orderlists")){
							// If the reply lacks orderlists, mJSAArr keeps its old contents, and
							// these become the new unfiltered data.
							mJSAArr = obj.optJSONArray("orderlists");
						}
						mTempArr = mJSAArr;
						filterTabData();
					}
				}
			}
			else{
				// A null reply also ends a pending lookup, so the next query fills this list.
				isCheckOrder=false;
			}
		}
		else if(type==TaskType.BASKET_cancelOrderServlet){
			if(result != null){
				if(result instanceof Error){
					// On a cancel error the dialog is removed and the message shown. On success
					// the dialog stays up through the follow-up query and is removed when that
					// query's reply arrives.
					removeDialogCustom();
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				else if(result instanceof JSONObject){
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("code", DesUtils.encrypt(DataLoader.getInstance().getUserAccountTel(), "PLACEHOLDER_DES_KEY"));
						params.put("token", DataLoader.getInstance().getUsertoken());
						// The follow-up query sends the current search box text as orderCode, so
						// what is typed there shapes the refreshed list.
						params.put("orderCode", DesUtils.encrypt(((EditText)findViewById(R.id.basket_myorder_edit)).getText().toString(), "PLACEHOLDER_DES_KEY"));
						params.put("orderState", "");
						DataLoader.getInstance().startTaskForResult(
								TaskType.BASKET_orderQueryServlet, params, this);
					} catch (Exception e) {
						removeDialogCustom();
					}
				}
			}
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
