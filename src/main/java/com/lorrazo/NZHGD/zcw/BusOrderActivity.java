/*
 * Shows the bus orders as a pull-to-refresh list. The refresh listener asks DataLoader for a
 * BusType_Order task with this activity as listener, and taskFinished stores a JSONArray result in
 * mJSArr and notifies the adapter. The inner adapter reads its rows straight from mJSArr. A tapped
 * row's JSON object is passed as a string to the details screen, and the bus_null view and the
 * list swap visibility depending on whether any orders came back.
 */
package com.lorrazo.NZHGD.zcw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusOrderActivity extends BaseActivity {
	// View Init
	private PullToRefreshListView mPulltoListview; // Pull to refresh
	private ContentAdapter mListAdapter; // List adapter
	/**
	 * Latest loaded orders, shared by the adapter and the click handler; null until the first
	 * JSONArray result, then replaced by each new one.
	 */
	private JSONArray mJSArr;

	// Activity Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_busorder_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
		mTextViewTitle.setTextColor(Color.argb(255, 237, 237, 237));
		mTextViewTitle.setText(getResources().getString(R.string.busorder_title1));
		initListView();

		// Must come after initListView, which sets the refresh listener and the adapter this
		// refresh relies on.
		mPulltoListview.startRefresh();

	}

	// Init ListView and load data
	private void initListView() {
		mPulltoListview = (PullToRefreshListView) mainLayout
				.findViewById(R.id.bus_order_listview);
		mPulltoListview
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						DataLoader.getInstance().startTaskForResult(
								TaskType.BusType_Order, null,
								BusOrderActivity.this);
					}
				});
		mPulltoListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 0 is the refresh header, so data rows are shifted by one
						if (mJSArr == null)
							return;
						// Tapping the first order gives arg2 = 1, so index 0; an index outside the
						// array yields null from optJSONObject, which the next check stops.
						JSONObject obj = mJSArr.optJSONObject(arg2 - 1);
						if (obj == null)
							return;
						Intent intent = new Intent(BusOrderActivity.this,BusOrderDetailsActivity.class);
						intent.putExtra("data", obj.toString());
						startActivity(intent);
					}
				});
		// Only the first call creates and attaches the adapter; later calls just redraw it.
		if (mListAdapter == null) {
			mListAdapter = new ListAdapter();
			mPulltoListview.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
		mPulltoListview.setRemoreable(false);

	}

	// TaskListener Delegate
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);

		// Stopped before the result checks so the refresh indicator also ends on null or error
		// results.
		if (mPulltoListview != null)
			mPulltoListview.complete();

		if (result == null) {
			return;
		}
		// An error only shows a toast; mJSArr and the list keep their previous data.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case BusType_Order:
			if (result instanceof JSONArray) {
				mJSArr = (JSONArray) result;
				// An empty array shows bus_null and hides the list, but the adapter is still
				// notified so the list drops its old rows.
				if (mJSArr != null && mJSArr.length() > 0) {
					findViewById(R.id.bus_null).setVisibility(View.GONE);
					mPulltoListview.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.bus_null).setVisibility(View.VISIBLE);
					mPulltoListview.setVisibility(View.GONE);
				}
				mListAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ListAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// Returning 0 while nothing is loaded keeps getView from reading a null mJSArr.
			if (mJSArr == null || mJSArr.length() == 0)
				return 0;
			else {
				return mJSArr.length();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject obj = mJSArr.optJSONObject(position);
			if (convertView == null) {
				// Built only when no recycled view exists; each cell is 150 dip tall, converted to
				// pixels, and its tag holds the ListViewCell that setData fills.
				convertView = new ListViewCell(BusOrderActivity.this, 1015)
						.getView();
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(
								BusOrderActivity.this, 150.0F)));
			}
			((ListViewCell) convertView.getTag()).setData(obj);
			return convertView;
		}

	}
}
