/*
 * Shows a three-tab group screen where each tab has its own pull-to-refresh list, filled by
 * DataLoader tasks whose results come back through taskFinished. Selecting a tab attaches that
 * tab's list. If the list has no adapter yet or is flagged stale, the selection installs an
 * adapter and starts a refresh, and the refresh listener starts the tab's task. The login-status
 * and follow/join broadcasts clear cached data and mark tabs stale, so the tab in view reloads at
 * once and the others reload on their next selection. Optional ad banners from the client config
 * appear only on tab 1 or tab 2, and once closed they stay hidden. setLayout must supply the tab
 * bar before any selection, since the selection and broadcast handlers all go through it.
 */
package com.lorrazo.NZHGD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrarix.ClientConfigHandler;
import com.priledor.ListView.XListView;
import com.priledor.ListViewCell;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.ads.XAdBanner;
import com.lorrazo.ads.XAdSize;
import com.lorrazo.ads.XAdTarget;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGroupChannel extends  BaseFragment {

	private LinearLayout mMainLayout, mHeadView;
	private RelativeLayout mBottomLayout;
	private BroadcastReceiver mBroadcastReceiver2;
	private TabBarView mNavTabBarView;
	private ListViewCell mListViewCellUp, mListViewCellDown;
	/**
	 * One list per tab, indexed by tab position 0 to 2. All three are inflated in onCreate, but
	 * only the selected one is attached to mMainLayout.
	 */
	private XListView[] mListView;
	/**
	 * Four cached result arrays. Slot 0 holds tab 0's activities, slots 1 and 2 hold the
	 * enterprises and groups shown in tab 1's header cells, and slot 3 holds the group classes
	 * listed on tab 2. Any slot may be null after a reset or when a response lacks its key.
	 */
	private JSONArray mJSONArray[];
	private String[] mTabNames;
	private int mGalleryPages[];
	/**
	 * Per-tab stale flags. A true entry makes the next selection of that tab rebuild its adapter
	 * and start a refresh.
	 */
	private Boolean[] isChange;
	private LinearLayout mAdLayout;
	/**
	 * Sentinel meaning no tab has been selected yet. It lies outside the tab range 0 to 2, so it
	 * can never match a real tab.
	 */
	private final int POSITION = 1000;
	/**
	 * Tab currently attached. It also decides which banner is shown and which one the close button
	 * hides.
	 */
	private int prePosition = POSITION;
	private XAdBanner mXADBanner1;
	private XAdBanner mXADBanner2;
	/**
	 * These stay true until the matching config key is missing or the user closes that banner.
	 * Nothing sets them back to true.
	 */
	private boolean isAD1Visible = true;
	private boolean isAD2Visible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mainLayout is inherited, and every later lookup of the ad views and the login bar goes
		// through it.
		mainLayout = (FrameLayout) ViewGroup.inflate(getActivity(), R.layout.page_my_group, null);
		mMainLayout = (LinearLayout) mainLayout.findViewById(R.id.group_main);
		mBottomLayout = (RelativeLayout) mainLayout.findViewById(R.id.group_bottom_loginlayout);
		// The login prompt bar is hidden for logged-in users. onResume and the login broadcast
		// keep it in step afterwards.
		if (DataLoader.getInstance().isLogin())
			mBottomLayout.setVisibility(View.GONE);
		else
			mBottomLayout.setVisibility(View.VISIBLE);
		mBottomLayout.findViewById(R.id.group_bottom_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		// There are three lists and three flags but four arrays, because tab 1 draws from two
		// arrays. Each array starts empty rather than null, so counts are zero before the first
		// load.
		mListView = new XListView[3];
		mJSONArray = new JSONArray[4];
		isChange = new Boolean[3];
		for (int i = 0; i < 3; i++) {
			mListView[i] = (XListView) ViewGroup.inflate(getActivity(), R.layout.xlistview, null);
			mListView[i].setCacheColorHint(0);
			mJSONArray[i] = new JSONArray();
			isChange[i] = false;
		}
		mJSONArray[3] = new JSONArray();
		mTabNames = getResources().getStringArray(R.array.mygroup_tab_name);
		// Passed unchanged to every tab-2 cell in setAdapter, so all those cells share this one
		// array of five ints.
		mGalleryPages = new int[5];

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("BROADCAST_IS_ATTENTION_JOIN");
		// On a follow or join broadcast, tab 1's cached enterprises and groups are dropped and its
		// stale flag is set. If tab 1 is not showing, that flag makes its next selection reload
		// it.
		getActivity().registerReceiver(mBroadcastReceiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//有关注的企业或节点，刷新我的圈子列表
				isChange[1] = true;
				mJSONArray[1] = null;
				mJSONArray[2] = null;
				// An empty adapter replaces the old one so the list shows no rows while its data
				// is null. A list that was never set up keeps no adapter, which already forces a
				// load on its first selection.
				if(mListView[1].getAdapter() != null){
					mListView[1].setAdapter(new BaseAdapter(){
						@Override
						public int getCount() {
							return 0;
						}
						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public long getItemId(int position) {
							return 0;
						}
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							return null;
						}});
				}	
				// When tab 1 is in view, it reloads now and its flag is cleared, so the next
				// selection won't refresh it a second time.
				if(mNavTabBarView.getCurrentPosition() == 1){
					mListView[1].setPullLoadEnable(false);
					setAdapter(1);
					mListView[1].startRefresh();
					isChange[1] = false;
				}
				
			}
		}, filter2);

		// Tab 0 is selected here only when setLayout ran before onCreate. Otherwise mNavTabBarView
		// is still null at this point.
		if (mNavTabBarView != null)
			mNavTabBarView.selectItem(0);
		
		//设置广告条
		initBanner();
	}

	/**
	 * Wires the tab bar. The broadcast handlers and setNavTab read mNavTabBarView, so this must
	 * run before they fire.
	 */
	public void setLayout(TabBarView navTabBarView) {
		mNavTabBarView = navTabBarView;
		mNavTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int position) {
				// POSITION marks that no list has been attached yet, so the first selection only
				// attaches the list for the chosen position.
				if (prePosition == POSITION) {
					mMainLayout.addView(mListView[position], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				} else {
					// Only one list is attached at a time, so the previous tab's list is removed
					// before the new one is added.
					mMainLayout.removeView(mListView[prePosition]);
					mMainLayout.addView(mListView[position], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
				prePosition = position;
				// A list is set up and refreshed on its first selection or after a broadcast
				// marked it stale; otherwise its cached rows stay as they are. Example: selecting
				// tab 2 for the first time finds no adapter, so it installs one and starts a
				// refresh that requests the group list.
				if(mListView[position].getAdapter() == null || isChange[position]){
					isChange[position] = false;
					setAdapter(position);//设置适配器
					mListView[position].setPullLoadEnable(false);
					mListView[position].startRefresh();
				}
				
				//设置广告条是否显示
				initBannerVisible();
			}
		});
	}

	//广告条
	private void initBanner(){

		// Ads come only from the client config object, and with no config the close button is
		// hidden and no banner is built. The circle_ad key gives tab 1's banner and class_ad gives
		// tab 2's.
		JSONObject mADObj = ClientConfigHandler.getInstance().getAdSObj(getActivity());
		
		if(mADObj != null){
			
			mAdLayout = (LinearLayout) mainLayout.findViewById(R.id.group_ad_layout);
			
			if(mADObj.has("circle_ad")){
				mXADBanner1 = new XAdBanner(getActivity(), XAdSize.SIZE_FLEXIBLE, mADObj.optString("circle_ad"));
				mXADBanner1.loadAd(new XAdTarget());
				mAdLayout.addView(mXADBanner1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			else{
				isAD1Visible = false;
			}
			
			if(mADObj.has("class_ad")){
				mXADBanner2 = new XAdBanner(getActivity(), XAdSize.SIZE_FLEXIBLE, mADObj.optString("class_ad"));
				mXADBanner2.loadAd(new XAdTarget());
				mAdLayout.addView(mXADBanner2,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			else
				isAD2Visible = false;
			
			// With neither key present, the whole ad area and its close button are hidden.
			if(!isAD1Visible && !isAD2Visible){
				mAdLayout.removeAllViews();
				mAdLayout.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
			}
			
			// During onCreate, prePosition still holds the sentinel, so no tab branch matches and
			// visibility stays as set above. The real choice happens on the first tab selection.
			initBannerVisible();
			
			//关闭广告条
			mainLayout.findViewById(R.id.group_ad_closeview).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Close hides the banner of the tab in view: tab 1 closes the circle banner
					// and any other tab closes the class banner. The banner is also removed from
					// the layout and its flag cleared, so it never returns.
					if(prePosition == 1){
						if(isAD1Visible){
							isAD1Visible = false;
							mAdLayout.removeView(mXADBanner1);
							mXADBanner1.setVisibility(View.GONE);
						}
					}
					else{
						if(isAD2Visible){
							isAD2Visible = false;
							mAdLayout.removeView(mXADBanner2);
							mXADBanner2.setVisibility(View.GONE);
						}
					}
					initBannerVisible();
				}
			});
		}
		else{
			mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows at most one banner, chosen by prePosition: none on tab 0, the circle banner on tab 1
	 * and the class banner on tab 2, each only while its flag is still true. The close button is
	 * visible only alongside a shown banner. The three branches cover both banners built, only the
	 * first, or only the second; with neither built, nothing changes.
	 */
	private void initBannerVisible(){
		
		if(mXADBanner1 != null && mXADBanner2 != null){
			
			if(!isAD1Visible && !isAD2Visible){
				mAdLayout.removeAllViews();
				mAdLayout.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
			}
			else{
				if(prePosition == 0){
					mXADBanner1.setVisibility(View.GONE);
					mXADBanner2.setVisibility(View.GONE);
					mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
				}
				else if(prePosition == 1){
					mXADBanner2.setVisibility(View.GONE);
					if(isAD1Visible){
						mXADBanner1.setVisibility(View.VISIBLE);
						mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.VISIBLE);
					}
					else{
						mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
					}
				}
				else if(prePosition == 2){
					mXADBanner1.setVisibility(View.GONE);
					if(isAD2Visible){
						mXADBanner2.setVisibility(View.VISIBLE);
						mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.VISIBLE);
					}
					else{
						mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
					}
				}
			}
		}
		else if (mXADBanner1 != null) {
			if (prePosition == 0) {
				mXADBanner1.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
			} else if (prePosition == 1) {
				if (isAD1Visible) {
					mXADBanner1.setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.VISIBLE);
				} else {
					mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
				}
			} else if (prePosition == 2) {
				mXADBanner1.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
			}
		} else if (mXADBanner2 != null) {
			if (prePosition == 0) {
				mXADBanner2.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
			} else if (prePosition == 1) {
				mXADBanner2.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
			} else if (prePosition == 2) {
				if (isAD2Visible) {
					mXADBanner2.setVisibility(View.VISIBLE);
					mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.VISIBLE);
				} else {
					mainLayout.findViewById(R.id.group_ad_closeview).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Installs the adapter and refresh listener for one tab. Each refresh sends a DataLoader task
	 * with city "gzt" and passes this fragment as the receiver, so results arrive in taskFinished.
	 */
	private void setAdapter(final int position) {
		switch (position) {
		case 0:
			mListView[0].setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						// A cell is built only when no recycled view is offered. The cast on
						// getTag relies on the cell's view carrying its ListViewCell as tag.
						convertView =new ListViewCell(getActivity(), 1011).getView();
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					}
					mJSONArray[0].optJSONObject(position);
					JSONObject jsObj = mJSONArray[0].optJSONObject(position);
					((ListViewCell)convertView.getTag()).setData(jsObj);
					return convertView;
				}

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
					// Because getCount guards against null, getView runs only while slot 0 holds
					// an array.
					return mJSONArray[0]!=null? mJSONArray[0].length():0;
				}
			});
			mListView[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), GroupMsgActivity.class);
					// The click position is shifted down by one before indexing, so position 1
					// reads activity 0. optJSONObject returns null when out of range, and the
					// activity then starts without an id extra.
					JSONObject jsObj = mJSONArray[0].optJSONObject(position - 1);
					if (jsObj != null) {
						intent.putExtra("id", jsObj.optString("id"));
					}
					getActivity().startActivity(intent);
				}
			});
			mListView[0].setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// If starting the task throws, the refresh spinner is stopped directly here.
					// Only this tab guards its request this way.
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("city", "gzt");
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsMyActivitys, params,MyGroupChannel.this);
					} catch (Exception e) {
						mListView[0].stopRefresh();
					}
				}

				@Override
				public void onLoadMore() {
				}
			});
			break;
		case 1:
			// Tab 1's content lives entirely in a header view added once, and its adapter stays
			// empty. On later rebuilds the header is cleared and the cell references dropped, so
			// taskFinished builds fresh cells for the new data.
			if(mHeadView == null){
				mHeadView = new LinearLayout(getActivity());
				mHeadView.setOrientation(LinearLayout.VERTICAL);
				mHeadView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				mListView[1].addHeaderView(mHeadView);
			}
			else{
				mListViewCellUp = null;
				mListViewCellDown = null;
				mHeadView.removeAllViews();
			}
			mListView[1].setAdapter(new BaseAdapter() {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return null;
				}
				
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
					return 0;
				}
			});
			mListView[1].setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsMyGroups, params,MyGroupChannel.this);
				}

				@Override
				public void onLoadMore() {
				}
			});
			break;
		case 2:
			mListView[2].setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = new ListViewCell(getActivity(), 1003).getView();
						convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					}
					((ListViewCell)convertView.getTag()).setData(mGalleryPages, position, mJSONArray[3].optJSONObject(position), mTabNames[2]);
					return convertView;
				}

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
					return mJSONArray[3] == null ? 0 : mJSONArray[3].length();
				}
			});
			mListView[2].setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("city", "gzt");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsList, params,MyGroupChannel.this);
				}

				@Override
				public void onLoadMore() {
				}
			});
			break;
		}
	}

	/**
	 * Selects the tab 10 ms later through a Handler on the calling thread, instead of at once.
	 */
	public void setNavTab(final int position) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView[position] != null)
					mNavTabBarView.selectItem(position);
			}
		}, 10);
	}

	/**
	 * Callback for all three tasks. An Error result only shows its message. Any other non-null
	 * result is read as a JSONObject whose arrays replace the cached slots, and optJSONArray
	 * leaves a slot null when its key is absent.
	 */
	@Override
	public void taskFinished(TaskType task, Object result) {
		if(result != null){
			if (result instanceof Error) {
				Toast.makeText(getActivity(), ((Error) result).getMessage(), Toast.LENGTH_LONG).show();
			} else {
				switch (task) {
				case TaskOrMethod_GroupsList:
					mJSONArray[3] = ((JSONObject) result).optJSONArray("groupclasses");
					break;
				case TaskOrMethod_GroupsMyActivitys:
					mJSONArray[0] = ((JSONObject) result).optJSONArray("activitys");
					break;
				case TaskOrMethod_GroupsMyGroups:
					mJSONArray[1] = ((JSONObject) result).optJSONArray("enterprises");
					mJSONArray[2] = ((JSONObject) result).optJSONArray("groups");
					if (mJSONArray[1] != null) { //无论登录与否，只要有企业，就显示 
						// Header cells are created lazily and then kept, so a repeat load only
						// re-binds data. setAdapter(1) drops them to force new cells.
						if (mListViewCellUp == null){
							mListViewCellUp = new ListViewCell(getActivity(), 1006);
							mHeadView.addView(mListViewCellUp.getView());
						}
						if(DataLoader.getInstance().isLogin())
							//登录显示 已关注的企业
							mListViewCellUp.setData(mJSONArray[1], getActivity().getString((R.string.attention)));
						else
							//未登录显示 推荐企业
							mListViewCellUp.setData(mJSONArray[1],getActivity().getString(R.string.recommend_enterprise));
					}
					if (mJSONArray[2] != null) {
						if (mListViewCellDown == null){
							mListViewCellDown = new ListViewCell(getActivity(), 1007);
							mHeadView.addView(mListViewCellDown.getView());
						}
						if(DataLoader.getInstance().isLogin())
							//登录显示 已加入的节点
							mListViewCellDown.setData(mJSONArray[2], getActivity().getString((R.string.join)));
						else
							//未登录显示 推荐节点
							mListViewCellDown.setData(mJSONArray[2], getActivity().getString((R.string.recommend_group)));
					}
				break;
				default:
					break;
				}
			}
		}
		// Every list stops refreshing and loading on every callback, including null and error
		// results, so a finished task never leaves a spinner running on any tab.
		for (int i = 0; i < 3; i++) {
			if (mListView[i] != null) {
				mListView[i].stopRefresh();
				mListView[i].stopLoadMore();
			}
		}
	}

	@Override
	protected void onReceive(String brodecast) {
		super.onReceive(brodecast);
		// A login change invalidates every tab: all four slots are nulled, old rows are replaced
		// by empty adapters and all flags are set. Only the tab in view is rebuilt and refreshed
		// now, with its flag cleared; the others reload on their next selection.
		if (brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) { // 登录状态变化
			if (DataLoader.getInstance().isLogin())
				mBottomLayout.setVisibility(View.GONE);
			else
				mBottomLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < 3; i++) {
				isChange[i] = true;
				mJSONArray[i] = null;
				if(mListView[i].getAdapter() != null){
					mListView[i].setAdapter(new BaseAdapter() {
						
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							return null;
						}
						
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
							return 0;
						}
					});
				}
				// Pull-to-load-more is turned off on every list, and none of the listeners here
				// load more.
				mListView[i].setPullLoadEnable(false);
			}
			mJSONArray[3] = null;
			setAdapter(mNavTabBarView.getCurrentPosition());
			mListView[mNavTabBarView.getCurrentPosition()].startRefresh();
			isChange[mNavTabBarView.getCurrentPosition()] = false;
		}
		if (brodecast.equalsIgnoreCase("BROADCAST_AVATAR_CHANGED")) // 修改头像
			DataLoader.getInstance().getUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		XPStat.onResume(getActivity());
		// Re-syncs the login bar on each resume, since the user may have logged in through the
		// LoginActivity that the bar's button starts.
		if (DataLoader.getInstance().isLogin())
		{
			if (mBottomLayout != null && mBottomLayout.getVisibility() == View.VISIBLE) {
				mBottomLayout.setVisibility(View.GONE);
			}
		}
		else {
			if (mBottomLayout != null)
				mBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		XPStat.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// fragment.
		getActivity().unregisterReceiver(mBroadcastReceiver2);
	}
}
