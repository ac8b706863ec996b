/*
 * Shows the city reminders fetched by a CityReminds task in a pull-to-refresh list, split across a
 * three-tab bar. Each fetch stores the full "reminds" array in mJS1, and invali derives what the
 * current tab shows: tab 0 shows all of mJS1, tab 1 shows the entries whose "id" is absent from
 * the CacheHandler notify log (mJS2), and tab 2 shows the entries whose id is in it (mJS3). One
 * adapter holds whichever array was set last, and the click handler switches on mCurrentType so it
 * reads the same array the list shows. Tapping an entry opens MessageContentActivity with its
 * title and content and passes its id to CacheHandler.markRead.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrarix.CacheHandler;
import com.priledor.ContentAdapter;
import com.priledor.ListView.XListView;
import com.lorrazo.NZHGD.layout.MessageCell;
import com.priledor.TabBarView;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.xpstat.XPStat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends NewBaseActivity {
	private TabBarView mTabBarViewMsg;
	private XListView mXListView;

	private String[] mTabNames;
	private MessageAdapter1 mMessageAdapter1;

	/**
	 * Starts at 1 to match the tab selected in initTabBar, and picks which of the three arrays the
	 * adapter and the click handler read.
	 */
	private int mCurrentType = 1;
	private JSONArray mJS1, mJS2, mJS3;
	/**
	 * Ids from the notify log, or null if loading threw; the filters treat null the same as an
	 * empty log.
	 */
	private ArrayList<String> mIdArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTabNames = getResources().getStringArray(R.array.message_item);
		
		try {
			mIdArray = CacheHandler.getNotifyLog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This layout is added inside the frame that NewBaseActivity.onCreate builds, so the
		// super.onCreate call above must run first.
		setContentView(R.layout.message_layout);
		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));

		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTabBarView.setVisibility(View.GONE);
		mTextViewTitle
				.setText(getResources().getString(R.string.message_title));
		// The adapter does not exist yet, so any invali call triggered by this tab selection
		// leaves the list unchanged; taskFinished fills the list later.
		initTabBar();

		initListView();

		mXListView.startRefresh();

	}

	private void initTabBar() {
		mTabBarViewMsg = (TabBarView) findViewById(R.id.message_tabbar);
		mTabBarViewMsg.setAdapter(new TabBarView.TabBarAdapter() {
			public int getCount() {
				return 3;
			}

			@Override
			public View getSeletedView(int position) {
				TextView textview = new TextView(MessageActivity.this);
				textview.setTextColor(Color.argb(255, 254, 255, 251));
				switch (position) {
				case 0:
					textview.setBackgroundResource(R.drawable.itemcheck_left_bg);
					break;
				case 1:
					textview.setBackgroundResource(R.drawable.itemcheck_center_bg);
					break;
				case 2:
					textview.setBackgroundResource(R.drawable.itemcheck_right_bg);
					break;
				}
				textview.setGravity(Gravity.CENTER);
				textview.setTextSize(15);
				textview.setText(mTabNames[position]);
				return textview;
			}

			@Override
			public View getNOSeletedView(int position) {
				TextView textview = new TextView(MessageActivity.this);
				textview.setTextColor(Color.argb(255, 254, 255, 251));
				if (position == 1)
					textview.setBackgroundResource(R.drawable.item_center_null);
				else
					textview.setBackgroundColor(Color.TRANSPARENT);
				textview.setGravity(Gravity.CENTER);
				textview.setTextSize(15);
				textview.setText(mTabNames[position]);
				return textview;
			}
		});
		mTabBarViewMsg
				.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
					@Override
					public void onItemSelected(int position) {
						mCurrentType = position;
						invali(position);
					}
				});
		mTabBarViewMsg.selectItem(1);
	}
	
	/**
	 * Rebuilds the array for the given tab and hands it to the adapter, and does nothing while the
	 * adapter is null. Tabs 1 and 2 first reload the notify log through initJS3, so entries logged
	 * since the last call move between tabs. Example: mJS1 ids [a, b, c] with log [b] give tab 1
	 * [a, c] and tab 2 [b].
	 */
	private void invali(int position){
		if (mMessageAdapter1 != null) {
			if (position == 0)
				mMessageAdapter1.setJSArray(mJS1);
			else if (position == 1) {
				mJS2 = new JSONArray();
				initJS3();
				if (mJS1 != null && mJS1.length() != 0) {
					if (mJS1 == null || mJS1.length() == 0)
						return;
					for (int i = 0; i < mJS1.length(); i++) {
						JSONObject json = mJS1.optJSONObject(i);
						// With an empty or missing log every entry qualifies, so mJS2 becomes mJS1
						// itself, not a copy.
						if (mIdArray == null || mIdArray.size() == 0) {
							mJS2 = mJS1;
						} else {
							String id = json.optString("id");
							if (!mIdArray.contains(id)) {
								mJS2.put(json);
							}
						}
					}
				} else
					mJS2 = mJS1;
				mMessageAdapter1.setJSArray(mJS2);
			} else if (position == 2) {
				initJS3();
				mMessageAdapter1.setJSArray(mJS3);
			}
			mMessageAdapter1.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the notify log into mIdArray and rebuilds mJS3 from mJS1. The outer loop runs over
	 * log ids, so mJS3 follows log order, not mJS1 order: log [c, a] over mJS1 [a, b, c] gives [c,
	 * a]. An id listed twice in the log adds its entry twice.
	 */
	private void initJS3() {
		try {
			mIdArray = CacheHandler.getNotifyLog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mJS3 = new JSONArray();
		if (mIdArray == null || mIdArray.size() == 0)
			return;
		for (String s : mIdArray) {
			if (mJS1 == null || mJS1.length() == 0)
				continue;
			for (int i = 0; i < mJS1.length(); i++) {
				JSONObject json = mJS1.optJSONObject(i);
				if (json != null && json.optString("id").equals(s)) {
					mJS3.put(json);
				}
			}
		}
	}

	private void initListView() {
		mXListView = (XListView) findViewById(R.id.message_xlistview);

		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(Color.TRANSPARENT);

		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@SuppressLint("NewApi")
			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("city", "gzt");
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_CityReminds, params,
						MessageActivity.this);
			}

			@Override
			public void onLoadMore() {
			}
		});

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject json = null;
				switch (mCurrentType) {
				case 0:
					Configs.isMsg = true;
					// Subtracting one maps list position 1 to array index 0. Position 0 gives
					// index -1, for which optJSONObject returns null, so the check below ignores
					// the click.
					json = mJS1.optJSONObject(position - 1);
					break;
				case 1:
					Configs.isMsg = true;
					json = mJS2.optJSONObject(position - 1);
					break;
				case 2:
					json = mJS3.optJSONObject(position - 1);
					break;
				}
				if (json == null) {
					return;
				}
				Intent intent = new Intent(MessageActivity.this,
						MessageContentActivity.class);
				intent.putExtra("title", json.optString("title"));
				intent.putExtra("content", json.optString("content"));
				startActivity(intent);
				CacheHandler.markRead(MessageActivity.this, json.optString("id"));
			}
		});

		if (mMessageAdapter1 == null) {
			mMessageAdapter1 = new MessageAdapter1();
			mXListView.setAdapter(mMessageAdapter1);
		} else {
			mMessageAdapter1.notifyDataSetChanged();
		}
		mXListView.setPullLoadEnable(false);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result) {
		super.taskFinished(taskType, result);
		mXListView.stopRefresh();
		if (taskType == TaskType.TaskOrMethod_CityReminds && result != null) {
			if (result instanceof Error) {
				Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			} else if (result instanceof JSONObject) {
				mJS1 = ((JSONObject) result).optJSONArray("reminds");
				if (mCurrentType == 0)
					mMessageAdapter1.setJSArray(mJS1);
				else if(mCurrentType == 1){
					invali(mCurrentType);
					mMessageAdapter1.setJSArray(mJS2);
				}else if(mCurrentType == 2)
					mMessageAdapter1.setJSArray(mJS3);
				mMessageAdapter1.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows one JSONArray at a time. setJSArray only swaps the reference, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	class MessageAdapter1 extends ContentAdapter {

		JSONArray jsArray;

		public void setJSArray(JSONArray jsArrays) {
			jsArray = jsArrays;
		}

		@Override
		public int getCount() {
			return jsArray == null || jsArray.length() == 0 ? 0 : jsArray
					.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new MessageCell(MessageActivity.this);
			}
			((MessageCell) convertView)
					.setData(jsArray.optJSONObject(position));
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
		// Recomputes the tab arrays from the notify log whenever the screen returns, for example
		// after an opened message is closed.
		if(mTabBarViewMsg != null)
			invali(mCurrentType);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}
}
