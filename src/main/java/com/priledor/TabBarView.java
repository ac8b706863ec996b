/*
 * Horizontal tab bar that builds equal-weight tab views from a TabBarAdapter and swaps a tab's
 * view between its selected and unselected forms. Each child's id equals its index, which the
 * click listener reads back to find the position. mCurrentPosition holds the selected index, with
 * 1000 meaning none. Selecting replaces the new tab's child, restores the old one, and notifies a
 * listener only when the index changed. Tab 3 also carries an unread badge.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.UserMsgControl;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

@SuppressLint("ClickableViewAccessibility")
public class TabBarView extends LinearLayout {
	private boolean mIsFirstCreate = true;
	/**
	 * 1000 is the no-selection marker: selectItem and clickItem check it, and cancleSelected
	 * restores it.
	 */
	private int mCurrentPosition = 1000;
	
	
	private OnItemSelectedListeners mOnItemSelectedListener;
	private OnItemClicks mOnItemClicks;
	Context                   mContext;
	private TabBarAdapter     mAdapter;
	
	public TabBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public TabBarView(Context context)
	{
		super(context);
		mContext = context;
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListeners listener)
	{
		mOnItemSelectedListener = listener;
	}
	
	public void setOnItemClicks(OnItemClicks listener)
	{
		mOnItemClicks = listener;
	}
	
	public void setAdapter(TabBarAdapter adpter){
		mAdapter = adpter;
		createUI();
	}
	
	/**
	 * Removing and then adding at the same index keeps every other child's index, so ids and
	 * positions stay equal. The selected view gets no click listener, so tapping the current tab
	 * does nothing, while the restored tab gets a fresh one. position must be a valid child index.
	 */
	public void selectItem(int position){
		if(mCurrentPosition!=position){
			removeViewAt(position);
			View v = mAdapter.getSeletedView(position);
			v.setId(position);
			addView(v, position, new LinearLayout.LayoutParams(-1,-1,1.0f));
			if(mCurrentPosition!=1000){
				removeViewAt(mCurrentPosition);
				v = mAdapter.getNOSeletedView(mCurrentPosition);
				addView(v, mCurrentPosition, new LinearLayout.LayoutParams(-1,-1,1.0f));
				v.setId(mCurrentPosition);
				v.setOnClickListener(new ItemSelect());
			}
			if (mOnItemSelectedListener != null)
				mOnItemSelectedListener.onItemSelected(position);
		}
		mCurrentPosition = position;
	}
	
	/**
	 * Same swap as selectItem, but it notifies the OnItemClicks listener instead.
	 */
	public void clickItem(int position){
		if(mCurrentPosition!=position){
			removeViewAt(position);
			View v = mAdapter.getSeletedView(position);
			v.setId(position);
			addView(v, position, new LinearLayout.LayoutParams(-1,-1,1.0f));
			if(mCurrentPosition!=1000){
				removeViewAt(mCurrentPosition);
				v = mAdapter.getNOSeletedView(mCurrentPosition);
				addView(v, mCurrentPosition, new LinearLayout.LayoutParams(-1,-1,1.0f));
				v.setId(mCurrentPosition);
				v.setOnClickListener(new ItemSelect());
			}
			if (mOnItemClicks != null)
				mOnItemClicks.onItemClicks(position);
		}
		mCurrentPosition = position;
	}
	
	public int getCurrentPosition(){
		return mCurrentPosition;
	}
	
	/**
	 * Call only while a tab is selected: with the 1000 marker, the removal index is past the last
	 * child.
	 */
	public void cancleSelected(){
		removeViewAt(mCurrentPosition);
		View v = mAdapter.getNOSeletedView(mCurrentPosition);
		addView(v, mCurrentPosition, new LinearLayout.LayoutParams(-1,-1,1.0f));
		v.setId(mCurrentPosition);
		v.setOnClickListener(new ItemSelect());
		mCurrentPosition = 1000;
	}
	
	private void createUI(){
		// Builds children only on the first setAdapter. Later calls swap the adapter without
		// rebuilding, so the new adapter must describe the same tabs.
		if (mIsFirstCreate){
			setOrientation(LinearLayout.HORIZONTAL);
			for(int i=0;i<mAdapter.getCount();i++){
				View v = mAdapter.getNOSeletedView(i);
				addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1.0f));
				v.setId(i);
				v.setOnClickListener(new ItemSelect());
			}
			mIsFirstCreate = false;
		}
	}
	
	public void setUnReadCount(Context context){
		int inum = DataLoader.getInstance().getClientNumTotal();
		if(!DataLoader.getInstance().isLogin()){
			inum = 0;
		}
		// Assumes child 3 exists and contains a view_read_icon TextView.
		TextView tv = (TextView) getChildAt(3).findViewById(R.id.view_read_icon);
		if(inum==0){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
		}
		// Two-digit counts get 2dp side padding instead of 4dp so the badge stays narrow: a count
		// of 12 gets 2dp, and a count of 5 gets 4dp.
		if(inum>9){
			tv.setPadding(Utils.dipToPixels(context, 2), 0, Utils.dipToPixels(context, 2), 0);
		}else{
			tv.setPadding(Utils.dipToPixels(context, 4), 0, Utils.dipToPixels(context, 4), 0);
		}
		tv.setText(inum+"");
	}
	
	class ItemClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int pos = v.getId();
			clickItem(pos);
		}
	}
	
	class ItemSelect implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Tapping tab 3 without a stored token sets the application's mIsMycenterToLogin flag
			// before the tab is selected.
			if(id==3 && !UserMsgControl.getInstance().hasToken(mContext)){
				((NZHGDApplication)((Activity)mContext).getApplication()).mIsMycenterToLogin = true;
			}
			selectItem(id);
		}
	}
	
	public interface TabBarAdapter{
		public int getCount();
		public View getSeletedView(int position);
		public View getNOSeletedView(int position);
	}
	
	public interface OnItemSelectedListeners{
		public void onItemSelected(int position);
	}
	
	public interface OnItemClicks{
		public void onItemClicks(int position);
	}

	/**
	 * Consuming every touch that reaches the bar itself keeps it from falling through to views
	 * behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
