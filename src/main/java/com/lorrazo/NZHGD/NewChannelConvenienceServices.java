/*
 * Hosts two child fragments under a two-item TabBarView supplied from outside. On selection, it
 * swaps the chosen fragment into a content container and shows a shared right-side button group
 * only for the second fragment. setTabbarView and setRightViewGroup must be called before
 * onCreate, because onCreate attaches the adapter and listener and selects tab 0 at once. Trash
 * and Done clicks from the host are forwarded to the second fragment. When the application flag
 * mIsMycenterToLogin is set, onResume clears it and reselects the current tab by toggling to the
 * other tab and back.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priledor.TabBarView;
import com.model.TaskType;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;

/**
 * 新频道生活服务home tab
 *
 */
public class NewChannelConvenienceServices extends BaseFragment {

	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Fragment [] mFragment;
	String [] mTabNames;
	TabBarView mTabBarView;
	FrameLayout mRightViewGroup;
	/**
	 * Positions already added to the back stack; each position is added at most once, so there are
	 * at most two back stack entries.
	 */
	ArrayList<Integer> mIdList = new ArrayList<Integer>();
	
	Fragment mCurrentFragment;
	/**
	 * Stays -1 until onCreate selects tab 0; while it is -1, onResume skips the reselect.
	 */
	int mCurrentTab = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = (ViewGroup) LayoutInflater.from(mActivity)
				.inflate(R.layout.newchannel_convenienceservices, null);

		// The cast requires mActivity to be a MainActivity; any other host throws
		// ClassCastException here.
		mFragmentManager = ((MainActivity)mActivity).getSupportFragmentManager();
		mTabNames = mActivity.getResources().getStringArray(R.array.tabname_convenienceservices);
		// Index 0 holds the first fragment and index 1 the second. getCount returns 2 to match, so
		// mTabNames needs at least two entries.
		mFragment = new Fragment[2];
		mFragment[0] = new FragmentNewChannelConvenienceServicesFirst();
		mFragment[1] = new FragmentNewChannelConvenienceServicesSecond();
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			@Override
			public View getSeletedView(int position) {
				View v = ViewGroup.inflate(mActivity, R.layout.topbarview_item_newchannel_convenienceservices, null);
				// The selected look uses a background that depends on the position; the unselected
				// view below uses the same layout with the nulls drawable.
				v.findViewById(R.id.textview).setBackgroundResource(
						position == 0 ? 
				                R.drawable.bg_convenienceservices_p0
				                : R.drawable.bg_convenienceservices_p1);
				((TextView)v.findViewById(R.id.textview)).setText(mTabNames[position]);
				return v;
			}

			@Override
			public View getNOSeletedView(int position) {
				View v = ViewGroup.inflate(mActivity, R.layout.topbarview_item_newchannel_convenienceservices, null);
				v.findViewById(R.id.textview).setBackgroundResource(
						R.drawable.nulls);
				((TextView)v.findViewById(R.id.textview)).setText(mTabNames[position]);
				return v;
			}

			@Override
			public int getCount() {
				return 2;
			}});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			@Override
			public void onItemSelected(int position) {
				// Visibility of the right group is chosen by fragment class, not by index. The
				// second fragment is given the group again each time it is selected.
				mCurrentFragment = mFragment[position];
				mFragmentTransaction = mFragmentManager.beginTransaction();
				if(mFragment[position] instanceof FragmentNewChannelConvenienceServicesFirst) {
					mRightViewGroup.setVisibility(View.GONE);
				} else if(mFragment[position] instanceof FragmentNewChannelConvenienceServicesSecond) {
					mRightViewGroup.setVisibility(View.VISIBLE);
					((FragmentNewChannelConvenienceServicesSecond)mFragment[position]).setRightViewGroup(mRightViewGroup);
				}
				mCurrentTab = position;
				mFragmentTransaction.replace(R.id.layout_content_newchannel_convenienceservices, mFragment[position]);
	            // Only the first selection of a position adds the transaction to the back stack;
	            // later selections of that position just replace the fragment.
	            if(!mIdList.contains(position)) {
	            	mIdList.add(position);
	                mFragmentTransaction.addToBackStack(null);
	            }
	            // Commits even after the activity state has been saved, for example during a
	            // reselect from onResume; such a transaction may then be lost on restore.
	            mFragmentTransaction.commitAllowingStateLoss();
			}});

		mCurrentTab = 0;
		// Selecting here runs onItemSelected, so the first fragment is shown as soon as the
		// fragment is created.
		mTabBarView.selectItem(0);
	}
	
	/**
	 * Only the first TabBarView is kept; later calls are ignored.
	 */
	public void setTabbarView(TabBarView topbarview) {
		if(mTabBarView == null) {
			mTabBarView = topbarview;
		}
	}
	
	public void setRightViewGroup(FrameLayout rightViewGroup) {
		mRightViewGroup = rightViewGroup;
	}
	
	/**
	 * 設置頂部RightViewGroup按鈕的樣式
	 */
	public void setRightViewGroupStatu() {
		// Depends on mCurrentTab from the last selection and needs mRightViewGroup to be set
		// already.
		if(mCurrentTab == 0) {
			mRightViewGroup.setVisibility(View.GONE);
		} else {
			mRightViewGroup.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 編輯-Trash點擊方法
	 */
	public void onTrashClick() {
		((FragmentNewChannelConvenienceServicesSecond)mFragment[1]).onTrashClick();
	}
	
	/**
	 * 編輯-Done點擊方法
	 */
	public void onDoneClick() {
		((FragmentNewChannelConvenienceServicesSecond)mFragment[1]).onDoneClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// mFragment is null until onCreate has run, so an early resume does nothing.
		if(mFragment == null) {
			return ;
		}
		if(mCurrentTab != -1) {
			if(((NZHGDApplication) mActivity.getApplication()).mIsMycenterToLogin) {
				((NZHGDApplication) mActivity.getApplication()).mIsMycenterToLogin = false;
				//登录返回后，重新选中当前页签以刷新页面
				if(mCurrentTab == 0) {
					// Selecting the other tab first makes the current tab's selection run again;
					// for example, on tab 1 it selects 0 then 1, replacing the second fragment
					// afresh.
					mTabBarView.selectItem(1);
					mTabBarView.selectItem(0);
				} else {
					mTabBarView.selectItem(0);
					mTabBarView.selectItem(1);
				}
			}
		}
	}
	
	@Override
	protected void onReceive(String brodecast) {
		
		super.onReceive(brodecast);
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		
		super.taskFinished(type, result);
	}
}
