package com.priledor.ListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older pull list: the same header row and behaviour as PullToRefreshListView, under the
 * names IXListViewListener, setPullLoadEnable, stopRefresh and stopLoadMore.
 */
public class XListView extends PullToRefreshListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(final IXListViewListener listener) {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
		setOnRemoreListener(new OnRemoreListener() {
			@Override
			public void onRemore() {
				listener.onLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		setRemoreable(enable);
	}

	public void stopRefresh() {
		complete();
	}

	public void stopLoadMore() {
		complete();
	}
}
