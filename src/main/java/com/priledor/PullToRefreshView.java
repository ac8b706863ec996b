package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout whose first child is a refresh row of its own, above the children of the
 * layout and those given to otherAddView. Pulling the content down at its top, or
 * startRefreshing, shows the row and calls OnRefreshListener; onRefreshComplete hides it. The row
 * is hidden by a zero height, so callers may set all children visible.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshView view);
	}

	private OnRefreshListener mOnRefreshListener;
	private TextView mHeaderText;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mReady;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(0xFF999999);
		addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void otherAddView(View child, ViewGroup.LayoutParams params) {
		addView(child, params);
	}

	private void showHeader(String text) {
		mHeaderText.setText(text);
		mHeaderText.getLayoutParams().height = (int) (44 * getResources().getDisplayMetrics().density);
		mHeaderText.requestLayout();
	}

	public void startRefreshing() {
		mRefreshing = true;
		showHeader("正在刷新...");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.getLayoutParams().height = 0;
		mHeaderText.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& ev.getY() - mDownY > 10 * getResources().getDisplayMetrics().density) {
			// Takes the gesture only when no child can scroll further up.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).canScrollVertically(-1)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mReady = ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density;
			showHeader(mReady ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mReady && ev.getAction() == MotionEvent.ACTION_UP) {
				startRefreshing();
			} else {
				onRefreshComplete();
			}
			mReady = false;
			break;
		}
		return true;
	}
}
