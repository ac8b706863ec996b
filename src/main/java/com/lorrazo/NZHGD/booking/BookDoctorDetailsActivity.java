/*
 * Shows one doctor's bookable slots for the next seven days as a four-row, eight-column grid and
 * passes a chosen slot to BookDoctorPoPup. onCreate fills the header from the intent extras,
 * builds the seven date strings and asks DataLoader for that week's schedule. taskFinished places
 * each returned entry at a grid cell in mFinalMap and refreshes the adapter, which draws free
 * counts over the labelled grid. Tapping a cell with free places stores its day column in
 * mPosition and requests that day's detail, and the detail result opens the popup for the date at
 * mPosition. The title-bar right button leads to login, to a user-info reload, or straight to the
 * booking center.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.StaticGridView;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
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

/**
 * Lint warnings are silenced for the SimpleDateFormat instances built without a locale and for the
 * HashMap keyed by Integer cell index.
 */
@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
public class BookDoctorDetailsActivity extends BaseActivity {
	private StaticGridView mStaticGridView;
	private GridViewAdapter mGridViewAdapter;
	private HashMap<String, Object> mDoctorMap;
	private ArrayList<HashMap<String, Object>> mArrayMap;
	// Shared date pattern: every string in mDateArray, every date sent to DataLoader and every
	// comparison with schedule_Date uses it.
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private int screen_width;
	// Seven dates where index i is today plus i days; the index is a slot's column, so cells 9, 17
	// and 25 all refer to index 0.
	private ArrayList<String> mDateArray;
	// Last schedule list from the SourceWs task; its first entry supplies returnMsg when no
	// arraymap extra was passed.
	private ArrayList<HashMap<String, Object>> mResultArray;
	// Grid cell index -> schedule entry shown in that cell
	private HashMap<Integer, HashMap<String, Object>> mFinalMap;
	// Day column (0 to 6) of the last tapped slot; set before the detail request and read again
	// when that request's result arrives, to pick the popup's date.
	private int mPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
		mDateArray = new ArrayList<String>();
		// Calendar is lenient by default, so a day past the month's end rolls into the next month,
		// e.g. day 30 plus 3 in a 31-day month gives day 2 of the next.
		for (int i = 0; i < 7; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) + i);
			mDateArray.add(this.format.format(calendar.getTime()));
		}
		setContentView(R.layout.book_doctor_details_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(getResources().getString(R.string.book_title3));
		mViewRight.setVisibility(View.VISIBLE);
		// Doctor record and schedule list as BookDoctorListcell puts them into the intent;
		// arraymap may be absent, which the click handler allows for.
		mDoctorMap = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		mArrayMap = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("arraymap");
		if (mDoctorMap != null && mDoctorMap.size() != 0) {
			TextView top = (TextView) findViewById(R.id.book_doctorlist_listcell_top);
			top.setText(getIntent().getStringExtra("hosp") + "-" + getIntent().getStringExtra("depart"));
			ImageLoader.getInstance().displayImage((String) mDoctorMap.get("doctor_photo"),
					(ImageView) findViewById(R.id.book_doctorlist_listcell_img), ImageLoaderConfigs.displayImageOptionsDoctorbg);
			((TextView) findViewById(R.id.book_doctorlist_listcell_text1)).setText((String) mDoctorMap.get("doctor_name"));
			((TextView) findViewById(R.id.book_doctorlist_listcell_text2)).setText(getResources().getString(R.string.book_doctor_duty) + (String) mDoctorMap.get("title"));
			((TextView) findViewById(R.id.book_doctorlist_listcell_text3)).setText(getResources().getString(R.string.book_doctor_adept) + (String) mDoctorMap.get("specialty"));
		}
		initViews();
		showDialogCustom();
		// The requested range runs from today to today plus six, the same seven days held in
		// mDateArray.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) + 6);
		String nextData = format.format(calendar.getTime());
		DataLoader.getInstance().getSourceWs(this,
				(String) mDoctorMap.get("depart_code"),
				(String) mDoctorMap.get("doctor_code"),
				format.format(new Date()), nextData);
		mViewRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a token, reloadUserInfo decides whether user info is fetched first, in
				// which case BookCenterActivity starts only when the TaskOrMethod_UserInfo result
				// arrives, or whether the booking center opens at once.
				if (UserMsgControl.getInstance().hasToken(BookDoctorDetailsActivity.this)) {
					if (UserMsgControl.getInstance().reloadUserInfo(BookDoctorDetailsActivity.this)) {
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, 
								BookDoctorDetailsActivity.this);
					}else {
						Intent intent = new Intent(BookDoctorDetailsActivity.this, BookCenterActivity.class);
						BookDoctorDetailsActivity.this.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(BookDoctorDetailsActivity.this, LoginActivity.class);
					BookDoctorDetailsActivity.this.startActivity(intent);
					BookDoctorDetailsActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	private void initViews() {
		mStaticGridView = (StaticGridView) findViewById(R.id.book_doctor_details_gridView);
		if (mGridViewAdapter == null) {
			mGridViewAdapter = new GridViewAdapter();
			mStaticGridView.setAdapter(mGridViewAdapter);
		} else {
			mGridViewAdapter.notifyDataSetChanged();
		}
		mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only cells present in mFinalMap whose free_Num is not "0" react, so header
				// cells, period labels and full slots do nothing.
				if (mFinalMap != null && mFinalMap.containsKey(position)
						&& !((String) mFinalMap.get(position).get("free_Num")).equalsIgnoreCase("0")) {
					String amPam = "";
					// Cell index to day column: cells 9 to 15 are morning, 17 to 23 afternoon, and
					// the remaining keys of mFinalMap, 25 to 31, the third period; e.g. cell 19
					// gives mPosition 2, today plus two days, with the pm label.
					if (position > 8 && position < 16) {
						mPosition = position - 9;
						amPam = getResources().getString(R.string.book_doctor_details_am);
					} else if (position > 16 && position < 24) {
						mPosition = position - 17;
						amPam = getResources().getString(R.string.book_doctor_details_pm);
					} else {
						mPosition = position - 25;
						amPam = getResources().getString(R.string.book_doctor_details_mm);
					}
					String msg = "";
					// returnMsg comes from the arraymap entry with the same date and period, and
					// stays empty if none matches; only when arraymap is missing or empty does the
					// first SourceWs entry supply it.
					if (mArrayMap != null && mArrayMap.size() != 0) {
						for (int i = 0; i < mArrayMap.size(); i++) {
							HashMap<String, Object> map = mArrayMap.get(i);
							if (map != null && map.size() != 0
									&& ((String) map.get("schedule_Date")).equalsIgnoreCase(mDateArray.get(mPosition))
										&& ((String) map.get("am_Pm")).equalsIgnoreCase(amPam)) {
								msg = (String) map.get("returnMsg");
								break;
							}
						}
					} else {
						if (mResultArray != null && mResultArray.size() != 0) {
							HashMap<String, Object> map = mResultArray.get(0);
							if (map != null && map.size() != 0) {
								msg = (String) map.get("returnMsg");
							}
						}
					}
					showDialogCustom();
					// The detail request carries the doctor code, the slot's date and that
					// message; its result comes back through taskFinished.
					DataLoader.getInstance().getSourceDs(BookDoctorDetailsActivity.this,
							(String) mDoctorMap.get("doctor_code"),
							mDateArray.get(mPosition), msg);
				}
			}
		});
	}
	@Override
	public void taskFinished(TaskType type, Object obj) {
		// Each branch closes the progress dialog opened before its request, and an Error result is
		// only shown as a toast.
		super.taskFinished(type, obj);
		if (type == TaskType.TaskOrMethod_BookHelper_SourceWs) {
			removeDialogCustom();
			if (obj != null) {
				if (obj instanceof Error) {
					Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					mResultArray = (ArrayList<HashMap<String,Object>>) obj;
					// An empty schedule list leaves mFinalMap as it was.
					if (mResultArray != null && mResultArray.size() != 0) {
						mFinalMap = new HashMap<Integer, HashMap<String,Object>>();
						for (int i = 0; i < mResultArray.size(); i++) {
							HashMap<String, Object> map = mResultArray.get(i);
							// Each entry goes to its date column plus 9, 17 or 25 by period, e.g.
							// the pm entry for mDateArray index 3 lands at 20. Position 0 is the
							// blank corner cell, so it marks entries whose date is outside the
							// week or whose am_Pm matches no label, and these are dropped; a later
							// entry for the same cell replaces an earlier one.
							int position = 0;
							for (int j = 0; j < mDateArray.size(); j++) {
								if (mDateArray.get(j).equalsIgnoreCase((String) map.get("schedule_Date"))) {
									if (((String) map.get("am_Pm")).equalsIgnoreCase(
											getResources().getString(R.string.book_doctor_details_am))) {
										position = j + 9;
									} else if (((String) map.get("am_Pm")).equalsIgnoreCase(
											getResources().getString(R.string.book_doctor_details_pm))) {
										position =  j + 17;
									} else if (((String) map.get("am_Pm")).equalsIgnoreCase(
											getResources().getString(R.string.book_doctor_details_mm))) {
										position = j + 25;
									}
									break;
								} 
							}
							if (position != 0) {
								mFinalMap.put(position, map);
							}
						}
					}
					mGridViewAdapter.notifyDataSetChanged();
				}
			}
		} else if (type == TaskType.TaskOrMethod_BookHelper_SourceDs) {
			removeDialogCustom();
			if (obj != null) {
				if (obj instanceof Error) {
					Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<HashMap<String, Object>> docterDsResult = (ArrayList<HashMap<String,Object>>) obj;
					// The popup gets the detail list, the doctor record, hospital and department
					// names, the date of column mPosition and hosp_code; an empty list opens
					// nothing.
					if (docterDsResult != null && docterDsResult.size() != 0) {
						BookDoctorPoPup popup = new BookDoctorPoPup(this);
						popup.showPopup(mainLayout, docterDsResult, mDoctorMap,
								getIntent().getStringExtra("hosp"), getIntent().getStringExtra("depart"), 
								mDateArray.get(mPosition), getIntent().getStringExtra("hosp_code"));
					}
				}
				
			}
		} else if (type == TaskType.TaskOrMethod_UserInfo) {
			removeDialogCustom();
			// Only a JSONObject result is stored as user info before the booking center opens; any
			// other result just closes the dialog.
			if (obj != null && !(obj instanceof Error) && obj instanceof JSONObject) {
				DataLoader.getInstance().setUserInfo((JSONObject) obj);
				Intent intent = new Intent(BookDoctorDetailsActivity.this, BookCenterActivity.class);
				startActivity(intent);
			}
		}
	}
	@Override
	public void onDestroy() {
		// Pairs with addActivity in onCreate so the application's activity list drops this
		// instance.
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivity(this);
	}
	// Fixed grid of 32 cells in rows of eight: row 0 is an empty corner plus seven day headers,
	// and rows 1 to 3 each begin with a period label at 8, 16 and 24 followed by seven slot cells.
	class GridViewAdapter extends ContentAdapter {
		@Override
		public int getCount() {
			return 32;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call without reusing convertView; each cell is a
			// square of screen width minus 20 dp, divided by 8, e.g. a 1080 px screen with a 60 px
			// margin gives 127 px cells.
			TextView textView = new TextView(BookDoctorDetailsActivity.this);
			textView.setLayoutParams(new AbsListView.LayoutParams((screen_width - Utils.dipToPixels(BookDoctorDetailsActivity.this, 20)) / 8, (screen_width - Utils.dipToPixels(BookDoctorDetailsActivity.this, 20)) / 8));
			textView.setGravity(Gravity.CENTER);
			// Header cell n shows the day of month over the weekday name for today plus n minus 1
			// days, e.g. cell 3 shows today plus two.
			if (position > 0 && position < 8) {
				SimpleDateFormat format2 = new SimpleDateFormat("dd");
				SimpleDateFormat format3 = new SimpleDateFormat("EE");
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DATE) + (position - 1));
				String text = format2.format(calendar.getTime());
				String nextdata = format3.format(calendar.getTime());
				textView.setText(text + '\n' + nextdata);
				textView.setTextColor(Color.BLACK);
			} else if (position == 8) {
				textView.setText(getResources().getString(R.string.book_doctor_details_am));
				textView.setTextColor(Color.BLACK);
			} else if (position == 16) {
				textView.setText(getResources().getString(R.string.book_doctor_details_pm));
				textView.setTextColor(Color.BLACK);
			} else if (position == 24) {
				textView.setText(getResources().getString(R.string.book_doctor_details_mm));
				textView.setTextColor(Color.BLACK);
			}
			textView.setTextSize(12);
			textView.setBackgroundResource(R.drawable.book_doctor_details_bg_n);
			// A schedule entry overrides the text and style set above with its free_Num, using the
			// bg_0 background when that is "0" and bg_p otherwise.
			if (mFinalMap != null && mFinalMap.containsKey(position)) {
				String text = (String) mFinalMap.get(position).get("free_Num");
				textView.setText(text);
				textView.setTextSize(13);
				textView.setTextColor(Color.WHITE);
				if(text.equalsIgnoreCase("0")){
					textView.setBackgroundResource(R.drawable.book_doctor_details_bg_0);
				}else{
					textView.setBackgroundResource(R.drawable.book_doctor_details_bg_p);
				}
			}
			return textView;
		}
		
	}
}
