/*
 * Shows a two-tab list screen in which tab 0 lists the "stype" array and tab 1 lists the "sclass"
 * array, both shown in one pull-to-refresh list whose adapter is swapped when the tab changes.
 * Each tab's adapter is created the first time that tab is selected, and a refresh is started
 * then. The refresh listener picks its request from mCurrentType and sends it through DataLoader,
 * with this activity as the callback. taskFinished stores the returned array in the matching field
 * and notifies the adapter, which reads that field directly. onCreate runs initListView before
 * initializeTabbar because selecting a tab uses mPulltoListview.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewServerChildActivity extends BaseActivity {

	private String[] mTabbarName;

	private JSONArray mJSAFirst;
	private JSONArray mJSASecond;
	
	private FisrtAdapter mFisrtAdapter;
	private SecondAdapter mSecondAdapter;
	
	private PullToRefreshListView mPulltoListview;
	
	/**
	 * Starts at -1 so the first selection of tab 0 counts as a change and creates the first
	 * adapter.
	 */
	private int mCurrentType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication)this.getApplication()).addActivityPCenter(this);
		setContentView(R.layout.new_serverchild_activity);
		mTabbarName = getResources().getStringArray(R.array.new_more_service);
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTabBarView.setVisibility(View.VISIBLE);
		initListView();
		initializeTabbar();
	}
	
	private void initializeTabbar(){
			
			mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
				@Override
				public View getSeletedView(int position) {
					TextView item = new TextView(NewServerChildActivity.this);
					item.setTextColor(Color.argb(255, 230, 230, 230));
					item.setGravity(Gravity.CENTER);
					item.setTextSize(14);
					// getCount is 2, so only positions 0 and 1 occur: 0 gets the left-edge
					// background and 1 gets the right-edge one.
					if (position == 0) {
						item.setBackgroundResource(R.drawable.new_tabcheck_left);
					}else {
						item.setBackgroundResource(R.drawable.new_tabcheck_right);
					}
					
					item.setText(mTabbarName[position]);
					return item;
				}

				@Override
				public View getNOSeletedView(int position) {
					TextView item = new TextView(NewServerChildActivity.this);
					item.setTextColor(Color.argb(255, 230, 230, 230));
					item.setGravity(Gravity.CENTER);
					item.setTextSize(14);
					item.setBackgroundColor(Color.TRANSPARENT);
					item.setText(mTabbarName[position]);
					return item;
				}

				@Override
				public int getCount() {
					return 2;
				}
			});

			mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
				@Override
				public void onItemSelected(int position) {
					// Selecting the tab that is already current does nothing, so it starts no
					// second request.
					if (position != mCurrentType) {
						mCurrentType = position;
						// Each tab loads its data the first time it is shown
						if (mCurrentType == 0) {
							// The adapter must exist before the refresh starts, because
							// taskFinished calls notifyDataSetChanged on it without a null check.
							if (mFisrtAdapter == null) {
								mFisrtAdapter = new FisrtAdapter();
								mPulltoListview.setAdapter(mFisrtAdapter);
								mPulltoListview.startRefresh();
							}else {
								// Returning to a tab that was loaded before shows its stored array
								// again without a new request.
								mPulltoListview.setAdapter(mFisrtAdapter);
							}
						}else {
							if (mSecondAdapter == null) {
								mSecondAdapter = new SecondAdapter();
								mPulltoListview.setAdapter(mSecondAdapter);
								mPulltoListview.startRefresh();
							}else {
								mPulltoListview.setAdapter(mSecondAdapter);
							}
						}
					}
				}
			});
			mTabBarView.selectItem(0);
	}

	private void initListView() {
		mPulltoListview = (PullToRefreshListView) findViewById(R.id.new_servicechild_xlistview);
		mPulltoListview.setOnRefreshListener(
				new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The request is chosen by mCurrentType when the refresh fires, and
						// taskFinished routes the result by its task type rather than by the
						// current tab.
						if (mCurrentType == 0) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("city", "gzt");
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesAll,params,NewServerChildActivity.this);
						}else {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("city", "gzt");
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesClass,params,NewServerChildActivity.this);
						}
					}
				});
		mPulltoListview.setRemoreable(false);
		mPulltoListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only rows in the second tab react to taps, and taps on the first tab are
						// ignored.
						if (mCurrentType == 1 && mJSASecond != null) {
							// position is offset by the list header
							JSONObject obj = mJSASecond.optJSONObject(position -1);
							// optJSONObject gives null for an index out of range, so a tap on the
							// header (position 0, index -1) returns here without opening anything.
							if (obj == null) {
								return;
							}
							Intent intent = new Intent(NewServerChildActivity.this,NewServicesClassChildActivity.class);
							intent.putExtra("id",obj.optString("id"));
							intent.putExtra("classname",obj.optString("classname"));
							startActivity(intent);
							// The tap is logged with module code 2 and the row's JSON object after
							// the child activity is started.
							XPStatLog.getInstance().statEventModule(NewServerChildActivity.this,2, obj);
						}
					}
				});
	}

	@Override
	public void taskStarted(TaskType type) {
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// The refresh indicator is completed for every outcome, including a null result or an
		// error.
		mPulltoListview.complete();
		if (result != null) {
			if (result != null && result instanceof Error) {
				// On an error only the message is shown, and the stored arrays and adapters stay
				// unchanged.
				Toast.makeText(NewServerChildActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				switch (type) {
				case TaskOrMethod_ServicesAll:
					if (result instanceof JSONObject) {
						// optJSONArray gives null when "stype" is missing, and getCount then
						// returns 0, so the list shows empty.
						mJSAFirst = ((JSONObject) result).optJSONArray("stype");
						mFisrtAdapter.notifyDataSetChanged();
					}
					break;
				case TaskOrMethod_ServicesClass:
					if (result instanceof JSONObject) {
						mJSASecond = ((JSONObject) result).optJSONArray("sclass");
						mSecondAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	
	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// The broadcast name is compared ignoring case.
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			if (mPulltoListview != null) {
				// Whatever its state was, stackFromBottom ends up false before the refresh starts.
				if (!mPulltoListview.isStackFromBottom()) {
					mPulltoListview.setStackFromBottom(true);
				}
				mPulltoListview.setStackFromBottom(false);
				// This reloads only the tab that is currently selected.
				mPulltoListview.startRefresh();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is logged on every resume, not only on the first show.
		XPStatLog.getInstance().statEventOther(this,"other_homepage_moreservice");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)this.getApplication()).removeActivityPCenter(this);
	}
	
	class FisrtAdapter extends ContentAdapter{

		@Override
		public int getCount() {
			
			// A null or empty array both give 0 rows, so getView never reads a null array.
			if (mJSAFirst == null || mJSAFirst.length() == 0) {
				return 0;
			}
			return mJSAFirst.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject obj = mJSAFirst.optJSONObject(position);
			if (convertView == null) {
				 // Only a new view is built here, and a recycled convertView keeps its layout and
				 // is only given new data below.
				 convertView = new ListViewCell(NewServerChildActivity.this,1013).getView();
				 convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			}
			ListViewCell cell = (ListViewCell) convertView.getTag();
			cell.setData(obj, mScreenWidth);
			return convertView;
		}
		
	}
	
	class SecondAdapter extends ContentAdapter{

		@Override
		public int getCount() {
			if (mJSASecond == null || mJSASecond.length() == 0) {
				return 0;
			}
			return mJSASecond.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject obj = mJSASecond.optJSONObject(position);
			if (convertView == null) {
				 convertView = new ListViewCell(NewServerChildActivity.this,1014).getView();
				 // Rows in the second tab have a fixed height of 80 dp, while rows in the first
				 // tab wrap their content.
				 convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Utils.dipToPixels(NewServerChildActivity.this, 80)));
			}
			ListViewCell cell = (ListViewCell) convertView.getTag();
			// This cell receives the tag "class" where the first adapter passes the screen width.
			cell.setData(obj, "class");
			return convertView;
		}
		
	}
}
