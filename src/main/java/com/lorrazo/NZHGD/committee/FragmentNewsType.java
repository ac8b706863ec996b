/*
 * Shows a pull-to-refresh list of entries, each labelled by its "name", for one column given
 * through setColumnData, fetched in pages of 20 from the category list task keyed by the column's
 * "id". A refresh resets to page 1 and replaces the rows, while load-more moves to the next page
 * and appends to them. taskFinished handles each reply: it rolls back the page number when a
 * load-more fails, and turns load-more on only when a full page arrives. Tapping a row opens
 * NewsListActivity with that entry's id and name.
 */
package com.lorrazo.NZHGD.committee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.ListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewsType extends ListViewPullFragment {

	/**
	 * Sent as "pagesize" with every request; a reply with at least this many items counts as a
	 * full page.
	 */
	final static int PageSize = 20;
	int mPageNo = 1;
	/**
	 * True while a load-more request is pending; taskFinished uses it to append instead of replace
	 * and to undo the page step on failure.
	 */
	boolean mIsReadMore = false;
	/**
	 * Rows shown by the adapter; null until the first reply with a data array.
	 */
	JSONArray mDataList;
	JSONObject mColumnObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more stays off until a reply fills a page.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	public void setColumnData(JSONObject obj) {
		mColumnObj = obj;
	}

	@Override
	public void getHeaderView() {
		
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A null list and an empty list both give zero rows.
				return mDataList != null && mDataList.length() > 0 ? mDataList
						.length() : 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity,
							R.layout.itemcell_committee_typelist, null);
				}
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					((TextView) convertView.findViewById(R.id.textview_title))
							.setText(obj.optString("name"));
				}
				return convertView;
			}
		};
	}

	@Override
	public void getFooterView() {

	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}
		// list positions are shifted by one for the list header
		JSONObject obj = mDataList.optJSONObject(position - 1);
		if (obj != null) {
			Intent i = new Intent(mActivity, NewsListActivity.class);
			i.putExtra("id", obj.optString("id"));
			i.putExtra("title",obj.optString("name"));
			startActivity(i);
		}
	}

	@Override
	public void OnRefreshListener() {
		// With no column, or a column without "id", nothing is requested and complete() just ends
		// the pull.
		if (mColumnObj == null || !mColumnObj.has("id")) {
			mListView.complete();
		} else {
			// Clearing mIsReadMore here makes the reply replace the rows rather than append.
			mPageNo = 1;
			mIsReadMore = false;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("categoryid", mColumnObj.optString("id"));
			params.put("pageno", mPageNo);
			params.put("pagesize", PageSize);
			DataLoader
					.getInstance()
					.startTaskForResult(
							TaskType.TaskOrMethod_ClientGzgxwcategorylist,
							params, this);
		}
	}

	@Override
	public void OnRemoreListener() {
		// Load-more is on only after a full page of this column, so mColumnObj is set here. The
		// page number moves on before the request, and the reply is appended.
		mPageNo++;
		mIsReadMore = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("categoryid", mColumnObj.optString("id"));
		params.put("pageno", mPageNo);
		params.put("pagesize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwcategorylist, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		if (mListView != null) {
			mListView.complete();
		}
		// Example: page 3 is requested and fails, so mPageNo falls back to 2 and the next
		// load-more asks for page 3 again.
		if ((result == null || result instanceof Error) && mIsReadMore) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(mActivity, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				switch (type) {
				case TaskOrMethod_ClientGzgxwcategorylist:
					if (result instanceof JSONObject
							&& ((JSONObject) result).has("data")) {
						JSONArray temp = ((JSONObject) result)
								.optJSONArray("data");
						// Example with PageSize 20: 20 items gives 20 > 19, so load-more turns on;
						// 7 items turns it off.
						if (temp != null && temp.length() > PageSize - 1) {
							mListView.setRemoreable(true);
						} else {
							mListView.setRemoreable(false);
						}
						// The flag is cleared once the reply is used, so a later refresh reply is
						// not appended.
						if (mIsReadMore) {
							mIsReadMore = false;
							mDataList = DataLoader.getInstance().joinJSONArray(
									mDataList, temp);
						} else {
							mDataList = temp;
						}
					} else {
						// A reply without "data" turns load-more off and keeps the current rows.
						mListView.setRemoreable(false);
					}
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		}
	}

}
