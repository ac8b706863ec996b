/*
 * Lets a signed-in user browse their booked appointments on one tab and manage their saved
 * patients on the other, with both lists read from the user-data blob held by DataLoader. Pulling
 * either list runs a task whose onPostExecute calls getPatientOrder on the UI thread to re-parse
 * that blob, then copies the relevant array into mOrderJays or mPatientJays and redraws. Deleting
 * a patient saves the shortened list to the server, then asks for fresh user info; when that
 * finishes, taskFinished refreshes the patient list. Results from the detail and edit screens
 * refresh the matching list through onActivityResult.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.AutoLoginHandler;
import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Des3Utils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约中心
 * 
 */
@SuppressLint({ "NewApi", "UseSparseArrays", "ClickableViewAccessibility", "InflateParams" })
public class BookCenterActivity extends BaseActivity {

	// Bottom bar for adding a patient; shown only while the patient tab is selected, because the
	// tab adapter toggles its visibility.
	private RelativeLayout mRelativeBottom;
	private PullToRefreshListView mPulltoListview1;
	private PullToRefreshListView mPulltoListview2;

	private ListAdapter1 mListAdapter1;
	private ListAdapter2 mListAdapter2;

	private TabBarView mTabBarView;
	private String[] mTabNames;

	private JSONArray mOrderJays; // 预约记录
	private JSONArray mPatientJays; // 就诊人数组

	// Maps a patient array index to whether its row shows a delete button instead of a modify
	// button; missing keys count as false.
	private HashMap<Integer, Boolean> mDeleteMap = new HashMap<Integer, Boolean>(); // 删除map
	// Patient index whose delete button is currently shown, or -1 when none is.
	private int mCurrentPosition1 = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_center_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(
				R.string.book_center_title));
		mRelativeBottom = (RelativeLayout) findViewById(R.id.book_center_newpatient);
		mRelativeBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Caps the number of patients: with 5 or more saved the toast is shown, while with
				// 4 the new-patient screen opens.
				if (mPatientJays != null && mPatientJays.length() > 0
						&& mPatientJays.length() > 4) {
					Toast.makeText(
							BookCenterActivity.this,
							getResources().getString(
									R.string.patient_choose_full),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(BookCenterActivity.this,
							PatientNewActivity.class);
					intent.putExtra("hosp_code", "");
					// Request code 1 makes onActivityResult refresh the patient list when this
					// screen returns RESULT_OK.
					startActivityForResult(intent, 1);
				}

			}
		});

		mTabNames = getResources().getStringArray(R.array.book_center_tab);
		// The list views must exist before initTabBar, because selecting tab 0 there at once sets
		// an adapter on them and starts a refresh.
		initListView();
		initTabBar();
	}

	private void initTabBar() {
		mTabBarView = (TabBarView) findViewById(R.id.book_center_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			// Besides building the highlighted tab label, this call shows or hides the bottom
			// add-patient bar, so that bar's visibility follows whichever tab is drawn as
			// selected.
			@Override
			public View getSeletedView(int position) {
				TextView mTextview = new TextView(BookCenterActivity.this);
				mTextview.setTextColor(Color.WHITE);
				switch (position) {
				case 0:
					mRelativeBottom.setVisibility(View.GONE);
					if (Utils.getAndroidSDKVersion() < 14) {
						mTextview
								.setBackgroundResource(R.drawable.bg_mygroup_tab_left_1);
					} else {
						mTextview
								.setBackgroundResource(R.drawable.bg_mygroup_tab_left_2);
					}
					break;
				case 1:
					mRelativeBottom.setVisibility(View.VISIBLE);
					if (Utils.getAndroidSDKVersion() < 14) {
						mTextview
								.setBackgroundResource(R.drawable.bg_mygroup_tab_right_1);
					} else {
						mTextview
								.setBackgroundResource(R.drawable.bg_mygroup_tab_right_2);
					}
					break;
				}

				mTextview.setGravity(Gravity.CENTER);
				mTextview.setTextSize(14);
				mTextview.setText(mTabNames[position]);
				return mTextview;
			}

			@Override
			public View getNOSeletedView(int position) {
				View v = ViewGroup.inflate(BookCenterActivity.this,
						R.layout.gov_blog_tab, null);
				v.findViewById(R.id.gov_blog_tab_bar).setBackgroundColor(
						Color.argb(0, 0, 0, 0));
				((TextView) v.findViewById(R.id.gov_blog_tab_textview))
						.setText(mTabNames[position]);
				((TextView) v.findViewById(R.id.gov_blog_tab_textview))
						.setTextColor(Color.argb(255, 57, 130, 207));
				return v;
			}

			// Exactly two tabs; the positions index mTabNames, so the string array needs at least
			// two entries.
			@Override
			public int getCount() {
				return 2;
			}
		});
		mTabBarView
				.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

					@Override
					public void onItemSelected(int position) {
						if (position == 0) {
							mPulltoListview1.setVisibility(View.VISIBLE);
							mPulltoListview2.setVisibility(View.GONE);
							// Each adapter is created and its first refresh started only on the
							// first visit to its tab; later tab switches only swap visibility.
							if (mListAdapter1 == null) {
								mListAdapter1 = new ListAdapter1();
								mPulltoListview1.setAdapter(mListAdapter1);
								mPulltoListview1.startRefresh();
							}
						} else {
							mPulltoListview2.setVisibility(View.VISIBLE);
							mPulltoListview1.setVisibility(View.GONE);
							if (mListAdapter2 == null) {
								mListAdapter2 = new ListAdapter2();
								mPulltoListview2.setAdapter(mListAdapter2);
								mPulltoListview2.startRefresh();
							}
						}
					}
				});
		// Selecting tab 0 at startup creates the orders adapter and triggers the first orders
		// load.
		mTabBarView.selectItem(0);
	}

	private void initListView() {
		mPulltoListview1 = (PullToRefreshListView) findViewById(R.id.book_center_xlistview1);
		mPulltoListview2 = (PullToRefreshListView) findViewById(R.id.book_center_xlistview2);
		mPulltoListview1
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The task does no background work; running it only defers the reload to
						// onPostExecute on the UI thread. On SDK 11 and above it is sent to the
						// thread pool so it does not queue behind other AsyncTasks.
						OrderListTask taskOrder = new OrderListTask();
						if (Utils.getAndroidSDKVersion() >= 11) {
							taskOrder
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							taskOrder.execute();
						}
					}
				});

		mPulltoListview2
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						PatientListTask taskPatient = new PatientListTask();
						if (Utils.getAndroidSDKVersion() >= 11) {
							taskPatient
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							taskPatient.execute();
						}
					}
				});
		// Neither list loads extra pages; each refresh reloads the whole array.
		mPulltoListview1.setRemoreable(false);
		mPulltoListview2.setRemoreable(false);
		mPulltoListview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long id) {
				// The click position is shifted down by one to get the array index, so list
				// position 1 maps to mOrderJays index 0.
				if (mOrderJays == null || mOrderJays.length() == 0) {
					return;
				}
				Intent intent = new Intent(BookCenterActivity.this,
						BookSuccessActivity.class);
				intent.putExtra("tag", "center");
				intent.putExtra("orderNo",
						mOrderJays.optJSONObject(arg2 - 1).optString("orderNo"));
				// Request code 0 makes onActivityResult reload the orders list when the detail
				// screen returns RESULT_OK.
				startActivityForResult(intent, 0);
			}
		});
		mPulltoListview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				if (mPatientJays == null || mPatientJays.length() == 0) {
					return;
				}
				Intent intent = new Intent(BookCenterActivity.this,
						PatientNewActivity.class);
				intent.putExtra("tag", "center");
				// Opens the patient screen in view mode with the clicked patient's card and
				// hospital fields; request code 1 reloads patients on RESULT_OK.
				intent.putExtra("isChange", "unChange");
				intent.putExtra("cardType", mPatientJays.optJSONObject(
						position - 1).optString("cardType"));
				intent.putExtra("card",
						mPatientJays.optJSONObject(position - 1).optString(
								"card"));
				intent.putExtra("patientCode", mPatientJays.optJSONObject(
						position - 1).optString("patientCode"));
				intent.putExtra("hosp_code", mPatientJays.optJSONObject(
						position - 1).optString("hospCode"));

				startActivityForResult(intent, 1);
			}
		});

		// Detects horizontal swipes on patient rows to toggle that row's delete button; startX and
		// finishX hold the touch-down x and y.
		mPulltoListview2.setOnTouchListener(new View.OnTouchListener() {

			float startX = 0;
			float finishX = 0;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					finishX = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float newX = event.getX();
					float newY = event.getY();
					// A vertical drift of 90 px or more counts as scrolling, not a swipe, and is
					// ignored.
					if (Math.abs(newY - finishX) >= 90)
						return false;

					// Both row indices are shifted down by one to match patient array indices, the
					// same shift the click handlers use.
					int oldPosition = ((ListView) arg0).pointToPosition(
							(int) startX, (int) finishX) - 1;
					int newPosition = ((ListView) arg0).pointToPosition(
							(int) newX, (int) newY) - 1;

					// A right swipe of more than 50 px anywhere, or a left swipe of more than 50
					// px that starts and ends on the same row, toggles. Example: down at x=100 and
					// up at x=40 on index 2 gives -60 with equal rows, so it qualifies.
					if (newX - startX > 50
							|| (newX - startX < -50 && oldPosition == newPosition)) {
						// Swiping the row that already shows delete hides it again; any other
						// qualifying swipe shows delete only on the row where the touch began and
						// clears every other flag.
						if (mCurrentPosition1 == newPosition) {
							mDeleteMap.put(mCurrentPosition1, false);
							mCurrentPosition1 = -1;
						} else {
							mCurrentPosition1 = newPosition;
							for (int i = 0; mPatientJays != null && i < mPatientJays.length(); i++) {
								mDeleteMap.put(i, (i == oldPosition));
							}
						}
						mListAdapter2.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				// Returning false lets the list still scroll and deliver item clicks after the
				// swipe check.
				return false;
			}
		});
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		switch (type) {
		// This is the end of the delete chain: fresh user info has arrived, so the progress dialog
		// opened by OnDeleteClick is closed and the patient list reloads from it.
		case TaskOrMethod_UserInfo:
			removeDialogCustom();
			if (mPulltoListview2 != null) {

				if (!mPulltoListview2.isStackFromBottom()) {
					mPulltoListview2.setStackFromBottom(true);
				}
				mPulltoListview2.setStackFromBottom(false);
				mPulltoListview2.startRefresh();
			}
			break;
		// A patient save has finished; user info is requested again so the reload sees the
		// server's updated patientsInfo.
		case TaskOrMethod_UserSaveuserdata:
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserInfo, null, BookCenterActivity.this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 comes from the order detail screen and reloads orders; code 1 comes from the
		// patient screens and reloads patients. Other results are ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			if (mPulltoListview1 != null) {

				// Stack-from-bottom is turned on and then off, so the list is in top-down mode
				// before the refresh starts.
				if (!mPulltoListview1.isStackFromBottom()) {
					mPulltoListview1.setStackFromBottom(true);
				}
				mPulltoListview1.setStackFromBottom(false);
				mPulltoListview1.startRefresh();
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (mPulltoListview2 != null) {

				if (!mPulltoListview2.isStackFromBottom()) {
					mPulltoListview2.setStackFromBottom(true);
				}
				mPulltoListview2.setStackFromBottom(false);
				mPulltoListview2.startRefresh();
			}
		}
	}

	/**
	 * 读取已预约订单、就诊人、交通及车辆绑定信息
	 */
	private void getPatientOrder() {
		JSONObject obj = null;
		obj = DataLoader.getInstance().getUserInfo();
		String nativeStr = null;
		JSONObject nativeObj = null;
		try {
			// When DataLoader has no user info, the copy stored by AutoLoginHandler is parsed and
			// put back into DataLoader for later calls.
			if (obj == null) {
				nativeStr = AutoLoginHandler.getUserInfo(this);
				if (nativeStr != null && nativeStr.length() > 0) {
					nativeObj = new JSONObject(nativeStr);
					if (nativeObj != null) {
						DataLoader.getInstance().setUserInfo(nativeObj);
						obj = nativeObj;
					}
				}
			}
			// Each setter below runs only when its key is present, so a missing key leaves
			// DataLoader's earlier value in place, while a present but empty value stores null.
			if (obj != null && obj.has("userdata")) {
				JSONObject userObj = obj.optJSONObject("userdata");
				if (userObj.has("patientsInfo")) {
					JSONArray array = null;
					String patientValue = userObj.optString("patientsInfo");
					String gsonStr = null;
					if (patientValue != null
							&& !patientValue.equalsIgnoreCase("")) {
						// patientsInfo and ordersInfo hold Base64-encoded JSON array text.
						byte[] b = Base64.decode(patientValue, Base64.DEFAULT);
						gsonStr = new String(b);
						array = new JSONArray(gsonStr);
					}
					DataLoader.getInstance().setPatientJays(array);
				}
				if (userObj.has("ordersInfo")) {
					JSONArray array = null;
					String patientValue = userObj.optString("ordersInfo");
					String gsonStr = null;
					if (patientValue != null
							&& !patientValue.equalsIgnoreCase("")) {
						byte[] b = Base64.decode(patientValue, Base64.DEFAULT);
						gsonStr = new String(b);
						array = new JSONArray(gsonStr);
					}
					DataLoader.getInstance().setOrderJays(array);
				}
				if (userObj.has("trafficInfo")) {
					String trafficValue = userObj.optString("trafficInfo");
					String msgStr = null;
					if (trafficValue != null
							&& !trafficValue.equalsIgnoreCase("")) {
						try {
							// The traffic value is DES3-decoded with a fixed key; if that fails,
							// the stack trace is printed and null is stored.
							msgStr = Des3Utils.decode(trafficValue,
									"PLACEHOLDER_DES3_KEY_24B");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					DataLoader.getInstance().setTrafficArr(msgStr);
				}
				if (userObj.has("vehicleInfo")) {
					String vehicleStr = null;
					String str = userObj.optString("vehicleInfo");
					if (str != null && str.length() > 0) {
						byte[] b = Base64.decode(str, Base64.DEFAULT);
						vehicleStr = new String(b);
					}
					// The vehicle value is only Base64-decoded and is stored as a string, not
					// parsed as JSON.
					DataLoader.getInstance().setVehicleBindingStr(vehicleStr);
				}
			}

		} catch (Exception e) {
		}
	}

	// 预约记录
	class ListAdapter1 extends ContentAdapter {

		/**
		 * Shows booked orders; the count is 0 when the array is null, so getView is never called
		 * without data.
		 */
		@Override
		public int getCount() {
			return mOrderJays == null || mOrderJays.length() == 0 ? 0
					: mOrderJays.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			JSONObject obj = mOrderJays.optJSONObject(position);
			// Row views are reused when Android supplies one, and every text field is rewritten
			// for the new position.
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater.from(
						BookCenterActivity.this).inflate(
						R.layout.book_order_cell, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			// The third line reads doctor (depart-place), built from doctorName, departName and
			// getPlace.
			if (obj != null) {
				((TextView) layout.findViewById(R.id.order_text1))
						.setText(obj.optString("patientName"));
				((TextView) layout.findViewById(R.id.order_text2))
						.setText(obj.optString("scheduleDate")
								+ " "
								+ obj.optString("appointPeriod"));
				((TextView) layout.findViewById(R.id.order_text3))
						.setText(obj.optString("doctorName")
								+ " "
								+ "("
								+ obj.optString("departName")
								+ "-"
								+ obj.optString("getPlace") + ")");
			}
			return layout;
		}
	}

	// 就诊人
	class ListAdapter2 extends ContentAdapter {

		/**
		 * Shows saved patients; the right-hand button of each row is either delete or modify,
		 * based on mDeleteMap.
		 */
		@Override
		public int getCount() {
			return mPatientJays == null || mPatientJays.length() == 0 ? 0
					: mPatientJays.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			JSONObject obj = mPatientJays.optJSONObject(position);
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater.from(
						BookCenterActivity.this).inflate(
						R.layout.order_patient_cell, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			// Layout params are reset on each call because the row was inflated without a parent.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			if (obj != null) {
				((TextView) layout.findViewById(R.id.patient_cell_left))
						.setText(String.format(
								getResources().getString(
										R.string.patient_choose_name),
								obj.optString("name")));
				((TextView) layout.findViewById(R.id.patient_cell_phone))
						.setText(String.format(
								getResources().getString(
										R.string.patient_choose_phone),
								obj.optString("phone")));
				// A fresh listener bound to this position is attached on every bind, so a reused
				// row acts on the patient it now shows.
				if (mDeleteMap != null && mDeleteMap.containsKey(position)
						&& mDeleteMap.get(position)) {
					((TextView) layout.findViewById(R.id.patient_cell_right))
							.setText(getResources().getString(
									R.string.my_enshrine_delete));
					layout.findViewById(R.id.patient_cell_right)
							.setBackgroundResource(R.drawable.delete_bg);
					layout.findViewById(R.id.patient_cell_right)
							.setOnClickListener(new OnDeleteClick(position));
				} else {
					((TextView) layout.findViewById(R.id.patient_cell_right))
							.setText(getResources().getString(
									R.string.patient_choose_modify));
					layout.findViewById(R.id.patient_cell_right)
							.setBackgroundResource(
									R.drawable.patient_cell_right_select);
					layout.findViewById(R.id.patient_cell_right)
							.setOnClickListener(new OnRightItemClick(position));
				}
			}
			return layout;
		}
	}

	/** 就诊人删除 */
	class OnDeleteClick implements View.OnClickListener {
		/**
		 * Patient array index to remove.
		 */
		int position;

		public OnDeleteClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Builds the list without the chosen index; for example, deleting index 1 from three
			// patients keeps indices 0 and 2.
			JSONArray newArrays = new JSONArray();
			for (int i = 0; i < mPatientJays.length(); i++) {
				if (i != position) {
					newArrays.put(mPatientJays.optJSONObject(i));
				}
			}
			// When no patients remain, an empty string is sent, which getPatientOrder later stores
			// as a null array.
			String newStr = "";
			if (newArrays != null && newArrays.length() != 0) {
				newStr = newArrays.toString();
			}
			// The dialog stays up until taskFinished gets the follow-up user-info result.
			showDialogCustom();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("datakey", "patientsInfo");
			params.put("dataval",
					Base64.encodeToString(newStr.getBytes(), Base64.DEFAULT));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserSaveuserdata, params,
					BookCenterActivity.this);
		}

	}

	/** 就诊人修改 */
	class OnRightItemClick implements View.OnClickListener {
		/**
		 * Patient array index to edit.
		 */
		int position;

		public OnRightItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BookCenterActivity.this,
					PatientNewActivity.class);
			// Opens the patient screen in edit mode, unlike the row click, which passes unChange;
			// request code 1 reloads patients on RESULT_OK.
			intent.putExtra("isChange", "change");
			intent.putExtra("cardType", mPatientJays.optJSONObject(position)
					.optString("cardType"));
			intent.putExtra("card",
					mPatientJays.optJSONObject(position).optString("card"));
			intent.putExtra("patientCode",
					mPatientJays.optJSONObject(position).optString(
							"patientCode"));
			intent.putExtra("hosp_code", mPatientJays.optJSONObject(position)
					.optString("hospCode"));

			startActivityForResult(intent, 1);
		}
	}

	// Reloads the orders list; the background step is empty, and all work happens in
	// onPostExecute.
	class OrderListTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The blob is re-parsed before reading, so the orders reflect the latest user info
			// held in DataLoader.
			getPatientOrder();
			mOrderJays = DataLoader.getInstance().getOrderJays();
			// The orders adapter must already exist here; the tab listener creates it before the
			// first refresh starts.
			mPulltoListview1.complete();
			mListAdapter1.notifyDataSetChanged();
		}
	}

	// Reloads the patient list the same way and resets its delete flags.
	class PatientListTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			getPatientOrder();
			mPatientJays = DataLoader.getInstance().getPatientJays();
			// Every current index is set back to false, so no row shows a delete button after a
			// reload; higher keys from a longer earlier list are left in the map.
			if (mPatientJays != null && mPatientJays.length() != 0) {
				for (int i = 0; i < mPatientJays.length(); i++) {
					mDeleteMap.put(i, false);
				}
			}
			mPulltoListview2.complete();
			mListAdapter2.notifyDataSetChanged();
		}
	}

}
