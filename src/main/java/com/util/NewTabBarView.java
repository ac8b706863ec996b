package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs, like com.priledor.TabBarView, whose adapter restyles the tab's own view: the
 * current view of a tab is passed back to getSeletedView/getNOSeletedView as convertView. A tap
 * or selectItem selects a tab and reports it; selecting the current tab again does nothing.
 */
public class NewTabBarView extends LinearLayout {

	public interface TabBarAdapter {
		int getCount();

		View getSeletedView(int position, View convertView);

		View getNOSeletedView(int position, View convertView);
	}

	public interface OnItemSelectedListeners {
		void onItemSelected(int position);
	}

	private TabBarAdapter mAdapter;
	private OnItemSelectedListeners mOnItemSelectedListener;
	private int mCurrentPosition = -1;

	public NewTabBarView(Context context) {
		super(context);
	}

	public NewTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener) {
		mOnItemSelectedListener = listener;
	}

	public void setAdapter(TabBarAdapter adapter) {
		mAdapter = adapter;
		mCurrentPosition = -1;
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < adapter.getCount(); i++) {
			setTab(i, adapter.getNOSeletedView(i, null));
		}
	}

	private void setTab(final int position, View v) {
		if (getChildAt(position) != v) {
			if (position < getChildCount()) {
				removeViewAt(position);
			}
			addView(v, position, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		}
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectItem(position);
			}
		});
	}

	public void selectItem(int position) {
		if (position == mCurrentPosition) {
			return;
		}
		if (mCurrentPosition >= 0) {
			setTab(mCurrentPosition, mAdapter.getNOSeletedView(mCurrentPosition, getChildAt(mCurrentPosition)));
		}
		setTab(position, mAdapter.getSeletedView(position, getChildAt(position)));
		mCurrentPosition = position;
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(position);
		}
	}
}
