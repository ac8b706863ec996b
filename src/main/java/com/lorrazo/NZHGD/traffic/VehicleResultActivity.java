/*
 * Shows and pays for the result of a vehicle query whose kind comes from the intent's "type"
 * extra: rows are listed, violation items can be picked, and a total is kept in a price footer.
 * onCreate maps the type to mVehicleType, then either parses the ready result from the "obj" extra
 * or starts a query built from the "|"-separated "vehicleMsg" extra. Every DataLoader result comes
 * back through taskFinished, which routes on TaskType. Row taps reach mHandler through
 * ActionControler and update mViolationMap, mPayableList and the totals from getChooseMap. Paying
 * needs a login, may need a licence match or an online-account login, then runs a VehicleCzfwEnc
 * task whose result getPayParams turns into the payment screen's URL and parameters.
 */
package com.lorrazo.NZHGD.traffic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.ClientConfigHandler;
import com.priledor.ContentAdapter;
import com.priledor.ListViewCell;
import com.priledor.photoview.PhotoViewer;
import com.model.ActionControler;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class VehicleResultActivity extends BaseActivity{

	private ListView mListView;
	
	// Set from the intent "type" in onCreate, and set again for type 4 in loadVehicleMsg; a type
	// value outside 4 and 10006 to 10009 leaves it null.
	private VehicleType mVehicleType;
	
	// Rows the adapter renders: the "data" array for Np and Violation, the concatenation built by
	// joinOnekey for Onekey, and data.records for the other types. onActivityResult sets it to
	// null before a reload.
	private JSONArray mJSONArray;
	
	// Created once in onCreate; getVehicleMsg and the selection handler call notifyDataSetChanged
	// on it after the rows or the selection change.
	private ListViewAdapter mListViewAdapter;
	
	// The "data" object of the last parsed result for Onekey and the default types. The adapter
	// reads its "carowner" for Np and Ccs cells, and OnVehicleClick checks its npdata and ccsdata
	// arrays before an Onekey payment.
	private JSONObject mResultObj;
	
	// key,decisionnumber  value,violationdata
	private HashMap<String, JSONObject> mViolationMap = new HashMap<String, JSONObject>();
	
	// Response of the online-account login task, or null before any login and after cleanWbMsg.
	// checkVehicleUser reads data.drvlicense and data.points from it.
	private JSONObject mWbUserObj;
	
	// Sum of "violationpoints" over the selected items whose payable is not "3", recomputed by
	// getChooseMap and compared with the account's points before paying.
	private int mVioCore = 0;
	
	// Inflated once by initPopWin and reused. It holds three panels (login, points, unbinding),
	// and only one is made visible at a time.
	private View mWangbanLoginPopView;
	
	// Full-screen popup that hosts mWangbanLoginPopView; it is created together with the view and
	// reused on later calls.
	private PopupWindow mWangbanLoginPopWin;
	
	// Licence-match form, inflated once by showJszWin; taskFinished reads its three fields back
	// after a successful match.
	private View mJszPopView;
	
	// Popup for mJszPopView, built on first use and dismissed once the owner match succeeds.
	private PopupWindow mJszPopWin;
	
	// Registered with the ActionControler singleton in initActionControler and removed in
	// onDestroy, so messages stop coming after the activity ends.
	private Handler mHandler;
	
	// Row position whose violation image is being fetched. It is set just before the image task
	// starts so taskFinished knows which row to mark; it is -1 before any request.
	private int mUnimgIndex = -1;
	
	// True means the header button starts binding this plate, false means it unbinds it. It is
	// false once the first "|" field of the stored binding string equals the "cphm" extra,
	// ignoring case.
	private boolean isBindingTask = true;
	
	// Unpaid amount added by joinOnekey: jkje of npdata rows with handlestatus 0 or 1 plus jkze of
	// ccsdata rows with handlestatus 1. getChooseMap(2) adds it to the selected violations' total.
	private double mOneKeyMoney = 0;
	
	// Comma-joined keys of mViolationMap in HashMap iteration order. For example, keys "A" and "B"
	// give "A,B". It is sent as "decisionnumber", and for Onekey its emptiness picks the Bltype.
	private String mDecisionnumber = "";
	
	// Reset on each getChooseMap call, then set when any selected item has a payable value other
	// than "3".
	private boolean isNeedWbUser = false;
	
	// Becomes true after a successful owner match; checkVehicleUser then lets payable "1" items
	// pass without the licence popup. Nothing in this class sets it back to false.
	private boolean isMatchCarOwner = false;
	
	// Row positions for which no violation image was found. Tapping such a row again only shows a
	// toast, with no new request. The list is cleared when a new query result is shown.
	private ArrayList<Integer> mUnImgIndexList = new ArrayList<Integer>();
	
	// One "payable" value per selected item, so duplicates are expected. remove(Object) drops a
	// single occurrence on deselect. The list is used to stop "1" and "2" items from being
	// selected together.
	private ArrayList<String> mPayableList = new ArrayList<String>();
	
	// Owner name, licence number and archive number copied from the licence popup after a match
	// succeeds. getPayParams sends them as the cz* fields when a selected item has payable "1".
	String mCarOwnerName = "";
	String mCarOwnerJszNum = "";
	String mCarOwnerJszDabh = "";
	
	// Query string last built by getPayParams, as "key=value&" pairs with a trailing "&", passed
	// to the payment screen as the "npPay" extra.
	String mPayParams = "";
	
	// Online-account username, password and archive number copied from the login popup after a
	// successful login. They go into the payment parameters for payable "2", and cleanWbMsg clears
	// them once the payment screen starts.
	private String mWbUser;
	private String mWbPassword;
	String mWbdabh = "";
	

	// Chooses between two entry modes. Quick entry starts a fresh query from "vehicleMsg";
	// otherwise the query result JSON is already in the "obj" extra and is shown directly.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the stat timer that onDestroy reports for types other than 0 and 4.
		XPStatLog.getInstance().initStatStartTime();
		setContentView(R.layout.vehicle_result_activity);
		
		
		// mainLayout, mTextViewTraffic and mTextViewTitle are views supplied by BaseActivity.
		mainLayout.setBackgroundColor(Color.argb(0xff, 0xed, 0xed, 0xed));
		
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		
		
		mTextViewTraffic.setVisibility(View.VISIBLE);
		// Only the click listener is attached here; the button's label and isBindingTask are set
		// later by resetBindingBtn or by binding messages.
		initVehicleBindingClick();
		
		((TextView)findViewById(R.id.vehicle_result_platenumber)).setText(getIntent().getStringExtra("cphm").toUpperCase());
		
		// Example: type 10008 selects Violation, and type 4 selects Binding. Any other value
		// leaves mVehicleType null.
		switch (getIntent().getIntExtra("type", 0)) {
		case 4:
			mVehicleType = VehicleType.VehicleType_Binding;
			break;
		case 10006:
			mVehicleType = VehicleType.VehicleType_Np;
			break;
		case 10007:
			mVehicleType = VehicleType.VehicleType_Ccs;
			break;
		case 10008:
			mVehicleType = VehicleType.VehicleType_Violation;
			break;
		case 10009:
			mVehicleType = VehicleType.VehicleType_Onekey;
			break;
		default:
			break;
		}
		
		// Hides btn1 and sets its label; it is made visible again only by the non-quick path below
		// or by a successful query result.
		initTitleType();
		// The handler has to be registered before the list can post row clicks, so this runs
		// before the adapter is attached.
		initActionControler();
		
		mListView = (ListView) findViewById(R.id.vehicle_result_listview);
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		
		if(getIntent().getBooleanExtra("isQuickEntry", false)) {
			
			// When the activity was opened from the client callback without a "payurl", service
			// info is fetched first. taskFinished stores payurl and servicename into the intent
			// and then resumes this same branch. The return keeps the load from running twice.
			if(getIntent().getBooleanExtra("isFromCallBackNativeClient", false)){
				String payurl = getIntent().getStringExtra("payurl");
				if(payurl == null || payurl.length() == 0){
					showDialogCustom(false);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", "gzt");
					// The service id sent is the same numeric type that chose mVehicleType.
					params.put("id", getIntent().getIntExtra("type", 0));
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesInfo, params, this);
					return;
				}
			}
			loadVehicleMsg();
			
		} else {
			
			if(getIntent().getBooleanExtra("isFromCallBackNativeClient", false)){
				String payurl = getIntent().getStringExtra("payurl");
				if(payurl == null || payurl.length() == 0){
					showDialogCustom(false);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", "gzt");
					params.put("id", getIntent().getIntExtra("type", 0));
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesInfo, params, this);
					return;
				}
			}
			
			((TextView)findViewById(R.id.vehicle_result_btn1)).setVisibility(View.VISIBLE);
			// Passing null makes getVehicleMsg parse the "obj" extra.
			initGetData(null);
			resetBindingBtn();
		}
	}
	
	// Field 0 of "vehicleMsg" is the plate number; fields 1 to 3 fill engine, vin or frame, and
	// plate type depending on the type. Missing input, or input without "|", returns with no
	// request. Any exception, including too few fields for the chosen type, only removes the
	// progress dialog. The query result arrives in taskFinished.
	private void loadVehicleMsg(){
		
		try {
			String vehicleMsg = getIntent().getStringExtra("vehicleMsg");
			if(vehicleMsg == null || vehicleMsg.length() == 0 || !vehicleMsg.contains("|")){
				return;
			}
			String[] arrMsg = vehicleMsg.split("\\|");
			if(arrMsg == null || arrMsg.length == 0){
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", DataLoader.getInstance().getUsertoken());
			params.put("platenumber", arrMsg[0]);
			
			// The dialog is shown before the switch, so the branches that start no task (type 4
			// and unknown types) remove it again.
			showDialogCustom(false);
			
			switch (getIntent().getIntExtra("type", 0)) {
			case 4:
				mVehicleType = VehicleType.VehicleType_Binding;
				removeDialogCustom();
				break;
			case 10006:
				// With four fields "P|E|V|T", platetype is T. With any other count it is field 1,
				// the same value that is also sent as engine.
				params.put("platetype", arrMsg.length == 4 ? arrMsg[3] : arrMsg[1]);
				params.put("engine", arrMsg[1]);
				params.put("vin", arrMsg[2]);
				DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryNp, params, this);
				break;
			case 10007:
				params.put("engine", arrMsg[1]);
				params.put("frame", arrMsg[2]);
				DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryCcs, params, this);
				break;
			case 10008:
				// Violation passes the plate-type field through Utils.getplatetype, while Onekey
				// sends the raw field.
				params.put("platetype", Utils.getplatetype(arrMsg[3]));
				params.put("engine", arrMsg[1]);
				params.put("vin", arrMsg[2]);
				// Fixed city id, the same value getPayParams sends for Violation payments.
				params.put("cityid", "440100");
				DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryViolation, params, this);
				break;
			case 10009:
				params.put("platetype", arrMsg[3]);
				params.put("engine", arrMsg[1]);
				params.put("frame", arrMsg[2]);
				DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleQueryAll, params, this);
				break;
			default:
				removeDialogCustom();
				break;
			}
		}catch(Exception e) {

			removeDialogCustom();
		}
		
	}
	
	// Runs after the base cancel handling and closes only the pending Violation and Np query
	// tasks; errors from closing are ignored.
	@Override
	public void onCancelMethod(){
		super.onCancelMethod();
		
		try {
			DataLoader.getInstance().closeTaskWithType(TaskType.VehicleType_VehicleQueryViolation);
			DataLoader.getInstance().closeTaskWithType(TaskType.VehicleType_VehicleQueryNp);
		} catch(Exception e) {
		}
	}
	
	// Fills the list and footer through getVehicleMsg. For Onekey, getVehicleMsg leaves the total
	// at 0, so getChooseMap(2) must follow to show mOneKeyMoney plus any selections; without it
	// the footer would read ￥0.00 and the pay button would stay disabled.
	private void initGetData(String data){
		//车辆信息
		getVehicleMsg(data);
		
		//一键查
		if(mVehicleType == VehicleType.VehicleType_Onekey){
			getChooseMap(2);
		}
	}
	
	// Starts from the binding label and switches to unbinding when the stored binding string's
	// first "|" field matches "cphm". For example, "ABC123|..." with cphm "abc123" shows unbinding
	// and sets isBindingTask to false.
	private void resetBindingBtn(){
		if (mTextViewTraffic != null) {
			mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_binding));
			String bindingStr = DataLoader.getInstance().getVehicleBindingStr();
			if (bindingStr != null && bindingStr.length() != 0 && bindingStr.contains("|")) {
				String[] arr = bindingStr.split("\\|");
				if (arr != null && arr.length > 0) {
					if (arr[0].equalsIgnoreCase(getIntent().getStringExtra("cphm"))) {
						mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_unbinding));
						isBindingTask = false;
					}
				}
			}
		}
	}
	
	// The header button needs a logged-in user. When unbinding, it asks for confirmation and saves
	// an empty "vehicleInfo" value. When binding, it opens VehicleHomeActivity with type 4 and the
	// current vehicle message.
	private void initVehicleBindingClick(){
		
		mTextViewTraffic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 判断登录
				if (!findUserMsg()) {
					return;
				}
				// 取消绑定
				if (!isBindingTask) {
					
					new AlertDialog.Builder(VehicleResultActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getResources().getString(R.string.gps_title))
					.setMessage(String.format(getResources().getString(R.string.vehicle_result_violation_hint14), getIntent().getStringExtra("cphm").toUpperCase()))
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// Chain: the save task finishes, taskFinished starts
							// TaskOrMethod_UserInfo, and that result updates the header label.
							showDialogCustom();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("datakey", "vehicleInfo");
							params.put("dataval", "");
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSaveuserdata, params, VehicleResultActivity.this);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancels), null)
					.show();
				} else {
					
					Intent intent = new Intent(VehicleResultActivity.this,VehicleHomeActivity.class);
					intent.putExtra("cphm", getIntent().getStringExtra("cphm").toUpperCase());
					intent.putExtra("type", 4);
					intent.putExtra("isBinding", true);
					intent.putExtra("vehicleMsg", getIntent().getStringExtra("vehicleMsg"));
					// The original query type travels as "vehicleMsgType", because "type" is fixed
					// at 4 for binding.
					intent.putExtra("vehicleMsgType", getIntent().getIntExtra("type", 0));
					intent.putExtra("servicename", getResources().getString(R.string.vehicle_title5));
					startActivity(intent);
				}
			}
		});
	}
	
	// A null type is treated as Binding, which has no label case, so btn1 keeps its layout text.
	// The title comes from "servicename" and is replaced if service info later arrives.
	private void initTitleType(){
		
		((TextView)findViewById(R.id.vehicle_result_btn1)).setVisibility(View.INVISIBLE);
		
		switch (mVehicleType != null ? mVehicleType : VehicleType.VehicleType_Binding) {
		case VehicleType_Np:
			((TextView)findViewById(R.id.vehicle_result_btn1)).setText(getResources().getString(R.string.vehicle_btn1));
			break;
		case VehicleType_Ccs:
			((TextView)findViewById(R.id.vehicle_result_btn1)).setText(getResources().getString(R.string.vehicle_btn2));
			break;
		case VehicleType_Violation:
			((TextView)findViewById(R.id.vehicle_result_btn1)).setText(getResources().getString(R.string.vehicle_btn3));
			break;
		case VehicleType_Onekey:
			((TextView)findViewById(R.id.vehicle_result_btn1)).setText(getResources().getString(R.string.vehicle_title4));
			break;
		default:
			break;
		}
		
		mTextViewTitle.setText(getIntent().getStringExtra("servicename"));
	}
	
	// Layout click handler. btn1 starts a payment; any other view goes back, reopening
	// VehicleHomeActivity first when the activity came from quick entry.
	public void OnVehicleClick(View v){
		
		if (v.getId() == R.id.vehicle_result_btn1) {
			
			//注册或登陆
			if (!findUserMsg()) {
				return;
			}
			
			((TextView)findViewById(R.id.vehicle_result_btn1)).setEnabled(false);
			// btn1 is disabled for 500 ms to absorb double taps; the posted runnable re-enables it
			// whatever the outcome.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					((TextView)findViewById(R.id.vehicle_result_btn1)).setEnabled(true);
				}
			}, 500);
			
			//判断支出能不能点
			switch (mVehicleType) {
			// Np and Ccs go on without a selection check. Onekey needs non-empty npdata or
			// ccsdata, or at least one selected violation. Violation needs at least one selection.
			// Binding and other types return.
			case VehicleType_Np:
			case VehicleType_Ccs:
				break;
			case VehicleType_Onekey:
				if (((mResultObj == null || !mResultObj.has("npdata") || mResultObj.optJSONArray("npdata") == null || mResultObj.optJSONArray("npdata").length() == 0) && (mResultObj == null || !mResultObj.has("ccsdata") || mResultObj.optJSONArray("ccsdata") == null || mResultObj.optJSONArray("ccsdata").length() == 0)) && (mViolationMap == null || mViolationMap.size() == 0)) {
					Toast.makeText(this, getResources().getString(R.string.vehicle_result_violation_hint20), Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case VehicleType_Violation:
				if (mViolationMap == null || mViolationMap.size() == 0) {
					Toast.makeText(this, getResources().getString(R.string.vehicle_result_violation_hint20), Toast.LENGTH_SHORT).show();
					return;
				}
				break;

			default:
				return;
			}
			
			// checkVehicleUser returns true when it opened a popup; payment then waits for that
			// popup. A licence match starts the encryption task by itself, while after an account
			// login the user taps pay again.
			boolean isNeedPopWin = false;
			
			if (mViolationMap != null && mViolationMap.size() > 0) {
				
				isNeedPopWin = checkVehicleUser(v);
			}
			
			if (!isNeedPopWin) {
				
				showDialogCustom();
				// The VehicleCzfwEnc result is handled in taskFinished, which builds the pay URL
				// from it.
				DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleCzfwEnc, null, this);
			}
		} else {
			if (getIntent().getBooleanExtra("isQuickEntry", false)) {
				
				Intent intent = new Intent(this, VehicleHomeActivity.class);
				intent.putExtra("type", getIntent().getIntExtra("type", 0));
				intent.putExtra("servicename", getIntent().getStringExtra("servicename"));
				startActivity(intent);
			}
			this.finish();
		}
	}
	
	// Walks the selected items in HashMap order, skipping missing or empty payable values and "3".
	// The handler keeps "1" and "2" apart, so the first "1" decides at once: licence popup unless
	// already matched. A "2" opens a panel when no account is logged in, the account has no
	// drvlicense, or mVioCore is at least its points (for example, 12 selected points against 12
	// available is blocked). Otherwise the loop moves on.
	private boolean checkVehicleUser(View v){
		
		if (mViolationMap != null && mViolationMap.size() != 0) {
			
			for (String key : mViolationMap.keySet()) {
				JSONObject obj = mViolationMap.get(key);
				
				if (obj == null || !obj.has("payable")) {
					continue;
				}
				String payable = obj.optString("payable");
				if (Utils.isTextEmpty(payable)) {
					continue;
				}
				// The string check comes first so that only the exact values "1", "2" and "3"
				// reach the int switch; other values are skipped.
				if (obj.optString("payable").equalsIgnoreCase("1") || obj.optString("payable").equalsIgnoreCase("2") || obj.optString("payable").equalsIgnoreCase("3")) {
					
					switch (obj.optInt("payable")) {
					case 1:
						if (!isMatchCarOwner) {
							showJszWin(v);
							return true;
						}
						return false;
					case 2:
						if (mWbUserObj == null) {
							initPopWin(v);
							mWangbanLoginPopView.findViewById(R.id.vehicle_win_login).setVisibility(View.VISIBLE);
							return true;
						} else {
							if (mWbUserObj.has("data")) {
								JSONObject data = mWbUserObj.optJSONObject("data");
								
								if (data == null) {
									// A null data object leaves the switch, and the loop continues
									// with the next item.
									break;
								}
								
								String drvlicense = data.optString("drvlicense");
								if(drvlicense == null || drvlicense.length() == 0){
									initPopWin(v);
									mWangbanLoginPopView.findViewById(R.id.vehicle_win_unbinding).setVisibility(View.VISIBLE);
									return true;
								}
								
								int points = data.optInt("points");
								if (mVioCore >= points) {
									initPopWin(v);
									mWangbanLoginPopView.findViewById(R.id.vehicle_win_core).setVisibility(View.VISIBLE);
									((TextView)mWangbanLoginPopView.findViewById(R.id.vehicle_core1_text)).setText(mVioCore + getResources().getString(R.string.vehicle_result_violation_hint13));
									((TextView)mWangbanLoginPopView.findViewById(R.id.vehicle_core2_text)).setText(points + getResources().getString(R.string.vehicle_result_violation_hint13));
									return true;
								}
							}
						}
						break;
					default:
						break;
					}
				} else {
					continue;
				}
			}
		}
		return false;
	}
	
	// Builds the popup and its listeners only on the first call. Every call shows the window and
	// then hides all three panels, so the caller must make its panel visible after calling.
	private void initPopWin(View v){
		if (mWangbanLoginPopView == null) {
			mWangbanLoginPopView = ViewGroup.inflate(this, R.layout.vehicle_wangbanlogin_win, null);
			
			((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit2)).setInputType(0x00010081);
			mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_cancview).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if (mWangbanLoginPopWin != null && mWangbanLoginPopWin.isShowing()) {
						mWangbanLoginPopWin.dismiss();
					}
				}
			});
			
			// Checks username, password and archive number in that order and toasts the first one
			// that is empty. It then sends the login task; the outcome is handled under
			// VehicleType_VehicleWangbanLogin.
			mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_checkview).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					String userName = ((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit1)).getText().toString();
					String password = ((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit2)).getText().toString();
					String dabh = ((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit3)).getText().toString();
					
					if (Utils.isTextEmpty(userName)) {

						Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_result_hint20), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (Utils.isTextEmpty(password)) {

						Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_result_hint21), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (Utils.isTextEmpty(dabh)) {

						Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_result_hint27), Toast.LENGTH_SHORT).show();
						return;
					}
					
					showDialogCustom();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", DataLoader.getInstance().getUsertoken());
					params.put("username", userName);
					params.put("password", password);
					params.put("dabh", dabh);
					DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleWangbanLogin, params, VehicleResultActivity.this);
				}
			});
			
			mWangbanLoginPopView.findViewById(R.id.vehicle_core_yesview).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if (mWangbanLoginPopWin != null && mWangbanLoginPopWin.isShowing()) {
						mWangbanLoginPopWin.dismiss();
					}
				}
			});
			
			mWangbanLoginPopView.findViewById(R.id.vehicle_win_unbinding_yes).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if (mWangbanLoginPopWin != null && mWangbanLoginPopWin.isShowing()) {
						mWangbanLoginPopWin.dismiss();
					}
				}
			});
			
			// Full-screen and focusable so the edit fields receive input; touches outside are not
			// treated as dismissals.
			mWangbanLoginPopWin = new PopupWindow(mWangbanLoginPopView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mWangbanLoginPopWin.setFocusable(true);
			mWangbanLoginPopWin.setOutsideTouchable(false);
			mWangbanLoginPopWin.setBackgroundDrawable(new ColorDrawable());
		}
		
		// The animation style is set on every show, before showAtLocation.
		mWangbanLoginPopWin.setAnimationStyle(R.style.FadeShowAnimation);
		mWangbanLoginPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
		
		mWangbanLoginPopView.findViewById(R.id.vehicle_win_login).setVisibility(View.GONE);
		mWangbanLoginPopView.findViewById(R.id.vehicle_win_core).setVisibility(View.GONE);
		mWangbanLoginPopView.findViewById(R.id.vehicle_win_unbinding).setVisibility(View.GONE);
	}
	
	// Built once. The confirm button checks the three inputs, then sends them with the vehicle
	// fields from "vehicleMsg" to the owner-match task. taskFinished copies the inputs into the
	// mCarOwner fields only after a successful match.
	private void showJszWin(View v){
		
		if (mJszPopView == null) {
			
			mJszPopView = ViewGroup.inflate(this, R.layout.vehicle_jsz_win, null);
			
			mJszPopView.findViewById(R.id.vehicle_jsz_cancel).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					if (mJszPopWin != null && mJszPopWin.isShowing()) {
						mJszPopWin.dismiss();
					}
				}
			});
			
			mJszPopView.findViewById(R.id.vehicle_jsz_confirm).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					//驾驶证号
					String idCard = ((EditText)mJszPopView.findViewById(R.id.vehicle_jsz_1)).getText().toString();
					//姓名
					String name = ((EditText)mJszPopView.findViewById(R.id.vehicle_jsz_2)).getText().toString();
					//档案号码
					String dabh = ((EditText)mJszPopView.findViewById(R.id.vehicle_jsz_3)).getText().toString();
					
					if (Utils.isTextEmpty(idCard)) {
						Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_jsz_1_null), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (Utils.isTextEmpty(name)) {
						Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_jsz_2_null), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (Utils.isTextEmpty(dabh)) {
						Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_jsz_3_null), Toast.LENGTH_SHORT).show();
						return;
					}
					
					String vehicleMsg = getIntent().getStringExtra("vehicleMsg");
					if (vehicleMsg == null || vehicleMsg.length() == 0 || !vehicleMsg.contains("|")) {
						// Without a usable "vehicleMsg", the confirm does nothing and shows no
						// message.
						return;
					}
					String[] arrMsg = vehicleMsg.split("\\|");
					if (arrMsg == null || arrMsg.length == 0) {
						return;
					}
					showDialogCustom();
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", DataLoader.getInstance().getUsertoken());
					//车牌类型 ( 01：大车，02：小车)
					params.put("platetype", arrMsg[3].equalsIgnoreCase("A2") ? "02" : "01");
					params.put("platenumber", arrMsg[0].toUpperCase());
					//发动机号
					params.put("engine", arrMsg[1]);
					//车架号
					params.put("vin", arrMsg[2]);
					//驾驶证号
					params.put("idcard", idCard);
					//姓名
					params.put("name", name);
					//档案号码
					params.put("dabh", dabh);
					
					DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleMatchCarOwner, params, VehicleResultActivity.this);
				}
			});
			
			
			mJszPopWin = new PopupWindow(mJszPopView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mJszPopWin.setFocusable(true);
			mJszPopWin.setOutsideTouchable(false);
			mJszPopWin.setBackgroundDrawable(new ColorDrawable());
		}
		
		mJszPopWin.setAnimationStyle(R.style.FadeShowAnimation);
		mJszPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	// Registers one Handler with ActionControler; list cells post Object[] payloads. For what 1
	// and 2, objs[0] is the decision number and objs[1] the item. For what 3, objs[0] is a plate.
	// For what 5, objs[0] is the row and objs[1] its Integer position. Bad casts are caught and
	// printed.
	private void initActionControler(){
		
		ActionControler.getInstance().setHandlerListenner(mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					Object[] objs = (Object[]) msg.obj;
					switch (msg.what) {
					case 1:
					case 2:
						String payable = ((JSONObject)objs[1]).optString("payable");
						// && binds tighter than ||, so this reads ("1" while a "2" is selected) or
						// ("2" while a "1" is selected). Example: list ["2"] and a tap on a "1"
						// item shows a toast and changes nothing.
						if (payable.equalsIgnoreCase("1") && mPayableList.contains("2") || (payable.equalsIgnoreCase("2") && mPayableList.contains("1"))) {
							
							Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_payable_forbid), Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Toggles the selection: a present key is removed along with one matching
						// payable entry, and an absent key is added.
						if (mViolationMap.containsKey((String)objs[0])) {
							mViolationMap.remove((String)objs[0]);
							mPayableList.remove(((JSONObject)objs[1]).optString("payable"));
						} else {
							mViolationMap.put((String)objs[0], (JSONObject)objs[1]);
							mPayableList.add(((JSONObject)objs[1]).optString("payable"));
						}
						
						// msg.what also serves as the getChooseMap mode: 1 totals the selections
						// only, 2 adds mOneKeyMoney. The list refresh lets cells redraw their
						// selection from mViolationMap.
						getChooseMap(msg.what);
						mListViewAdapter.notifyDataSetChanged();
						break;
					case 3://切换绑定状态
						if (((String)objs[0]).equalsIgnoreCase(getIntent().getStringExtra("cphm"))) {
							isBindingTask = false;
							mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_unbinding));
						} else {
							isBindingTask = true;
							mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_binding));
						}
						break;
					case 5://点击图片
						// A row already known to have no image gets a toast and no new request.
						if (mUnImgIndexList.contains((Integer)objs[1])) {
							Toast.makeText(VehicleResultActivity.this, getResources().getString(R.string.vehicle_result_hint23), Toast.LENGTH_SHORT).show();
							return;
						}
						JSONObject obj = (JSONObject) objs[0];
						if (obj == null) {
							break;
						}
						String vehicleMsg = getIntent().getStringExtra("vehicleMsg");
						if (vehicleMsg == null || vehicleMsg.length() == 0 || !vehicleMsg.contains("|")) {
							return;
						}
						String[] arrMsg = vehicleMsg.split("\\|");
						if (arrMsg == null || arrMsg.length == 0) {
							return;
						}
						// Stored before the request so taskFinished can mark this row if no image
						// comes back.
						mUnimgIndex = (Integer) objs[1];
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						// Image query uses vehicleMsg fields 3, 0, 1 and 2 plus the row's
						// "violationtime" as checktime.
						params.put("hpzl", arrMsg[3]);
						params.put("hphm", arrMsg[0].toUpperCase());
						params.put("fdjh", arrMsg[1]);
						params.put("clsbdh", arrMsg[2]);
						params.put("checktime", obj.optString("violationtime"));
						DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleViolationImg, params, VehicleResultActivity.this);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// Parses the given JSON, or the "obj" extra when null, into mJSONArray and mResultObj
	// according to the type. Parse errors are swallowed, and the footer then depends only on
	// whatever mJSONArray already holds. Returns true when there are rows to show.
	private boolean getVehicleMsg(String json){
		try {
			String strVehicleMsg ;
			if (json != null) {
				strVehicleMsg = json;
			} else {
				strVehicleMsg = getIntent().getStringExtra("obj");
			}
			
			JSONObject vehicleMsgObj = new JSONObject(strVehicleMsg);
			
			if (vehicleMsgObj != null && vehicleMsgObj.has("data")) {
				
				// Binding and Ccs take the default branch and read data.records.
				switch (mVehicleType) {
				case VehicleType_Np:
				case VehicleType_Violation:
					this.mJSONArray = vehicleMsgObj.optJSONArray("data");
					break;
				case VehicleType_Onekey:
					mResultObj = vehicleMsgObj.optJSONObject("data");
					joinOnekey();
					break;
				default:
					mResultObj = vehicleMsgObj.optJSONObject("data");
					if (mResultObj != null && mResultObj.has("records")) {
						this.mJSONArray = mResultObj.optJSONArray("records");
					}
					break;
				}
			}
			
		} catch (Exception e) {
		}
		
		boolean z;
		
		if (this.mJSONArray != null && this.mJSONArray.length() > 0) {
			double jkze = 0.0;
			
			// The total stays 0 for Violation and Onekey, whose amounts come from getChooseMap.
			// Other types sum jkje of rows with handlestatus 0 or 1; for example, rows of 200
			// (status 0) and 50 (status 2) give ￥200.00.
			switch (mVehicleType) {
			case VehicleType_Violation:
			case VehicleType_Onekey:
				break;
			default:
				for (int i = 0; i < mJSONArray.length(); i++) {
					JSONObject obj = mJSONArray.optJSONObject(i);
					if (obj != null && obj.has("jkje")) {
						if (obj.optInt("handlestatus") == 1 || obj.optInt("handlestatus") == 0) {
							jkze += obj.optDouble("jkje");
						}
					}
				}
				break;
			}
			
			((TextView)findViewById(R.id.vehicle_result_prices)).setText("￥" + String.format("%.2f", jkze));
			
			// A zero total disables and greys btn1. For Violation this always happens at load,
			// until an item is selected.
			if (jkze == 0) {
				findViewById(R.id.vehicle_result_btn1).setEnabled(false);
				findViewById(R.id.vehicle_result_btn1).setBackgroundResource(R.drawable.marrycheck_bg3);
			} else {
				findViewById(R.id.vehicle_result_btn1).setEnabled(true);
				findViewById(R.id.vehicle_result_btn1).setBackgroundResource(R.drawable.login_commit_bg);
			}
			
			if (mListViewAdapter != null) {
				mListViewAdapter.notifyDataSetChanged();
			}
			z = true;
		} else {
			
			// With no rows, the pay button, price and hint are hidden and the empty message is
			// shown, with separate text for Violation.
			findViewById(R.id.vehicle_result_btn1).setVisibility(View.GONE);
			findViewById(R.id.vehicle_result_prices).setVisibility(View.GONE);
			findViewById(R.id.vehicle_result_prices_hint).setVisibility(View.GONE);
			findViewById(R.id.vehicle_result_null).setVisibility(View.VISIBLE);
			
			switch (mVehicleType) {
			case VehicleType_Violation:
				((TextView)findViewById(R.id.vehicle_result_null)).setText(getResources().getString(R.string.vehicle_result_vio_null));
				break;
			default:
				((TextView)findViewById(R.id.vehicle_result_null)).setText(getResources().getString(R.string.vehicle_result_null));
				break;
			}
			
			z = false;
		}
		return z;
	}
	
	// Recomputes totals from mViolationMap. Money is the sum of "jkze" over items whose
	// decisionnumber equals their key. Example: selected items of 100 (payable "1", 3 points) and
	// 50 (payable "3", 2 points) give money 150, mVioCore 3 and isNeedWbUser true.
	private void getChooseMap(int type){
		double money = 0;
		int core = 0;
		mDecisionnumber = "";
		isNeedWbUser = false;
		
		if (mViolationMap != null && mViolationMap.size() > 0) {
			for (String key : mViolationMap.keySet()) {
				// The key is appended even when the item has no decisionnumber and adds no money.
				mDecisionnumber += key + ",";
				JSONObject obj = mViolationMap.get(key);
				
				if (obj == null || !obj.has("decisionnumber")) {
					continue;
				}
				
				if (obj.optString("decisionnumber").equalsIgnoreCase(key)) {
					
					money += obj.optDouble("jkze");
					
					if (!obj.optString("payable").equalsIgnoreCase("3")) {
						
						core += obj.optInt("violationpoints");
						isNeedWbUser = true;
					}
				}
			}
		}
		// Drops the trailing comma, so "A,B," becomes "A,B".
		if (mDecisionnumber.length() > 0 && mDecisionnumber.endsWith(",")) {
			mDecisionnumber = mDecisionnumber.substring(0, mDecisionnumber.length() - 1);
		}
		mVioCore = core;
		
		double resultMoney = 0;
		
		// Type 1 shows the selected total; type 2 adds mOneKeyMoney, so 150 + 200 shows ￥350.00.
		// Any other type leaves resultMoney at 0, which disables the button.
		switch (type) {
		case 1:
			resultMoney = money;
			((TextView)findViewById(R.id.vehicle_result_prices)).setText("￥" + String.format("%.2f", money));
			break;
		case 2:
			resultMoney = (money + (mOneKeyMoney));
			((TextView)findViewById(R.id.vehicle_result_prices)).setText("￥" + String.format("%.2f", money + (mOneKeyMoney)));
			break;
		default:
			break;
		}
		
		if (resultMoney == 0) {
			findViewById(R.id.vehicle_result_btn1).setEnabled(false);
			findViewById(R.id.vehicle_result_btn1).setBackgroundResource(R.drawable.marrycheck_bg3);
		} else {
			findViewById(R.id.vehicle_result_btn1).setEnabled(true);
			findViewById(R.id.vehicle_result_btn1).setBackgroundResource(R.drawable.login_commit_bg);
		}
	}
	
	// Renders mJSONArray with one ListViewCell layout code per type (1021 to 1024). It reuses
	// convertView and reaches the cell through the view's tag; each type calls a different setData
	// overload.
	class ListViewAdapter extends ContentAdapter{

		public int getCount() {
			// A null or empty array gives 0 rows.
			return mJSONArray != null && mJSONArray.length() > 0 ? mJSONArray.length() : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (mJSONArray != null && mJSONArray.length() > 0) {
				JSONObject obj = mJSONArray.optJSONObject(position);
				switch (mVehicleType) {
				case VehicleType_Np:
					if (convertView == null) {
						
						convertView = new ListViewCell(VehicleResultActivity.this, 1021).getView();
						convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
					}
					((ListViewCell)convertView.getTag()).setData(obj, position, mResultObj != null && mResultObj.has("carowner") ? mResultObj.optString("carowner") : "");
					break;
				case VehicleType_Binding: // reads data.records as Ccs does
				case VehicleType_Ccs:
					if (convertView == null) {
						
						convertView = new ListViewCell(VehicleResultActivity.this, 1022).getView();
						convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
					}
					
					((ListViewCell)convertView.getTag()).setData(obj, position, mResultObj != null && mResultObj.has("carowner") ? mResultObj.optString("carowner") : "");
					break;
				case VehicleType_Violation:
					if (convertView == null) {
						
						convertView = new ListViewCell(VehicleResultActivity.this, 1023).getView();
						convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
					}
					
					((ListViewCell)convertView.getTag()).setData(obj, position, mViolationMap, mVioCore);
					break;
				case VehicleType_Onekey:
					if (convertView == null) {
						
						convertView = new ListViewCell(VehicleResultActivity.this, 1024).getView();
						convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
					}
					
					((ListViewCell)convertView.getTag()).setData(obj, mViolationMap, mVioCore, position);
					break;
				default:
					break;
				}
			}
			
			return convertView;
		}
	}
	
	// Appends violationdata, then npdata, then ccsdata onto mJSONArray, tagging each row with
	// "vehicleType" and marking the first row of each group with its topView flag. It also
	// rebuilds mOneKeyMoney. Example: np rows 100 (status 0) and 30 (status 2) plus a ccs row of
	// 500 (status 1) give 600.
	private void joinOnekey(){
		
		try {
			if (mResultObj == null) {
				return;
			}
			// Reset before summing so a repeated parse does not add the amounts twice.
			mOneKeyMoney = 0;
			JSONArray arr;
			
			if (mResultObj.has("violationdata")) {
				arr = mResultObj.optJSONArray("violationdata");
				if (arr != null && arr.length() > 0) {
					
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (i==0) {
							// The row objects in mResultObj are changed in place, so the flags
							// also appear in mResultObj's arrays.
							obj.put("topViewViolation", true);
						}
						obj.put("vehicleType", "violation");
					}
					
					// The violation group is joined first, so it heads the list, followed by np
					// and then ccs.
					mJSONArray = DataLoader.getInstance().joinJSONArray(mJSONArray, arr);
				}
			}
			
			
			if (mResultObj.has("npdata")) {
				arr = mResultObj.optJSONArray("npdata");
				if (arr != null && arr.length() > 0) {
					
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (obj.has("handlestatus")) {
							switch (obj.optInt("handlestatus")) {
							case 0:
							case 1:
								mOneKeyMoney += obj.optDouble("jkje");
								break;
							default:
								break;
							}
						}
						if (i==0) {
							obj.put("topViewNp", true);
						}
						obj.put("vehicleType", "np");
					}
					
					mJSONArray = DataLoader.getInstance().joinJSONArray(mJSONArray, arr);
				}
			}
			
			
			if (mResultObj.has("ccsdata")) {
				arr = mResultObj.optJSONArray("ccsdata");
				if (arr != null && arr.length() > 0) {
					
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						if (obj.has("handlestatus")) {
							switch (obj.optInt("handlestatus")) {
							case 1:
								mOneKeyMoney += obj.optDouble("jkze");
								break;
							default:
								break;
							}
						}
						if (i==0) {
							obj.put("topViewCcs", true);
						}
						obj.put("vehicleType", "ccs");
					}
					
					mJSONArray = DataLoader.getInstance().joinJSONArray(mJSONArray, arr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Combines the encryption result (timestamp, publickey, accesstoken, memberid) with vehicle
	// fields, a Bltype chosen by type and field count, and owner or account data. It serialises
	// them into mPayParams and returns the pay URL for Np and Violation, or "" for other types.
	// Any exception returns "" and leaves mPayParams as it was.
	private String getPayParams(JSONObject obj){
		
		String finalUrl = "";
		try {
			String[] arrMsg = getIntent().getStringExtra("vehicleMsg").split("\\|");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", DataLoader.getInstance().getUsertoken());
			params.put("timestamp", obj.optString("timestamp"));
			params.put("publickey", obj.optString("publickey"));
			params.put("accesstoken", obj.optString("accesstoken"));
			params.put("memberid", obj.optString("memberid"));
			params.put("platenumber", arrMsg[0].toUpperCase());
			
			// A four-field message carries engine, frame and plate type, which are added after the
			// switch for every type.
			if (arrMsg.length == 4) {
				//该车满足以上所有查询条件时
				switch (mVehicleType) {
				case VehicleType_Onekey:
					
					// Onekey sends "111" when any violation is selected and "110" otherwise.
					if (!Utils.isTextEmpty(mDecisionnumber)) {
						//三合一
						params.put("Bltype", "111");
					} else {
						//二合一
						params.put("Bltype", "110");
					}
					break;
				case VehicleType_Violation:
					params.put("decisionnumber", mDecisionnumber);
					
					params.put("wbdabh", mWbdabh);
					params.put("cityid", "440100");
					break;
				case VehicleType_Np:
					// The price comes from the footer text minus its first character, so "￥350.00"
					// becomes "350.00".
					params.put("price", ((TextView)findViewById(R.id.vehicle_result_prices)).getText().toString().trim().substring(1));
					break;
				case VehicleType_Ccs:
					params.put("Bltype", "010");
					break;
				default:
					break;
				}
				params.put("engine", arrMsg[1]);
				params.put("frame", arrMsg[2]);
				params.put("platetype", arrMsg[3].equalsIgnoreCase("A2") ? "02" : "01");
			} else {
				switch (mVehicleType) {
				case VehicleType_Np:
					params.put("Bltype", "100");
					// In the short form, Np treats field 1 as the plate type and sends empty
					// engine and frame.
					params.put("platetype", arrMsg[1]);
					params.put("engine", "");
					params.put("frame", "");
					break;
				case VehicleType_Ccs:
					params.put("Bltype", "010");
					params.put("platetype", "");
					params.put("engine", arrMsg[1]);
					params.put("frame", arrMsg[2]);
					break;
				case VehicleType_Violation:
					
					params.put("Bltype", "001");
					params.put("platetype", arrMsg[3].equalsIgnoreCase("A2") ? "02" : "01");
					params.put("engine", arrMsg[1]);
					params.put("frame", arrMsg[2]);
					params.put("decisionnumber", mDecisionnumber);
					break;
				case VehicleType_Onekey:
					params.put("Bltype", "111");
					params.put("platetype", arrMsg[3]);
					params.put("engine", arrMsg[1]);
					params.put("frame", arrMsg[2]);
					params.put("wftype", arrMsg[2]);
					break;
				default:
					break;
				}
			}
			
			//  1驾驶证   2网办账号   3无需支持
			int type = 3;
			
			// The support type is decided by the first selected item, in map order, whose payable
			// is "1" or "2". It stays 3 when there is none, including when every item is "3".
			for (String key : mViolationMap.keySet()) {
				JSONObject mapItem = mViolationMap.get(key);
				
				if (mapItem == null || !mapItem.has("payable")) {
					continue;
				}
				
				String payable = mapItem.optString("payable");
				if (Utils.isTextEmpty(payable)) {
					continue;
				}
				
				if (mapItem.optString("payable").equalsIgnoreCase("1") || mapItem.optString("payable").equalsIgnoreCase("2")) {
					if (mapItem.optString("payable").equalsIgnoreCase("1")) {
						//需要支持驾驶证
						type = 1;
						break;
					}
					if(mapItem.optString("payable").equalsIgnoreCase("2")){
						//需要支持网办账号
						type = 2;
						break;
					}
				}
			}
			
			switch (type) {
			//需要支持驾驶证
			case 1:
				// Licence data comes from the owner-match step, and the plate fields come from
				// "vehicleMsg".
				params.put("czdabh", mCarOwnerJszDabh);
				params.put("czname", mCarOwnerName);
				params.put("czlicense", mCarOwnerJszNum);
				params.put("czclxl", arrMsg[3].equalsIgnoreCase("A2") ? "02" : "01");
				params.put("czhphm", arrMsg[0].toUpperCase());
				params.put("czengine", arrMsg[1]);
				params.put("czvin", arrMsg[2]);
				break;
			//需要支持网办账号
			case 2:
				params.put("wbusername", mWbUser);
				params.put("wbpassword", mWbPassword);
				break;
			//无需支持
			case 3:
				// With no support needed, empty credential fields are still sent.
				params.put("wbusername", "");
				params.put("wbpassword", "");
				break;
			default:
				break;
			}
			
			if (params != null && params.size() > 0) {
				String paramStr = "";
				for (String key : params.keySet()) {
					// Values are inserted through %s as they are; {token:t, memberid:m} gives
					// "token=t&memberid=m&", in HashMap order.
					paramStr += String.format("%s=%s&", key,params.get(key));
				}
				
				mPayParams = paramStr;
				
				switch (mVehicleType) {
				case VehicleType_Np:
					finalUrl = ClientConfigHandler.getInstance().getVehiclePayUrl(VehicleResultActivity.this) + "/gzt/GztServer/NPOrder";
					break;
				case VehicleType_Violation:
					finalUrl = ClientConfigHandler.getInstance().getVehiclePayUrl(VehicleResultActivity.this) + "/gzt/GztServer/GztOrder";
					break;
				default:
					break;
				}
				return finalUrl;
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 判断是否需要先登录或注册
	 * **/
	private boolean findUserMsg(){
		
		// Returns true only when a token exists and no reload is needed. If a reload is needed, it
		// starts the UserInfo task and returns false, so the user taps again later. With no token,
		// it opens LoginActivity and returns false.
		boolean z = false;
		
		// 判断是否有token
		if (UserMsgControl.getInstance().hasToken(VehicleResultActivity.this)) {
			// 判断是否需要重新加载新用户数据
			if (UserMsgControl.getInstance().reloadUserInfo(VehicleResultActivity.this)) {
				// 更新信息
				showDialogCustom();
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null,
						VehicleResultActivity.this);
			} else {
				z = true;
			}
		} else {
			
			Intent intent = new Intent(VehicleResultActivity.this,LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
		
		return z;
	}
	
	// Forgets the account login and its credentials, so the next payment that needs an account
	// asks for a login again.
	public void cleanWbMsg(){
		
		if (mWbUserObj != null) {
			mWbUserObj = null;
		}
		mWbUser = "";
		mWbPassword = "";
		mWbdabh = "";
	}
	
	// Request 108 is the payment screen. Whatever the result code, selections and rows are cleared
	// and the query is repeated through loadVehicleMsg.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 108:
			mViolationMap.clear();
			mPayableList.clear();
			mJSONArray = null;
			loadVehicleMsg();
			break;

		default:
			break;
		}
	}
	
	// Receives every DataLoader result for this activity. A result is either an Error or a
	// JSONObject, and each case tests for this with instanceof before casting.
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		
		switch (type) {
		// Runs after a login reload and after the unbinding save. A matching binding shows
		// unbinding with a toast, and the break skips the rest. Otherwise it shows binding, raises
		// the two Configs change flags and shows a notice dialog.
		case TaskOrMethod_UserInfo:
			removeDialogCustom();
			String bindingStr = DataLoader.getInstance().getVehicleBindingStr();
			if (bindingStr != null && bindingStr.length() > 0 && bindingStr.contains("|")) {
				String[] arr = bindingStr.split("\\|");
				if (arr != null && arr.length > 0) {
					if (arr[0].equalsIgnoreCase(getIntent().getStringExtra("cphm"))) {
						isBindingTask = false;
						mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_unbinding));
						Toast.makeText(this, getResources().getString(R.string.vehicle_result_violation_hint15), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			isBindingTask = true;
			mTextViewTraffic.setText(getResources().getString(R.string.traffic_result_binding));

			Configs.isBindingChange = true;
			Configs.isBindingPersonChange = true;
			
			try {
				new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.vehicle_result_violation_hint19))
				.setPositiveButton(getResources().getString(R.string.yes), null)
				.show();
			} catch (Exception e) {
			}
			
			break;
			
		case TaskOrMethod_ServicesInfo:

			// A missing or failed service-info result ends the deferred start with only a toast.
			if(result == null || result instanceof Error){
				removeDialogCustom();
				if (result != null) {
					Toast.makeText(VehicleResultActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			
			JSONObject objs = (JSONObject)result;
			if(objs != null && objs.has("serviceinfo")){
				objs = objs.optJSONObject("serviceinfo");
				if(objs != null){
					JSONObject consts = objs.optJSONObject("consts");
					
					if(consts != null && consts.has("payurl")){
						// payurl and servicename are written into the intent so later reads of the
						// extras see them.
						getIntent().putExtra("payurl", consts.optString("payurl"));
					}
					mTextViewTitle.setText(objs.optString("servicename"));
					getIntent().putExtra("servicename", objs.optString("servicename"));
					
					// Resumes the same path that onCreate deferred.
					if(getIntent().getBooleanExtra("isQuickEntry", false)) {
						loadVehicleMsg();
					} else {
						((TextView)findViewById(R.id.vehicle_result_btn1)).setVisibility(View.VISIBLE);
						initGetData(null);
						resetBindingBtn();
					}
				}
			}
			break;
		case TaskOrMethod_UserSaveuserdata:
			// Refreshes the user info so the binding label follows the save.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null,VehicleResultActivity.this);
			break;
			
		case VehicleType_VehicleQueryNp:
		case VehicleType_VehicleQueryCcs:
		case VehicleType_VehicleQueryViolation:
		case VehicleType_VehicleQueryAll:
			// The four query types share handling; the binding label is refreshed whatever the
			// outcome.
			removeDialogCustom();
			resetBindingBtn();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					((TextView)findViewById(R.id.vehicle_result_btn1)).setVisibility(View.VISIBLE);
					
					if(getIntent().getBooleanExtra("isQuickEntry", false)) {
						// Only quick-entry queries are saved to history.
						VehicleHistoryHandler.getInstance().saveHistoryCell(this, mVehicleType, getIntent().getStringExtra("vehicleMsg"));
					}
					
					JSONObject obj = (JSONObject) result;
					
					if (obj != null && obj.has("data")) {
						
						JSONObject data = obj.optJSONObject("data");
						// When "carowner" is present but empty and there is exactly one record,
						// btn1 is hidden and a hint dialog is shown. The break then skips filling
						// the list.
						if (data != null && data.has("carowner") && (data.optString("carowner") == null || data.optString("carowner").length() == 0) && data.has("records")) {
							JSONArray arr = data.optJSONArray("records");
							if (arr != null && arr.length() == 1) {

								findViewById(R.id.vehicle_result_btn1).setVisibility(View.INVISIBLE);
								try {
									new AlertDialog.Builder(this)
									.setMessage(getResources().getString(R.string.vehicle_home_hint6))
									.setPositiveButton(getResources().getString(R.string.yes), null)
									.show();
								} catch (Exception e) {
								}
								break;
							}
						}
						
						// A new result clears earlier missing-image positions, because row
						// positions may have changed.
						if(mUnImgIndexList != null){
							mUnImgIndexList.clear();
						}
						initGetData(obj.toString());
						
						try {
							// Types 0 and 4 are not logged, matching onDestroy.
							switch (getIntent().getIntExtra("type", 0)) {
							case 0:
							case 4:
								break;
							default:
								XPStatLog.getInstance().statEventModuleContent(VehicleResultActivity.this, "nativeCode_" + getIntent().getIntExtra("type", 0), obj);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		// On an Error or a status of "error", a toast is shown and the popup stays open. On
		// success the credentials are copied from the popup, and the same drvlicense and points
		// checks as checkVehicleUser switch panels. The popup closes only when both checks pass.
		case VehicleType_VehicleWangbanLogin:
			removeDialogCustom();
			if (result != null) {
				if (result instanceof Error) {
					try {
						Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				} else {
					mWbUserObj = (JSONObject) result;
					
					if (mWbUserObj != null && mWbUserObj.has("status") && mWbUserObj.optString("status").equalsIgnoreCase("error")) {
						try {
							Toast.makeText(this, mWbUserObj.optString("msg"), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
						break;
					}
					mWbUser = ((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit1)).getText().toString();
					mWbPassword = ((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit2)).getText().toString();
					mWbdabh = ((EditText)mWangbanLoginPopView.findViewById(R.id.vehicle_wangbanlogin_edit3)).getText().toString();
					
					try {
						Toast.makeText(this, getResources().getString(R.string.vehicle_result_violation_hint21), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
					
					if (mWbUserObj != null && mWbUserObj.has("data")) {
						JSONObject obj = mWbUserObj.optJSONObject("data");
						if (obj != null) {
							
							String drvlicense = obj.optString("drvlicense");
							if(Utils.isTextEmpty(drvlicense)){
								mWangbanLoginPopView.findViewById(R.id.vehicle_win_login).setVisibility(View.GONE);
								mWangbanLoginPopView.findViewById(R.id.vehicle_win_core).setVisibility(View.GONE);
								mWangbanLoginPopView.findViewById(R.id.vehicle_win_unbinding).setVisibility(View.VISIBLE);
								break;
							}
							
							int points = obj.optInt("points");
							if (mVioCore >= points) {
								
								mWangbanLoginPopView.findViewById(R.id.vehicle_win_login).setVisibility(View.GONE);
								mWangbanLoginPopView.findViewById(R.id.vehicle_win_unbinding).setVisibility(View.GONE);
								mWangbanLoginPopView.findViewById(R.id.vehicle_win_core).setVisibility(View.VISIBLE);
								
								((TextView)mWangbanLoginPopView.findViewById(R.id.vehicle_core1_text)).setText(mVioCore + getResources().getString(R.string.vehicle_result_violation_hint13));
								((TextView)mWangbanLoginPopView.findViewById(R.id.vehicle_core2_text)).setText(points + getResources().getString(R.string.vehicle_result_violation_hint13));
								break;
							}
						}
					}
					
					if (mWangbanLoginPopWin != null && mWangbanLoginPopWin.isShowing()) {
						mWangbanLoginPopWin.dismiss();
					}
				}
			}
			break;
		case VehicleType_VehicleCzfwEnc:
			
			removeDialogCustom();
			if (result != null) {
				
				if (result instanceof Error) {
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// Java evaluates arguments left to right, so getPayParams runs in the "url"
					// extra before mPayParams is read for "npPay".
					Intent intent = new Intent(VehicleResultActivity.this,VehicleUserMsgActivity.class);
					intent.putExtra("url", getPayParams((JSONObject)result));
					intent.putExtra("npPay", mPayParams);
					intent.putExtra("title", getResources().getString(R.string.vehicle_title6));
					
					startActivityForResult(intent, 108);
					// The credentials were already written into mPayParams, so they can be cleared
					// once the screen starts.
					cleanWbMsg();
				}
			}
			break;
		// Timeout errors get their own toast. Success needs result.result[0].result.viophotostr1
		// to be non-empty and opens a PhotoViewer with saving allowed. Any other shape shows the
		// no-image toast and records mUnimgIndex.
		case VehicleType_VehicleViolationImg:

			removeDialogCustom();
			
			if (result != null) {
				if (result instanceof Error) {
					String msg = ((Error) result).getMessage();
					if (msg != null && (msg.contains("Timeout") || msg.contains("timed out"))) {
						
						Toast.makeText(this, getResources().getString(R.string.vehicle_img_timeout), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (result instanceof JSONObject && ((JSONObject) result).has("result")) {
						JSONArray temp = ((JSONObject) result).optJSONArray("result");
						if (temp == null || temp.length() == 0) {
							Toast.makeText(this, getResources().getString(R.string.vehicle_result_hint23), Toast.LENGTH_SHORT).show();
							if (!mUnImgIndexList.contains(mUnimgIndex)) {
								mUnImgIndexList.add(mUnimgIndex);
							}
							break;
						}
						JSONObject tempObj = temp.optJSONObject(0);
						
						if (tempObj != null && tempObj.has("result")) {
							
							JSONObject tempsObj = tempObj.optJSONObject("result");
							
							if (tempsObj != null && tempsObj.has("viophotostr1")) {
								
								String viophotostr1 = tempsObj.optString("viophotostr1");
								
								if (viophotostr1 == null || viophotostr1.length() == 0) {
									Toast.makeText(this, getResources().getString(R.string.vehicle_result_hint23), Toast.LENGTH_SHORT).show();
									if (!mUnImgIndexList.contains(mUnimgIndex)) {
										mUnImgIndexList.add(mUnimgIndex);
									}
									break;
								}
								
								PhotoViewer viewer = new PhotoViewer(this, viophotostr1);
								viewer.setIsNeedSave(true);
								viewer.showPhotoViewer(mainLayout);
								break;
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.vehicle_result_hint23), Toast.LENGTH_SHORT).show();
							if (!mUnImgIndexList.contains(mUnimgIndex)) {
								mUnImgIndexList.add(mUnimgIndex);
							}
							break;
						}
						// Reached when the inner result lacks "viophotostr1"; it is treated like
						// an empty image.
						Toast.makeText(this, getResources().getString(R.string.vehicle_result_hint23), Toast.LENGTH_SHORT).show();
						if (!mUnImgIndexList.contains(mUnimgIndex)) {
							mUnImgIndexList.add(mUnimgIndex);
						}
						break;
					}
				}
			}
			break;
			//车主匹配
		case VehicleType_VehicleMatchCarOwner:
			// On success the popup inputs are kept, the popup closes and the match is remembered.
			// The encryption task then starts at once, so payment goes on without another tap.
			removeDialogCustom();
			if (result!=null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					mCarOwnerName = ((EditText)mJszPopView.findViewById(R.id.vehicle_jsz_2)).getText().toString();
					mCarOwnerJszNum = ((EditText)mJszPopView.findViewById(R.id.vehicle_jsz_1)).getText().toString();
					mCarOwnerJszDabh = ((EditText)mJszPopView.findViewById(R.id.vehicle_jsz_3)).getText().toString();
					if (mJszPopWin != null && mJszPopWin.isShowing()) {
						mJszPopWin.dismiss();
					}
					isMatchCarOwner = true;
					
					showDialogCustom();
					DataLoader.getInstance().startTaskForResult(TaskType.VehicleType_VehicleCzfwEnc, null, this);
				}
			}
			break;

		default:
			break;
		}
	}
	
	// A login-status broadcast refreshes the binding label, since the stored binding string may
	// belong to another user.
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			resetBindingBtn();
		}
	};
	
	// Reports the stat time started in onCreate for types other than 0 and 4, then unregisters
	// mHandler from ActionControler.
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		switch (getIntent().getIntExtra("type", 0)) {
		case 0:
		case 4:
			break;
		default:
			XPStatLog.getInstance().statEventTime(VehicleResultActivity.this, "nativeCode_" + getIntent().getIntExtra("type", 0));
			XPStatLog.getInstance().statEventTime(VehicleResultActivity.this, "chezhu_" + getIntent().getIntExtra("type", 0));
			break;
		}
		
		if (mHandler != null) {
			ActionControler.getInstance().removeHandlerListenner(mHandler);
		}
	}
}
