/*
 * Shows a unit's details fetched through DataLoader and lets the user follow or unfollow it. A
 * pull-to-refresh sends the details request with the intent's id. taskFinished receives every
 * result, builds the tabbed body once on the first details response, and then fills the header
 * text, media gallery, intro text and activity list from the returned JSON. Follow state is held
 * only in the right header button's text: the click handlers read it to choose add or remove, and
 * task results and the myatt field rewrite it. A follow tap while logged out sets a pending flag,
 * which the login-changed broadcast turns into an add request.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewCell;
import com.priledor.OtherScrollView;
import com.priledor.PullToRefreshView;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.OtherGallery;
import com.util.PageGuide;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ComDetailsActivty extends BaseActivity {
	private TextView mTextViewComDetail;// 简介
	private OtherScrollView mScrollViewComDetail;

	/**
	 * Last details response, replaced on each successful refresh.
	 */
	private JSONObject mJSONObject;
	/**
	 * Activity entries from the details' activitys array; may be null, which the list adapter
	 * counts as empty.
	 */
	private JSONArray mJSONArray;

	private ListView mListView;

	/**
	 * Created only when the second tab is first shown, so it stays null until then and
	 * taskFinished checks it before notifying.
	 */
	private BaseAdapter mAdapter;

	/**
	 * Assigned only in the refresh listener from the intent's id extra; every follow request sends
	 * whatever value it holds at that moment.
	 */
	private String mId;


	private PageGuide mPageGuide;

	private OtherGallery mGallery;
	private View mLayoutGallery;
	private BaseAdapter mGalleryAdapter;


	private PullToRefreshView mPullToRefreshView;

	/**
	 * Media entries whose icon URLs feed the gallery; null or empty hides the gallery layout.
	 */
	private JSONArray mJSONArrayMedias;

	private TabBarView mTabBarView;

	/**
	 * State labels from activitys_state, handed to every list cell together with its JSON entry.
	 */
	private String[] mStrArr;

	/**
	 * Tab labels indexed by tab position, so the array needs at least two entries.
	 */
	private String[] mTabNames;

	/**
	 * Set when follow is tapped while logged out; onReceive clears it and sends the add request
	 * once login succeeds.
	 */
	private boolean mPendingFollow;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_com_details);

		mainLayout.setBackgroundColor(android.graphics.Color.WHITE);
		mainLayout.setBackgroundColor(Color.argb(0xFF, 0xEE, 0xEE, 0xEE));

		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);

		mTextViewBack.setTextColor(android.graphics.Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mTextViewTitle.setText(mIntent.getStringExtra("appName"));

		mViewBottomLine.setVisibility(View.VISIBLE);

		mTextViewRight.setVisibility(View.VISIBLE);
		mTextViewRight.setTextColor(Color.argb(0xFF, 0xDC, 0xDC, 0xDC));
		// The button text doubles as follow state: text equal to the cancels string means the unit
		// is followed, so a tap removes; any other text adds.
		mTextViewRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataLoader.getInstance().isLogin()) {
					if (mTextViewRight.getText().toString()
							.equalsIgnoreCase(getResources().getString(R.string.cancels))) {
						HashMap<String, Object> ht = new HashMap<String, Object>();
						ht.put("id", mId);
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_GroupsRemoveFriendship,
								ht, ComDetailsActivty.this);

					} else {
						HashMap<String, Object> ht = new HashMap<String, Object>();
						ht.put("id", mId);
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_GroupsAddFriendship, ht,
								ComDetailsActivty.this);
					}
				} else {
					mPendingFollow = true;
					ComDetailsActivty.this
							.startActivity(new Intent(ComDetailsActivty.this,
									LoginActivity.class));
					ComDetailsActivty.this.overridePendingTransition(
							R.anim.push_bottom_in, R.anim.push_bottom_out);

				}
			}
		});






		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulllistview);

		mLayoutGallery = findViewById(R.id.layout_gallery);

		mGallery = (OtherGallery) findViewById(R.id.gallery);
		mPageGuide = (PageGuide) findViewById(R.id.pageguide);

		mGallery.setAdapter(mGalleryAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// Null before the first details response, so the gallery starts with no cells.
				return mJSONArrayMedias == null ? 0 : mJSONArrayMedias.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				JSONObject jsObj = mJSONArrayMedias.optJSONObject(position);
				ViewHolder viewHolder;
				// Recycled cells carry their ViewHolder in the tag, so the image view is looked up
				// once per inflated cell.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(ComDetailsActivty.this)
							.inflate(R.layout.com_details_gallerycell, null);
					// Every gallery cell has a fixed height of 150dp and fills the gallery width.
					convertView.setLayoutParams(new Gallery.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
									ComDetailsActivty.this, 150)));
					viewHolder.img = (ImageView) convertView
							.findViewById(R.id.com_detail_cell);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// A non-object entry yields null here and skips loading, so a recycled cell can
				// keep the image it last showed.
				if (jsObj != null) {
					ImageLoader.getInstance().displayImage(
							jsObj.optString("icon"), viewHolder.img,
							ImageLoaderConfigs.displayImageOptionsNoBg);
				}

				return convertView;
			}
		});

		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					public void onRefresh(PullToRefreshView view) {

						HashMap<String, Object> ht = new HashMap<String, Object>();
						// Re-read on every refresh, which keeps mId in step with the launching
						// intent.
						mId = mIntent.getStringExtra("id");
						ht.put("id", mId);
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_GroupsEnterprise, ht,
								ComDetailsActivty.this);

					}
				});

		mGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the page-guide indicator on the same index as the gallery's selected
				// image.
				mPageGuide.setSelect(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Only the refresh listener requests the details, so this call is what starts the first
		// load.
		mPullToRefreshView.startRefreshing();
	}

	/**
	 * Guards createUI so the tab views are built only for the first successful details response.
	 */
	private boolean mIsFirst = true;

	private void createUI() {
		// Makes every child of the refresh view visible once real content is about to be shown.
		for (int i = 0; i < mPullToRefreshView.getChildCount(); i++) {
			mPullToRefreshView.getChildAt(i).setVisibility(View.VISIBLE);
		}

		// Neither the list nor the intro scroll view is attached yet; the tab listener adds one
		// and removes the other.
		mListView = (ListView) ViewGroup.inflate(this, R.layout.listview, null);
		mTextViewComDetail = new TextView(this);
		mTextViewComDetail.setTextColor(Color.GRAY);
		mTextViewComDetail.setTextSize(13);

		mScrollViewComDetail = new OtherScrollView(this);
		// The intro text is inset by 22dp on the left and right.
		mScrollViewComDetail.setPadding(Utils.dipToPixels(this, 22), 0,
				Utils.dipToPixels(this, 22), 0);
		mScrollViewComDetail.addView(mTextViewComDetail,
				new AbsListView.LayoutParams(-1, -2));

		mTabBarView = (TabBarView) mainLayout.findViewById(R.id.layout_tabbar);
		mTabNames = getResources().getStringArray(R.array.com_info_tab_name);

		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public int getCount() {
				// Fixed two tabs: position 0 shows the intro text and position 1 shows the
				// activity list.
				return 2;
			}

			@Override
			public View getSeletedView(int position) {
				TextView textView = new TextView(ComDetailsActivty.this);
				textView.setTextColor(0xFFFFFFFF);
				switch (position) {
				case 0:
					// Below API level 14 a different left-tab drawable is used; the right tab
					// follows the same rule.
					if (Utils.getAndroidSDKVersion() < 14) {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_1);
					} else {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_2);
					}
					break;
				case 1:
					if (Utils.getAndroidSDKVersion() < 14) {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_1);
					} else {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_2);
					}
					break;
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[position]);
				return textView;
			}

			@Override
			public View getNOSeletedView(int position) {
				TextView textView = new TextView(ComDetailsActivty.this);
				textView.setTextColor(Color.argb(0xFF, 0x0D, 0x58, 0xB5));
				textView.setBackgroundColor(0x00000000);

				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[position]);
				return textView;
			}
		});

		mTabBarView
				.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

					@Override
					public void onItemSelected(int position) {
						// Swaps the refresh view's content, so only one of the two views is
						// attached at a time.
						if (position == 1) {
							mPullToRefreshView.removeView(mScrollViewComDetail);
							mPullToRefreshView.otherAddView(mListView,
									new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
							
							// The list adapter is built on the first switch to this tab only.
							if (mListView.getAdapter()==null) {
								setAdapter();
							}
							
						} else {
							mPullToRefreshView.removeView(mListView);
							mPullToRefreshView.otherAddView(
									mScrollViewComDetail,
									new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
						}

					}

				});
		// Starts on the intro tab.
		mTabBarView.selectItem(0);
	}

	private void setAdapter(){
		mStrArr=getResources().getStringArray(R.array.activitys_state);
		
		mListView.setAdapter(mAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return mJSONArray == null ? 0 : mJSONArray.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// New cells come from ListViewCell, whose tag is cast back to ListViewCell below;
				// recycled views reuse that tag.
				if (convertView == null) {
					convertView = new ListViewCell(ComDetailsActivty.this, 0x3F0)
							.getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				JSONObject jsObj = mJSONArray.optJSONObject(position);

				// Rebinds the cell on every call; the entry may be null for a non-object element.
				JSONObject jsonObject = mJSONArray.optJSONObject(position);
				((ListViewCell) convertView.getTag()).setData(jsonObject,mStrArr);
				return convertView;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ComDetailsActivty.this,
						GroupMsgActivity.class);
				JSONObject jsObj = mJSONArray.optJSONObject(position);

				// If the entry is not an object, the message screen still opens, just without an
				// id extra.
				if (jsObj != null) {
					intent.putExtra("id", jsObj.optString("id"));
				}
				startActivity(intent);

			}
		});
	}
	
	// 收藏按钮点击事件
	public void onLayoutFavorite(View v) {

		// Same follow or unfollow decision as the header button in onCreate, but the login screen
		// opens without the slide animation.
		if (DataLoader.getInstance().isLogin()) {
			if (mTextViewRight.getText().toString()
					.equalsIgnoreCase(getResources().getString(R.string.cancels))) {
				HashMap<String, Object> ht = new HashMap<String, Object>();
				ht.put("id", mId);
				DataLoader.getInstance()
						.startTaskForResult(
								TaskType.TaskOrMethod_GroupsRemoveFriendship,
								ht, this);

			} else {
				HashMap<String, Object> ht = new HashMap<String, Object>();
				ht.put("id", mId);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_GroupsAddFriendship, ht, this);
			}
		} else {
			mPendingFollow = true;
			startActivity(new Intent(ComDetailsActivty.this, LoginActivity.class));
		}
	}

	@Override
	public void taskStarted(TaskType ttask) {
		// The blocking dialog appears only for follow and unfollow requests, not for the details
		// load.
		if (ttask != TaskType.TaskOrMethod_GroupsEnterprise) {
			showDialogCustom();
		}

	}

	@Override
	public void taskFinished(TaskType ttask, Object result) {
		// Runs for every task, so the refresh indicator and dialog are cleared even when a follow
		// request finishes or fails.
		mPullToRefreshView.onRefreshComplete();
		removeDialogCustom();

		// A null result ends silently, with no toast and no broadcast.
		if (result == null) {
			return;
		}
		// Failures show the error's message and skip the broadcast below.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_LONG).show();
			return;
		}
		switch (ttask) {
		case TaskOrMethod_GroupsAddFriendship:// 成功关注
			Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
			// Switching the text to cancels makes the next tap send a remove request.
			mTextViewRight.setText(getResources().getString(R.string.cancels));
			break;
		case TaskOrMethod_GroupsRemoveFriendship:
			Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
			mTextViewRight.setText(getResources().getString(R.string.com_add_focus));
			break;
		case TaskOrMethod_GroupsEnterprise:// 加载数据

			mJSONObject = (JSONObject) result;
			if (mJSONObject == null) {
				return;
			}
			// createUI must run before mTextViewComDetail is used, because that view is created
			// there.
			if (mIsFirst) {
				mIsFirst = false;
				createUI();
			}
			((TextView) findViewById(R.id.textview_msg))
					.setText(String.format(getString(R.string.com_details), " "
							+ mJSONObject.optString("unitname"), " "
							+ mJSONObject.optString("address"), " "
							+ mJSONObject.optString("telephone"), " "
							+ mJSONObject.optString("site")));
			mTextViewComDetail.setText(mJSONObject.optString("introduction"));

			mTextViewTitle.setText(mJSONObject.optString("unitname"));

			mJSONArray = mJSONObject.optJSONArray("activitys");

			mJSONArrayMedias = mJSONObject.optJSONArray("medias");
			// Null or empty media hides the whole gallery area instead of showing an empty strip.
			if (mJSONArrayMedias == null || mJSONArrayMedias.length() == 0) {
				mLayoutGallery.setVisibility(View.GONE);
			} else {
				mLayoutGallery.setVisibility(View.VISIBLE);

				// The page guide is sized to the media count; both remaining arguments are 8dp.
				mPageGuide.setParams(mJSONArrayMedias.length(),
						Utils.dipToPixels(this, 8), Utils.dipToPixels(this, 8));
				mPageGuide.setSelect(0);
			}
			// Notified even when the gallery is hidden, so the adapter count matches the new
			// array.
			mGalleryAdapter.notifyDataSetChanged();
			mGallery.setSelection(0);

			// 判断 此时 是否 已经 收藏了
			if (mJSONObject.optString("myatt") != null
					&& mJSONObject.optString("myatt").length() > 0) {
				if (mJSONObject.optString("myatt").equalsIgnoreCase("1")) {
					mTextViewRight.setText(getResources().getString(R.string.cancels));
				} else {
					mTextViewRight.setText(getResources().getString(R.string.com_add_focus));
				}
			}

			// The list adapter exists only after the activity tab has been shown once.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		}

		// Reached only by successful follow or unfollow results, because null and Error results
		// returned earlier.
		if (ttask != TaskType.TaskOrMethod_GroupsEnterprise) {
			// 关注或取消关注后发送广播
			Intent intent = new Intent();
			intent.setAction("BROADCAST_IS_ATTENTION_JOIN");
			sendBroadcast(intent);
		}
	}

	class ViewHolder {
		ImageView img;
	}

	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// After a change to logged in, an add request is sent for mId only if follow was tapped
		// here while logged out and the entity is not already shown as followed.
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			if (DataLoader.getInstance().isLogin() && mPendingFollow) {
				// The flag is cleared before the check, so later login broadcasts do not repeat
				// the request.
				mPendingFollow = false;
				if (mTextViewRight.getText().toString()
						.equalsIgnoreCase(getResources().getString(R.string.cancels))) {
					return;
				}
				HashMap<String, Object> ht = new HashMap<String, Object>();
				ht.put("id", mId);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_GroupsAddFriendship, ht, this);
			}
		}
	}
}
