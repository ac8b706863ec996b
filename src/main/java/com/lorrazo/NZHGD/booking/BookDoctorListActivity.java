/*
 * Shows a hospital department's doctors with their schedules for the coming week, and lets the
 * user open a doctor's time slots and reach the booking center. Selecting the first tab at startup
 * requests the doctor list. Its result triggers a schedule request for today through six days
 * ahead, which is grouped by doctor code and used to build a second list holding only doctors with
 * free slots. The two tabs switch the adapter between that filtered list and the full list.
 * Tapping a schedule cell requests that day's slot details, which open in a popup.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class BookDoctorListActivity extends BaseActivity {

	private TabBarView mTabBarView;
	private String[] mTabName;
	private String mHospName, mDepartName, mDepartCode;
	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * mDoctorsResult is the list the adapter reads. It is only ever pointed at mDoctorsResultAll
	 * (every returned doctor) or mDoctorsResultOrder (doctors with at least one free slot), never
	 * copied.
	 */
	private ArrayList<HashMap<String, Object>> mDoctorsResult, mDoctorsResultAll,mDoctorsResultOrder,
			mSourceResult;
	/**
	 * Schedule entries from the SourceWs result, grouped by doctor code. Each cell gets its
	 * doctor's list, and the slot popup looks a date up in it.
	 */
	private HashMap<String, ArrayList<HashMap<String, Object>>> mSourceWsMap;
	private ArrayList<HashMap<String, Object>> mDocterDsResult;
	public OnGridItemListener mOnGridItemListener;
	/**
	 * Formats the start and end dates sent with the schedule request.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * mPosition and mMapInfo are saved when a grid cell is tapped and read back when the SourceDs
	 * result arrives.
	 */
	private int mPosition = 0;
	private HashMap<String, Object> mMapInfo;
	/**
	 * Doctor codes from the doctor list joined with ";", for example "D01;D02;D03". They are split
	 * again to group schedule entries.
	 */
	private String  mDoctorCodeArray;
	/**
	 * False until the first tab selection, which loads data instead of switching lists.
	 */
	private boolean mTab1 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		setContentView(R.layout.book_doctorlist_activity);

		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);
		
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mViewRight.setVisibility(View.VISIBLE);

		mTabName = getResources().getStringArray(R.array.tab_doctor);

		mHospName = getIntent().getStringExtra("hosp_name");
		mDepartName = getIntent().getStringExtra("depart_name");
		mTextViewTitle.setText(mDepartName);
		mDepartCode = getIntent().getStringExtra("depart_code");

		// The listener must exist before cells are bound. The adapter must exist before results
		// arrive. The dialog is shown before initTabBar, because selectItem(0) there starts the
		// first load.
		setOnGridItemListener();
		initListView();
		showDialogCustom();
		initTabBar();

		mViewRight.setOnClickListener(new View.OnClickListener() {// 我的预约

					@Override
					public void onClick(View v) {
						// With a token, the user goes to the booking center, possibly after a
						// user-info fetch. Without one, the user goes to login first.
						if (UserMsgControl.getInstance().hasToken(
								BookDoctorListActivity.this)) {

							
							// When reloadUserInfo returns true, the booking center opens only
							// after the UserInfo task succeeds in taskFinished.
							if (UserMsgControl
									.getInstance()
									.reloadUserInfo(
											BookDoctorListActivity.this)) {
								showDialogCustom();
								DataLoader
										.getInstance()
										.startTaskForResult(
												TaskType.TaskOrMethod_UserInfo,
												null,
												BookDoctorListActivity.this);
							} else {
								Intent intent = new Intent(
										BookDoctorListActivity.this,
										BookCenterActivity.class);
								startActivity(intent);
							}

						} else {
							Intent intent = new Intent(
									BookDoctorListActivity.this,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_bottom_in,
									R.anim.push_bottom_out);
						}
						
					}
				});
	}

	public void setOnGridItemListener() {
		mOnGridItemListener = new OnGridItemListener() {

			@Override
			public void onGrid(int position, HashMap<String, Object> map,
					HashMap<String, Object> mapInfo) {

				// 可以预约
				showDialogCustom();
				// Kept for the SourceDs result: position indexes this doctor's grouped schedule
				// list in mSourceWsMap.
				mPosition = position;
				mMapInfo = mapInfo;
				DataLoader.getInstance().getSourceDs(
						BookDoctorListActivity.this, (String) map.get("doctor_code"),
						(String) map.get("schedule_Date"),
						(String) map.get("returnMsg"));
			}
		};
	}

	/**
	 * Builds the two-tab bar. getCount is fixed at 2 and mTabName supplies each label, so the
	 * string array needs at least two entries.
	 */
	private void initTabBar() {
		mTabBarView = (TabBarView) findViewById(R.id.book_doctorlist_tabbar);

		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int position) {
				View v = ViewGroup.inflate(BookDoctorListActivity.this,
						R.layout.book_doctorlist_tabcell, null);
				TextView textView = (TextView) v
						.findViewById(R.id.textview_tab);
				v.findViewById(R.id.view_tab).setVisibility(View.VISIBLE);
				textView.setText(mTabName[position]);
				// The separator line is shown only on the first tab's cell, whether or not it is
				// selected.
				if (position == 0) {
					v.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.view_line).setVisibility(View.GONE);
				}
				return v;
			}

			@Override
			public View getNOSeletedView(int position) {
				View v = ViewGroup.inflate(BookDoctorListActivity.this,
						R.layout.book_doctorlist_tabcell, null);
				TextView textView = (TextView) v
						.findViewById(R.id.textview_tab);
				v.findViewById(R.id.view_tab).setVisibility(View.GONE);
				textView.setText(mTabName[position]);
				if (position == 0) {
					v.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.view_line).setVisibility(View.GONE);
				}
				return v;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		mTabBarView
				.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

					@Override
					public void onItemSelected(int position) {

						// The first call comes from selectItem(0) below and only starts the doctor
						// request. The lists are filled and shown later in taskFinished.
						if (!mTab1) {
							mTab1 = true;
							DataLoader.getInstance().getDoctors(
									BookDoctorListActivity.this, mDepartCode);
						} else {
							// Tab 1 shows every doctor. Any other position, meaning tab 0, shows
							// only doctors with free slots. Either way, the empty view replaces
							// the list when the chosen list is null or empty.
							if (position==1) {
								mDoctorsResult = mDoctorsResultAll;
								if (mDoctorsResultAll != null && mDoctorsResultAll.size()>0) {
									mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.GONE);
									mainLayout.findViewById(R.id.book_doctorlist_listview).setVisibility(View.VISIBLE);
								}else{
									mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.VISIBLE);
									mainLayout.findViewById(R.id.book_doctorlist_listview).setVisibility(View.GONE);
								}
							}else{
								mDoctorsResult = mDoctorsResultOrder;
								if (mDoctorsResultOrder != null && mDoctorsResultOrder.size()>0) {
									mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.GONE);
									mainLayout.findViewById(R.id.book_doctorlist_listview).setVisibility(View.VISIBLE);
								}else{
									mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.VISIBLE);
									mainLayout.findViewById(R.id.book_doctorlist_listview).setVisibility(View.GONE);
								}
							}
							
							mListViewAdapter.notifyDataSetChanged();
						}
					}
				});

		// Triggers the listener above, which starts the initial data load.
		mTabBarView.selectItem(0);
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.book_doctorlist_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// initListView runs once from onCreate, so the adapter is normally created here.
		if (null == mListViewAdapter) {
			mListViewAdapter = new ListViewAdapter();
			mListView.setAdapter(mListViewAdapter);
		} else {
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	class ListViewAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// Returns 0 while no list has been chosen yet or the chosen list is empty.
			return mDoctorsResult == null || mDoctorsResult.size() == 0 ? 0
					: mDoctorsResult.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = mDoctorsResult.get(position);
			ArrayList<HashMap<String, Object>> array = null;
			// The array stays null for doctors without a code or without grouped schedule entries,
			// and the cell is bound with null.
			if (map.containsKey("doctor_code")
					&& mSourceWsMap != null
					&& mSourceWsMap.size() != 0
					&& mSourceWsMap.containsKey(map.get("doctor_code"))) {
				array = mSourceWsMap.get(map.get("doctor_code"));
			}

			BookDoctorListcell cell;
			if (null == convertView) {
				cell = new BookDoctorListcell(BookDoctorListActivity.this);
			} else {
				cell = (BookDoctorListcell) convertView;
			}
			// The hospital code comes from the intent extra "hosp_code" on every bind.
			cell.setData(array, map, mHospName, mDepartName, mOnGridItemListener,getIntent().getStringExtra("hosp_code"));
			return cell;
		}

	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		switch (type) {
		// Doctor list arrived. The codes are joined, and one schedule request is made for the
		// whole department over a seven-day range.
		case TaskOrMethod_BookDoctors:
			if (null != result) {
				ArrayList<HashMap<String, Object>> array = (ArrayList<HashMap<String, Object>>) result;
				mDoctorsResultAll = array;
				String temp = "";
				
				if (mDoctorsResultAll != null && mDoctorsResultAll.size()!=0) {
					for (int j = 0; j < mDoctorsResultAll.size(); j++) {
						HashMap<String, Object> hashMap = mDoctorsResultAll.get(j);
							// Null or empty entries are skipped. If the last entry is skipped,
							// temp ends with ";", which split later drops.
							if (hashMap!=null && hashMap.size()!=0) {
								if (j == mDoctorsResultAll.size()-1) {
									temp = temp + (String)hashMap.get("doctor_code");
								}else{
									temp = temp + (String)hashMap.get("doctor_code") + ";";
								}
								
						}
					}
				}
				
				mDoctorCodeArray = temp;
				// The end date is today plus six days. Calendar is lenient by default, so on the
				// 28th of a 30-day month, 28 + 6 = 34 rolls over to the 4th of the next month.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH,
						calendar.get(Calendar.DAY_OF_MONTH) + 7 - 1);
				String endDate = format.format(calendar.getTime());
				DataLoader.getInstance().getSourceWs(BookDoctorListActivity.this, mDepartCode, "", format.format(new Date()), endDate);
			}else{
				// No doctor list means no schedule request is made, so the dialog is closed here
				// and the empty view is shown.
				removeDialogCustom();
				mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.VISIBLE);
				mainLayout.findViewById(R.id.book_doctorlist_listview).setVisibility(View.GONE);
			}
			break;
		case TaskOrMethod_BookHelper_SourceWs:
			removeDialogCustom();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(BookDoctorListActivity.this,
							((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}else{
					mSourceResult = (ArrayList<HashMap<String, Object>>) result;
					if (mSourceResult!=null && mSourceResult.size()!=0) {
						// The map is rebuilt only when entries came back. Every code gets a list,
						// possibly empty, holding entries whose doctor_code matches ignoring case.
						mSourceWsMap = new HashMap<String, ArrayList<HashMap<String,Object>>>();
						if (mDoctorCodeArray != null && !mDoctorCodeArray.equalsIgnoreCase("")) {
							String[] doctorLisr = mDoctorCodeArray.split(";");
							for (String doctor_code : doctorLisr) {
								ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String,Object>>();
								for (int i = 0; i < mSourceResult.size(); i++) {
									HashMap<String, Object> map = mSourceResult.get(i);
									
									if (((String) map.get("doctor_code")).equalsIgnoreCase(doctor_code)) {
										array.add(map);
									}
								}
								
								mSourceWsMap.put(doctor_code, array);
							}
						}
					}
					// A doctor joins the filtered list when any of its schedule entries has
					// free_Num other than "0". The inner loop breaks at the first one, and j only
					// acts as a found flag.
					mDoctorsResultOrder = new ArrayList<HashMap<String,Object>>();
					if (mDoctorsResultAll!=null && mDoctorsResultAll.size()>0) {
						for (int i = 0; i < mDoctorsResultAll.size(); i++) {
							HashMap<String, Object> hashMap = mDoctorsResultAll.get(i);
							if (hashMap.containsKey("doctor_code") && mSourceWsMap!=null && mSourceWsMap.size()!=0 && mSourceWsMap.containsKey(hashMap.get("doctor_code"))) {
									ArrayList<HashMap<String, Object>> array = mSourceWsMap.get(hashMap.get("doctor_code"));
									int j = 0;
									if (array!=null && array.size()>0) {
										for (int j2 = 0; j2 < array.size(); j2++) {
											HashMap<String, Object> map =  array.get(j2);
											if (map!=null && map.size()>0 && !map.get("free_Num").equals("0")) {
												j++;
												break;
											}
										}
										
										if (j!=0) {
											mDoctorsResultOrder.add(hashMap);
										}
									}
									
							}
						}
					}
					// The filtered list becomes the shown list, matching tab 0, which is the tab
					// selected at startup.
					if (mDoctorsResultOrder==null || mDoctorsResultOrder.size()<=0) {
						mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.VISIBLE);
						mainLayout.findViewById(R.id.book_doctorlist_listview).setVisibility(View.GONE);
					}
					mDoctorsResult = mDoctorsResultOrder;
					mListViewAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		case TaskOrMethod_BookHelper_SourceDs:
			removeDialogCustom();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(BookDoctorListActivity.this,
							((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					mDocterDsResult = (ArrayList<HashMap<String, Object>>) result;
					BookDoctorPoPup popup = new BookDoctorPoPup(
							BookDoctorListActivity.this);
					// The schedule date is taken from the tapped doctor's grouped list at the
					// saved position, so that list must still be the one the cell was bound with.
					popup.showPopup(mainLayout, mDocterDsResult, mMapInfo,
							mHospName, mDepartName, (String)mSourceWsMap.get(mMapInfo.get("doctor_code")).get(mPosition).get("schedule_Date"),getIntent().getStringExtra("hosp_code"));
				}
			}
			break;
		case TaskOrMethod_UserInfo:
			removeDialogCustom();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT)
							.show();
				} else if (result instanceof JSONObject) {
					// The fetched user info is stored before the booking center is opened.
					DataLoader.getInstance().setUserInfo((JSONObject) result);
					Intent intent = new Intent(BookDoctorListActivity.this,
							BookCenterActivity.class);
					startActivity(intent);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Called by cells when a bookable schedule cell is tapped. It passes the position in the
	 * doctor's schedule list, that entry's map, and the doctor's map.
	 */
	public interface OnGridItemListener {
		public void onGrid(int position, HashMap<String, Object> map,
				HashMap<String, Object> mapInfo);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication) getApplication()).removeActivity(this);
	}
}
