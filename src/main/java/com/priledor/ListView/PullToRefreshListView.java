package com.priledor.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh row of its own as its first header, so callers' item positions run
 * one past their data indexes. Pulling down at the top, or startRefresh, shows the row and calls
 * OnRefreshListener; while remoreable, reaching the end of the list shows a loading row at the
 * bottom and calls OnRemoreListener. complete() ends either state.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRemoreListener {
		void onRemore();
	}

	private OnRefreshListener mOnRefreshListener;
	private OnRemoreListener mOnRemoreListener;
	private boolean mRemoreable;
	private boolean mRefreshing;
	private boolean mRemoring;

	private TextView mHeaderText;
	private TextView mFooterText;
	private float mDownY = -1;
	private boolean mReady;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = newStateText(context);
		header.addView(mHeaderText);
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		mFooterText = newStateText(context);
		mFooterText.setText("正在加载...");
		footer.addView(mFooterText);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private TextView newStateText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xFF999999);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(0, padding, 0, padding);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setVisibility(View.GONE);
		return text;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mOnRemoreListener = listener;
	}

	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
	}

	/** Shows the refresh row at the top and asks the listener for fresh data. */
	public void startRefresh() {
		mRefreshing = true;
		mHeaderText.setText("正在刷新...");
		mHeaderText.setVisibility(View.VISIBLE);
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/** Ends a refresh or a load-more and hides their rows. */
	public void complete() {
		mRefreshing = false;
		mRemoring = false;
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && mDownY >= 0 && getFirstVisiblePosition() == 0) {
				mReady = ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density;
				mHeaderText.setText(mReady ? "松开刷新" : "下拉刷新");
				mHeaderText.setVisibility(ev.getY() > mDownY ? View.VISIBLE : View.GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (!mRefreshing) {
				if (mReady && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					mHeaderText.setVisibility(View.GONE);
				}
			}
			mReady = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mRemoreable && !mRemoring && !mRefreshing && mOnRemoreListener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mRemoring = true;
			mFooterText.setVisibility(View.VISIBLE);
			mOnRemoreListener.onRemore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
