/*
 * Shows one hospital's departments in a list sorted by pinyin initial, with a letter side bar for
 * jumping, and opens the doctor list for a tapped department. onCreate shows a progress dialog and
 * asks DataLoader for the departments of the intent's "hosp_code". Then taskFinished receives the
 * result, keeps the raw maps in mDepartsMap, and builds the sorted SortModel list and adapter. A
 * tap maps the shown name back to its code through mDepartsMap. The title-bar right button routes
 * to login, the booking center, or a user-info request, depending on the token state.
 */
package com.lorrazo.NZHGD.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DepartmentsActivity extends BaseActivity {

	private CharacterParser mCharacterParser;
	private PinyinComparator mPinyinComparator;

	private SideBar mSideBar;
	private TextView mDialogView;
	/**
	 * Sorted rows backing mSortAdapter; built only after the departments result arrives.
	 */
	private List<SortModel> mSourceDateList;
	private ArrayList<String> mNameArrray;

	private SortAdapter mSortAdapter;
	private ListView mSortListView;
	/**
	 * Raw department records keyed by "depart_name" and "depart_code"; filled in taskFinished and
	 * searched by getDepartCode.
	 */
	private ArrayList<HashMap<String, Object>> mDepartsMap;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		setContentView(R.layout.book_departments_activity);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mViewRight.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getIntent().getStringExtra("hosp_name"));
		showDialogCustom();
		// The departments request is issued before initViews, and its result handler uses
		// mSortListView and mPinyinComparator, which initViews sets.
		DataLoader.getInstance().getDeparts(DepartmentsActivity.this, this.getIntent().getStringExtra("hosp_code"));
		initViews();
	}

	private void initViews() {
		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();
		mSideBar = (SideBar) this.findViewById(R.id.sidrbar);
		mDialogView = (TextView) this.findViewById(R.id.dialog);
		mSideBar.setTextView(mDialogView);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Until the departments result arrives there is no adapter, so touches on the side
				// bar are ignored.
				if (mSortAdapter == null) {
					return;
				}
				// -1 means no row starts with that letter, and the list is then left where it is.
				int position = mSortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortListView.setSelection(position);
				}

			}
		});

		mSortListView = (ListView) this.findViewById(R.id.country_lvcountry);
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the name is held by the row, so the code is found again by name from
				// mDepartsMap.
				String depart_name = ((SortModel) mSortAdapter.getItem(position)).getName();
				String depart_code = getDepartCode(depart_name);
				Intent intent = new Intent(DepartmentsActivity.this, BookDoctorListActivity.class);
				intent.putExtra("hosp_code", DepartmentsActivity.this.getIntent().getStringExtra("hosp_code"));
				intent.putExtra("depart_code", depart_code);
				intent.putExtra("depart_name", depart_name);
				intent.putExtra("hosp_name", DepartmentsActivity.this.getIntent().getStringExtra("hosp_name"));
				DepartmentsActivity.this.startActivity(intent);
			}
		});
		
		mViewRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no token the user goes to login. With a token, a true reloadUserInfo
				// triggers a user-info request whose result is handled in taskFinished. Otherwise
				// the booking center opens directly.
				if (UserMsgControl.getInstance().hasToken(DepartmentsActivity.this)) {
					if (UserMsgControl.getInstance().reloadUserInfo(DepartmentsActivity.this)) {
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_UserInfo, null, DepartmentsActivity.this);
					}
					else {
						Intent intent = new Intent(DepartmentsActivity.this, BookCenterActivity.class);
						startActivity(intent);
					}
				}
				else{
					Intent intent = new Intent(DepartmentsActivity.this, LoginActivity.class);
					startActivity(intent);
					DepartmentsActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
		
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(ArrayList<String> date) {
		// Empty or null input yields an empty list rather than null.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		if (date == null || date.size() == 0) {
			return mSortList;
		}

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i));
			// 汉字转换成拼音
			String pinyin = mCharacterParser.getSelling(date.get(i));
			// Only the first pinyin character is kept as the section key, so a name whose pinyin
			// starts with "n" gets "N".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				// Names whose first character is not a Latin letter after conversion, such as a
				// leading digit, are grouped under "#".
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
	/**
	 * Linear scan that returns the code of the first record whose name matches case-insensitively.
	 * It returns null for a null or empty name, or when no records are loaded or none match.
	 */
	private String getDepartCode(String name){
		if (name != null && !name.equalsIgnoreCase("") 
				&& mDepartsMap != null 
				&& mDepartsMap.size() != 0) {
			for (int i = 0; i < mDepartsMap.size(); i++) {
				HashMap<String, Object> departMap = mDepartsMap.get(i);
				if (departMap != null && departMap.size() != 0) {
					String depart_name = (String) departMap.get("depart_name");
					if (depart_name.equalsIgnoreCase(name)) {
						return (String) departMap.get("depart_code");
					}
				}
			}
		}		
		return null;
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result) {
		super.taskFinished(taskType, result);
		// The dialog is removed for every task type before the result is inspected.
		removeDialogCustom();
		switch (taskType) {
		case TaskOrMethod_UserInfo:
			if (result != null) {
				// An Error result is shown as a toast, and the user stays on this screen.
				if (result instanceof Error) {
					Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				if (result instanceof JSONObject) {
					// The fetched user info is stored before the booking center opens.
					DataLoader.getInstance().setUserInfo((JSONObject) result);
					Intent intent = new Intent(this, BookCenterActivity.class);
					startActivity(intent);
					return;
				}
			}
			break;
		case TaskOrMethod_BookDeparts:
			if (result != null) {
				mDepartsMap = (ArrayList<HashMap<String, Object>>) result;
				if (mDepartsMap == null || mDepartsMap.size() == 0) {
					// An empty result shows the "no data" view and builds no adapter.
					mainLayout.findViewById(R.id.book_doctorlist_null).setVisibility(View.VISIBLE);
					return;
				}
				mNameArrray = new ArrayList<String>();
				for (int i = 0; i < mDepartsMap.size(); i++) {
					HashMap<String, Object> departMap = mDepartsMap.get(i);
					// Null or empty records are skipped, so mNameArrray can be shorter than
					// mDepartsMap.
					if (departMap != null && departMap.size() != 0) {
						mNameArrray.add((String) departMap.get("depart_name"));
					}
				}
				mSourceDateList = filledData(mNameArrray);
				// The rows are sorted before the adapter is built, so the adapter's section
				// lookups follow this order.
				Collections.sort(mSourceDateList, mPinyinComparator);
				mSortAdapter = new SortAdapter(this, mSourceDateList);
				mSortListView.setAdapter(mSortAdapter);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication) getApplication()).removeActivity(this);
	}

}
