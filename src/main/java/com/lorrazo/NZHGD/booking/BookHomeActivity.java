/*
 * Shows a hospital list for booking, with an area filter popup, a sort popup that switches between
 * popular order and distance order, a full-screen search popup over a local database, and a button
 * that opens the user's booking center or the login screen. Loading starts in startGetData, which
 * checks the client config, the local database file and the user token, then asks DataLoader for
 * districts or hospitals. Database download callbacks lead to the same requests through
 * startRefresh. Results come back through taskFinished, which fills mDistrictsMap and mHospMaps
 * and refreshes the adapters. A location client started in onCreate stores the latest fix in mLat
 * and mLong; while isDistance is true, that fix sorts the current list through DistancesAsyncTask.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorrarix.CacheHandler;
import com.lorrarix.ClientConfigHandler;
import com.priledor.ContentAdapter;
import com.model.DBLoader;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Activity for the booking home screen. DataLoader results arrive through taskFinished, and
 * database download outcomes arrive through the three dbTask overrides.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class BookHomeActivity extends BaseActivity {

	// Filled by the districts result, with an extra "all areas" entry that taskFinished puts at
	// index 0 with an empty code, so picking the first row clears the area filter.
	private ArrayList<HashMap<String, Object>> mDistrictsMap;//区域数据

	private ContentAdapter mSearchAdapter;//搜索弹窗adapter
	// Replaced whole by each SearchTask result and may be null when the query gives nothing;
	// getCount turns null or empty into zero rows.
	private ArrayList<HashMap<String, Object>> mSearchMaps;//搜索的数据

	// Rows shown by mListView. A load result or a distance sort assigns a new list here, and the
	// row click handler indexes it by position, so it must stay the list the adapter is showing.
	private ArrayList<HashMap<String, Object>> mHospMaps;//医院列表数据
	private ListViewAdapter mListAdapter;

	private TextView mSearchNullView;
	private EditText mSearchEditView;//搜索框
	private ListView mSearchListView;
	private View mSearchPopView;//弹窗
	private PopupWindow mSearchPopWin;//弹窗

	private ListView mAreaListView;
	private View mAreaPopView;//弹窗
	private PopupWindow mAreaPopWin;//弹窗

	private View mRankPopView;//弹窗
	private PopupWindow mRankPopWin;//弹窗

	private RelativeLayout mAreaLayout, mRankLayout;
	private TextView mAreaText, mRankText;

	private ListView mListView;

	// Top padding in pixels for the full-screen search popup.
	int statusBarHeight;
	// Null or empty means no area is chosen. In that case loads request the district list, which
	// then loads hospitals without a district code, instead of one district's hospitals.
	private String mDistrictsCode;
	private boolean mToCenter;// the right title's user info reload goes on to the booking center

	// Location
	private boolean isDistance = false;
	// Created once in setLocationOption and restarted by getLocationGpsBD; onDestroy unregisters
	// the listener and stops the client.
	private LocationClient mLocationClient = null;
	// Takes a fix only if it is non-null, has nonzero whole-degree coordinates and is one of the
	// accepted types. It then stores the fix and stops the client, so each start yields at most
	// one used fix.
	private BDLocationListener mBDLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The casts truncate toward zero, so any coordinate between -1 and 1 degrees counts as
			// no fix; a latitude of 0.5 becomes 0 and is rejected. The dialog removed here is the
			// one shown when distance sort was chosen.
			if (location == null || (int)location.getLatitude() == 0 || (int)location.getLongitude() == 0) {
				removeDialogCustom();
				return;
			}
			if (location.getLocType() ==  BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation
					|| location.getLocType() == 68) {// 仅接受这些定位结果类型
				mBDLocation = location;
				mLat = location.getLatitude();
				mLong = location.getLongitude();
				if (mLat != 0 && mLong != 0) {
					// Stopping after the first good fix means a later fresh position needs
					// getLocationGpsBD to start the client again.
					if(mLocationClient.isStarted())
						mLocationClient.stop();
					if (!isDistance)
						return; // 按热门排序时只记下位置
					
					// An AsyncTask instance runs only once, so each accepted fix makes a new one.
					// On API 11 and later the thread pool executor lets it run beside other tasks
					// instead of queuing behind them on the default serial executor.
					DistancesAsyncTask task = new DistancesAsyncTask();
					if(Utils.getAndroidSDKVersion() >= 11){
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						task.execute();
					}
				} else {
					removeDialogCustom();
				}
			} else {
				removeDialogCustom();
			}
		}
	};
	private BDLocation mBDLocation;
	// Both stay 0 until a fix is accepted; taskFinished sorts with whatever values they hold at
	// the time.
	private double mLat, mLong;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the statEventTime call in onDestroy, which records the time spent on this
		// screen.
		XPStatLog.getInstance().initStatStartTime();
		setContentView(R.layout.book_home_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));

		mainLayout.findViewById(R.id.baeselayout_back_iconview).
			setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		
		mTextViewTitle.setText(getResources().getString(R.string.book_title1));
		mViewRight.setVisibility(View.VISIBLE);

		mViewSearch.setVisibility(View.VISIBLE);
		
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		statusBarHeight = Utils.dipToPixels(this, 25);
		// The search popup is built on the first tap and reused afterwards, so its fields keep
		// their text and results between openings.
		mViewSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				if (mSearchPopView == null) {
					mSearchPopView = ViewGroup.inflate(BookHomeActivity.this, R.layout.book_search_popup, null);
					// Pushes the popup content below the status bar, because the window covers the
					// whole screen.
					mSearchPopView.setPadding(0, statusBarHeight, 0, 0);
					mSearchNullView = (TextView)mSearchPopView.findViewById(R.id.book_search_null);
					mSearchEditView = (EditText)mSearchPopView.findViewById(R.id.book_search_edittext_view);
					mSearchEditView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					mSearchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Both the keyboard search action and a hardware Enter start a search.
							// Returning true consumes every editor action, including ones that
							// start nothing.
							if (actionId == EditorInfo.IME_ACTION_SEARCH ||
							         (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
								String str = mSearchEditView.getText().toString();
								// Empty input only shows a toast; no query runs and the earlier
								// results stay on screen.
								if(str != null && !str.equals("")){
									showDialogCustom();
									// The progress dialog shown here is removed in
									// SearchTask.onPostExecute, whether or not anything was found.
									SearchTask task = new SearchTask(str);
									if(Utils.getAndroidSDKVersion() >= 11){
										task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}else{
										task.execute();
									}
								}else{
									Toast.makeText(BookHomeActivity.this, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
								}
							 }
							return true;
						}
					});
					mSearchListView = (ListView) mSearchPopView.findViewById(R.id.book_search_listview);
					mSearchAdapter = new ContentAdapter(){

						@Override
						public int getCount() {
							return mSearchMaps == null || mSearchMaps.size() == 0 ? 0 : mSearchMaps.size();
						}
						
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							// Search rows come in two shapes. A doctor row has doctor_name,
							// departName and hospName and reads like "name (department-hospital)".
							// A hospital row only shows hosp_name.
							final HashMap<String, Object> map = mSearchMaps.get(position);
							LinearLayout itemLayout = null;
							if(convertView == null){
								// A new row is inflated only when there is no view to recycle. The
								// 51dp row holds a 50dp text view indented by 10dp.
								itemLayout = (LinearLayout)LayoutInflater.from(BookHomeActivity.this).inflate(R.layout.book_home_popcell, null);
								itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(BookHomeActivity.this, 51)));
							}else{
								itemLayout = (LinearLayout)convertView;
							}
							TextView view = (TextView)itemLayout.findViewById(R.id.book_home_popcell_text);
							LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPixels(BookHomeActivity.this, 50));
							params.setMargins(Utils.dipToPixels(BookHomeActivity.this, 10), 0, 0, 0);
							view.setLayoutParams(params);
							view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							if(map != null && map.size() != 0){
								if (map.containsKey("doctor_name")) {
									view.setText((String)map.get("doctor_name") + " ("
											+ (String)map.get("departName") + "-" + (String)map.get("hospName") + ")");
								}else{
									view.setText((String)map.get("hosp_name"));
								}
							}
							
							return itemLayout;
						}
					};
					mSearchListView.setAdapter(mSearchAdapter);
					mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// The same two shapes decide the target screen. Doctor rows pass
							// hospCode (camel case) and the whole map to the doctor details
							// screen; hospital rows pass hosp_code and hosp_name to the
							// departments screen.
							HashMap<String, Object> map = mSearchMaps.get(arg2);
							if (map != null && map.size() != 0) {

								if (map.containsKey("doctor_name")) {
									Intent intent1 = new Intent(BookHomeActivity.this, BookDoctorDetailsActivity.class);
									intent1.putExtra("hosp_code",
											(String)map.get("hospCode"));
									intent1.putExtra("map", map);
									intent1.putExtra("hosp",(String)map.get("hospName"));
									intent1.putExtra("depart", (String)map.get("departName"));
									startActivity(intent1);
								}else{
									Intent intent1 = new Intent(BookHomeActivity.this, DepartmentsActivity.class);
									intent1.putExtra("hosp_code",
											(String)map.get("hosp_code"));
									intent1.putExtra("hosp_name",(String)map.get("hosp_name"));
									startActivity(intent1);
								}
							}
							
						}
					});
					
					mSearchPopView.findViewById(R.id.book_search_cancle_textview).
						setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mSearchPopWin != null && mSearchPopWin.isShowing()) {
									mSearchPopWin.dismiss();
								}
							}
						});
					// Full screen and focusable so the edit text can take keyboard input. The
					// transparent background drawable is what lets outside touches dismiss the
					// window.
					mSearchPopWin = new PopupWindow(mSearchPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					mSearchPopWin.setFocusable(true);
					mSearchPopWin.setOutsideTouchable(true);
					mSearchPopWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
				}
				
				mSearchPopWin.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			}
		});
		mViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three cases: no token opens login; a token plus a needed user info
				// reload fetches the info first and opens the center from taskFinished; otherwise
				// the center opens at once.
				if (UserMsgControl.getInstance().hasToken(BookHomeActivity.this)) {
					// 获取token 且用户信息还没拿到 先去获取
					if (UserMsgControl.getInstance().reloadUserInfo(
							BookHomeActivity.this)) { // 重新获取用户信息
						showDialogCustom();
						// Must be set before the request starts, because taskFinished uses it to
						// send the user info result to the center instead of reloading the lists.
						mToCenter = true;
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_UserInfo, null, BookHomeActivity.this);
						return;
					} else {
						Intent intent = new Intent(BookHomeActivity.this, BookCenterActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intentToLogin = new Intent(
							BookHomeActivity.this,
							LoginActivity.class);
					startActivity(intentToLogin);
					overridePendingTransition(R.anim.push_bottom_in,
							R.anim.push_bottom_out);
				}
			}
		});
		
		// mListAdapter must exist before any hospital result reaches taskFinished, which calls
		// notifyDataSetChanged on it, so initListView runs before startGetData.
		initTab();
		initListView();
		startGetData();
		// Location starts right away. The first accepted fix sorts the current list through
		// DistancesAsyncTask only while isDistance is true.
		setLocationOption();
	}
	
	// Builds the only location client for this activity; getLocationGpsBD later restarts this same
	// client instead of making a new one.
	private void setLocationOption() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//定位结果包含地址信息
		option.setCoorType("bd09ll");//坐标系：bd09ll 经纬度
		option.setProdName("ZHGD");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
		
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mBDLocationListener);
		mLocationClient.start();
	}

	// Both tab popups are built on their first tap and take their width from the tab's width at
	// that moment.
	private void initTab() {
		mAreaLayout = (RelativeLayout)findViewById(R.id.book_home_pannal_left);
		mRankLayout = (RelativeLayout)findViewById(R.id.book_home_pannal_right);
		mAreaText = (TextView)findViewById(R.id.book_home_pannal_left_textview);
		mRankText = (TextView)findViewById(R.id.book_home_pannal_right_textview);
		
		findViewById(R.id.book_home_pannal_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mAreaPopView == null) {
					mAreaPopView = ViewGroup.inflate(BookHomeActivity.this, R.layout.book_home_area_popup, null);
					mAreaListView = (ListView) mAreaPopView.findViewById(R.id.book_home_areapopup_listview);
					mAreaListView.setAdapter(new ContentAdapter(){

						@Override
						public int getCount() {
							return mDistrictsMap == null || mDistrictsMap.size() == 0 ? 0 : mDistrictsMap.size();
						}
						
						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							final HashMap<String, Object> map = mDistrictsMap.get(position);
							LinearLayout itemLayout = null;
							if(convertView == null){
								itemLayout = (LinearLayout)LayoutInflater.from(BookHomeActivity.this).inflate(R.layout.book_home_popcell, null);
								// Each row is exactly as wide as the area tab, to match the popup
								// width set below.
								itemLayout.setLayoutParams(new AbsListView.LayoutParams(mAreaLayout.getWidth(), Utils.dipToPixels(BookHomeActivity.this, 51)));
							}else{
								itemLayout = (LinearLayout)convertView;
							}
							TextView view = (TextView)itemLayout.findViewById(R.id.book_home_popcell_text);
							if(map != null && map.size() != 0){
								view.setText((String)map.get("area_name"));
							}
							
							return itemLayout;
						}
					});
					mAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// Picking the "all areas" entry sets the code to the empty string,
							// which the load methods treat the same as no area.
							HashMap<String, Object> map = mDistrictsMap.get(arg2);
							if (map != null && map.size() != 0) {
								mDistrictsCode = (String)map.get("area_code");
								mAreaText.setText((String)map.get("area_name"));
							}
							
							// The list reloads only if the popup was still showing when the row
							// was clicked.
							if (mAreaPopWin != null && mAreaPopWin.isShowing()) {
								mAreaPopWin.dismiss();
								
								if (null != mListView) {
									// Switching stackFromBottom on and back off leaves it false
									// but makes the list redo its layout before startGetData
									// brings the new rows.
									if (!mListView.isStackFromBottom()) {
										mListView.setStackFromBottom(true);
						            }
						            mListView.setStackFromBottom(false);
						            
						            startGetData();
								}
							}
						}
					});
					// The width is fixed when the popup is first created; later changes to the tab
					// width do not resize it.
					mAreaPopWin = new PopupWindow(mAreaPopView, mAreaLayout.getWidth(), LayoutParams.WRAP_CONTENT);
					mAreaPopWin.setFocusable(true);
					mAreaPopWin.setOutsideTouchable(true);
					mAreaPopWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
				}
				
				// The buffer view stays visible while a popup is open; the dismiss listener hides
				// it again.
				findViewById(R.id.book_home_bufferview).setVisibility(View.VISIBLE);
				mAreaPopWin.showAsDropDown(v, 0, Utils.dipToPixels(BookHomeActivity.this, 1));
				// Set on every showing, which replaces the previous listener rather than adding
				// another one.
				mAreaPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						findViewById(R.id.book_home_bufferview).setVisibility(View.GONE);
					}
				});
			}
		});
		
		findViewById(R.id.book_home_pannal_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mRankPopView == null) {
					mRankPopView = ViewGroup.inflate(BookHomeActivity.this, R.layout.book_home_rank_popup, null);
					mRankPopView.findViewById(R.id.book_home_rank_popcell1).
						setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mRankPopWin != null && mRankPopWin.isShowing()) {
									mRankPopWin.dismiss();
									
									// The tab label records which sort is active. Choosing hot
									// sort again while it is already shown only clears isDistance
									// and does not reload.
									isDistance = false;
									if (!mRankText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.book_default_list_hot))) {
										mRankText.setText(getResources().getString(R.string.book_default_list_hot));
										
										if (null != mListView) {
											if (!mListView.isStackFromBottom()) {
												mListView.setStackFromBottom(true);
								            }
								            mListView.setStackFromBottom(false);
								            
								            // With isDistance now false, taskFinished keeps the
								            // server order of the reloaded list.
								            startGetData();
										}
									}
								}
							}
						});
					mRankPopView.findViewById(R.id.book_home_rank_popcell2).
						setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mRankPopWin != null && mRankPopWin.isShowing()) {
									mRankPopWin.dismiss();
									
									// Distance sort does not reload the list. It restarts
									// location, and the listener's DistancesAsyncTask sorts the
									// current mHospMaps once a fix arrives.
									isDistance = true;
									if (!mRankText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.book_default_list_distance))) {
										mRankText.setText(getResources().getString(R.string.book_default_list_distance));
										
										// The location listener removes this dialog when it
										// rejects a fix, and DistancesAsyncTask removes it after
										// sorting.
										showDialogCustom();
										getLocationGpsBD(BookHomeActivity.this);
									}
								}
							}
						});
					mRankPopWin = new PopupWindow(mRankPopView, mRankLayout.getWidth(), LayoutParams.WRAP_CONTENT);
					mRankPopWin.setFocusable(true);
					mRankPopWin.setOutsideTouchable(true);
					mRankPopWin.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
				}
				
				findViewById(R.id.book_home_bufferview).setVisibility(View.VISIBLE);
				mRankPopWin.showAsDropDown(v, 0, Utils.dipToPixels(BookHomeActivity.this, 1));
				mRankPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						findViewById(R.id.book_home_bufferview).setVisibility(View.GONE);
					}
				});
			}
		});
	}

	private void initListView() {
		mListView = (ListView)findViewById(R.id.book_home_xlistview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(BookHomeActivity.this, DepartmentsActivity.class);
				// The position indexes mHospMaps directly, which works because the adapter draws
				// its rows from the same list.
				intent.putExtra("hosp_code", (String)mHospMaps.get(arg2).get("hosp_code"));
				intent.putExtra("hosp_name", (String)mHospMaps.get(arg2).get("hosp_name"));
				startActivity(intent);
			}
		});
		
		// The adapter is made once; any later call only refreshes it.
		if(mListAdapter == null){
			mListAdapter = new ListViewAdapter();
			mListView.setAdapter(mListAdapter);
		}else{
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	// Rows are BookHomeListCell views. isDistance is passed to each one so a row can change how it
	// shows itself under distance sort.
	class ListViewAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			return mHospMaps == null || mHospMaps.size() == 0 ? 0 : mHospMaps.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = mHospMaps.get(position);
			BookHomeListCell itemCell = null;
			
			if(convertView == null){
				itemCell = new BookHomeListCell(BookHomeActivity.this);
			}else{
				itemCell = (BookHomeListCell)convertView;
			}
			itemCell.setData(map, isDistance);
			
			return itemCell;
		}
	}
	
	// Runs one name search over the local database for the text given to the constructor.
	class SearchTask extends AsyncTask{
		String str;
		public SearchTask(String str) {
			this.str = str;
		}
		@Override
		protected Object doInBackground(Object... params) {
			// The database query runs off the UI thread. The result is handed to onPostExecute,
			// which keeps it in the field the search adapter reads.
			return DBControl.getInstance(BookHomeActivity.this).checkByName(str);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mSearchMaps = (ArrayList<HashMap<String, Object>>)result;
			removeDialogCustom();
			if(mSearchMaps != null && mSearchMaps.size() > 0){
				if(mSearchNullView != null && mSearchListView != null){
					mSearchListView.setVisibility(View.VISIBLE);
					mSearchNullView.setVisibility(View.GONE);
				}
			}else{
				if(mSearchNullView != null && mSearchListView != null){
					mSearchNullView.setVisibility(View.VISIBLE);
					mSearchListView.setVisibility(View.GONE);
				}
			}
			// mSearchAdapter is set up in the same tap that attaches the editor listener, and that
			// happens before the popup is shown, so it already exists by the time a search can
			// finish.
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	// Makes the same choice between district list and district hospitals as startGetData, without
	// the token or user info checks. It runs after a database download ends, is cancelled or
	// fails.
	private void startRefresh() {
		if (mDistrictsCode == null || mDistrictsCode.equalsIgnoreCase("")) {
			DataLoader.getInstance().getDistricts(this, "298017");
		} else {
			DataLoader.getInstance().getHospitals(this, mDistrictsCode);
		}
	}
	
	// Shows the progress dialog and then picks one path. If the config is present and the database
	// URL is downloading or the file is missing, the download is started and startRefresh later
	// does the loading. If the config is missing, the dialog is removed and data loads only when a
	// local file already exists.
	private void startGetData() {
		//loadDatabase
		showDialogCustom();
		JSONObject configObj = ClientConfigHandler.getInstance().getClientConfigObj(this);
		if (configObj != null) {
			String dburl = configObj.optString("url_wohealth_db");
			if(DBLoader.getInstant().isDownLoading(dburl)){
				DBLoader.getInstant().startDownLoad(this, this, dburl);
			}else{
				File dbfile = new File(CacheHandler.getDBFile(this), "wohealth.db");
				if (!dbfile.exists()) {
					DBLoader.getInstant().startDownLoad(this, this, dburl);
				} else {
					// With a token but no cached user info, the info is fetched first, and
					// taskFinished then loads districts or hospitals.
					String token = DataLoader.getInstance().getXWtoken();
					if(token == null || token.equalsIgnoreCase("")){
						if (mDistrictsCode == null || mDistrictsCode.equalsIgnoreCase("")) {
							DataLoader.getInstance().getDistricts(this, "298017");
						} else {
							DataLoader.getInstance().getHospitals(this, mDistrictsCode);
						}
					}else{
						JSONObject obj = DataLoader.getInstance().getUserInfo();
						if(obj != null){
							if (mDistrictsCode == null || mDistrictsCode.equalsIgnoreCase("")) {
								DataLoader.getInstance().getDistricts(this, "298017");
							} else {
								DataLoader.getInstance().getHospitals(this, mDistrictsCode);
							}
						}else{
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, this);
						}
					}
				}
			}
		} else {
			removeDialogCustom();
			File dbfile = new File(CacheHandler.getDBFile(this), "wohealth.db");
			if (dbfile.exists()) {
				if (mDistrictsCode == null || mDistrictsCode.equalsIgnoreCase("")) {
					DataLoader.getInstance().getDistricts(this, "298017");
				} else {
					DataLoader.getInstance().getHospitals(this, mDistrictsCode);
				}
			}
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object object) {
		super.taskFinished(taskType, object);
		if (taskType == TaskType.TaskOrMethod_BookDistricts) {
			removeDialogCustom();
			if(null != object){
				if (object instanceof Error) {
					Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
	            } else if (object instanceof ArrayList) {
					// The "all areas" entry is put into the returned list itself. Hospitals are
					// then loaded without a district code.
					mDistrictsMap = (ArrayList<HashMap<String, Object>>)object;
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("area_code", "");
					map.put("area_name", getResources().getString(R.string.book_all_space));
					mDistrictsMap.add(0, map);
					
					DataLoader.getInstance().getHospitals(this);
	            }
			}
		} else if(taskType == TaskType.TaskOrMethod_BookHospitalsAll) {
			removeDialogCustom();
			if(null != object){
				if (object instanceof Error) {
					Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
	            } else if (object instanceof ArrayList) {
	            	mHospMaps = (ArrayList<HashMap<String, Object>>)object;
	            	// If distance sort is active when the list arrives, it is sorted here on the
	            	// main thread with the current mLat and mLong, which are 0 until a fix has
	            	// been accepted.
	            	if(isDistance){
	            		//按距离排序
	            		mHospMaps = DistanceResultUtils.getResult(mLat, mLong, mHospMaps);
	            	}
	            	mListAdapter.notifyDataSetChanged();
	            }
			}
		} else if (taskType == TaskType.TaskOrMethod_BookHospitals) {
			//有区划代码去获取区划医院数据
			removeDialogCustom();
			if(null != object){
				if (object instanceof Error) {
					Toast.makeText(this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
	            } else if (object instanceof ArrayList) {
	            	mHospMaps = (ArrayList<HashMap<String, Object>>)object;
	            	if(isDistance){
	            		//按距离排序
	            		mHospMaps = DistanceResultUtils.getResult(mLat, mLong, mHospMaps);
	            	}
	            	mListAdapter.notifyDataSetChanged();
	            }
			}
		}else if(taskType == TaskType.TaskOrMethod_UserInfo){//登录 获取用户信息后 取个人信息
			if(object == null)
				return;
			if (object instanceof Error) {
				removeDialogCustom();
			} else if (object instanceof JSONObject) {
				DataLoader.getInstance().setUserInfo((JSONObject)object);
			}
			// The center route opens the booking center only when the info came back as a
			// JSONObject. In both cases it returns without reloading the lists.
			if (mToCenter) {
				mToCenter = false;
				removeDialogCustom();
				if (object instanceof JSONObject) {
					startActivity(new Intent(this, BookCenterActivity.class));
				}
				return;
			}
			// Reached from the user info request made in startGetData, so loading goes on with
			// districts or hospitals.
			if (mDistrictsCode == null || mDistrictsCode.equalsIgnoreCase("")) {
				DataLoader.getInstance().getDistricts(this, "298017");
			} else {
				DataLoader.getInstance().getHospitals(this, mDistrictsCode);
			}
		}
	}
	
	// Location
	public void getLocationGpsBD(Context context) {
		// Stopping before starting makes the client ask for a new fix even if it was still
		// running. Without a client, only the dialog is removed.
		if(null != mLocationClient){
			if (mLocationClient.isStarted())
				mLocationClient.stop();
			mLocationClient.start();
		}else{
			removeDialogCustom();
		}
	}
	
	//数据库更新完成
	@Override
	public void dbTaskFinished(String dburl, Object object) {
		super.dbTaskFinished(dburl, object);
		// Only the download of the database URL from the config triggers a refresh; downloads of
		// other URLs are ignored.
		if (dburl.equalsIgnoreCase(ClientConfigHandler.getInstance().getClientConfigObj(this).optString("url_wohealth_db"))){
			startRefresh();
		}
	}
	
	@Override
	public void dbTaskCanceled(String dburl) {
		super.dbTaskCanceled(dburl);
		// A cancelled or failed download still refreshes, so the list is requested anyway.
		startRefresh();
	}
	
	@Override
	public void dbTaskError(String dburl, String error) {
		super.dbTaskError(dburl, error);
		startRefresh();
	}

	// Sorts the hospital list by distance from mLat and mLong without reordering the list the
	// adapter is showing during the work.
	class DistancesAsyncTask extends AsyncTask{
		private ArrayList<HashMap<String, Object>> mSource;

		@Override
		protected Object doInBackground(Object... params) {
			// Sorting a copy keeps mSource, and so the shown mHospMaps, untouched while the
			// background thread works.
			return DistanceResultUtils.getResult(mLat, mLong,
					mSource == null ? null : new ArrayList<HashMap<String, Object>>(mSource));
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			removeDialogCustom();
			// The identity check drops a stale result. If a reload replaced mHospMaps during
			// sorting, the new list is kept, because the sorted copy came from the old one.
			if (mHospMaps == mSource) {
				mHospMaps = (ArrayList<HashMap<String, Object>>)result;
			}
			
			mListAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Captured on the main thread before the background work starts, so doInBackground and
			// onPostExecute both compare against the list that was current then.
			mSource = mHospMaps;
		}
	}
	
	/* 销毁时需要手动处理一些内存回收释放的 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Records the event time begun by initStatStartTime in onCreate.
        XPStatLog.getInstance().statEventTime(this, "nativeCode_10001");
        
        if (null != mLocationClient) {
        	// Unregistering first ensures no later fix reaches the listener of a destroyed
        	// activity.
        	mLocationClient.unRegisterLocationListener(mBDLocationListener);
        	if (mLocationClient.isStarted())
        		mLocationClient.stop();
        }
        
        if(null != mainLayout)
        	mainLayout.removeAllViews();
    }
}
