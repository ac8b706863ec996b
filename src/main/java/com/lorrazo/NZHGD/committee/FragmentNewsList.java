/*
 * Shows a paged list of news items for one category column, fetched from the server through
 * DataLoader and drawn as rows with a title and a time. A refresh requests page 1 and replaces the
 * list, while a load-more raises the page number and appends the results. Both share mPageNo and
 * mIsReadMore, which taskFinished reads to choose between append and replace and to roll back the
 * page after a failure. If setColumnData has not supplied a column with an "id" when a refresh or
 * load-more is handled, no request is sent. Tapping a row opens CommitteeDetailsActivity with that
 * item's id and title.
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
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.ListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNewsList extends ListViewPullFragment {
	//**************************************************************************************************************
	//【Fields】
	//**************************************************************************************************************
	static final int PageSize = 20;
	JSONObject mColumnObj;		//News list category column object
	JSONArray mDataList;		//News list
	int mPageNo = 1;			//Page number
	boolean mIsReadMore = false;//Whether the pending request loads more pages
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load-more stays off until taskFinished receives a full page.
		mListView.setRemoreable(false);
		mListView.startRefresh();
		
	}

	//**************************************************************************************************************
	//【Public】
	//**************************************************************************************************************
	/**
	 * Set the news list category column
	 * @param obj
	 */
	public void setColumnData(JSONObject obj){
		mColumnObj = obj;
	}
	
	//**************************************************************************************************************
	//【Overrides】
	//**************************************************************************************************************
	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				if (mDataList != null && mDataList.length() > 0){
					return mDataList.length();
				}else{
					return 0;
				}
			}

			@Override
			public View getView(int position, View convertView,	ViewGroup parent) {
				if (convertView == null){
					convertView = View.inflate(mActivity, R.layout.itemcell_committee_newslist, null);
				}

				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					((TextView) convertView.findViewById(R.id.textview_title)).setText(obj.optString("title"));
					
					String createtime = obj.optString("createtime");
					// Keeps only the first 10 characters of the time, so a value with a time of
					// day after the date is cut to its first 10 characters; empty or shorter
					// values are shown unchanged.
					if(!Utils.isTextEmpty(createtime) && createtime.length()>10){
						createtime = createtime.substring(0, 10);
					}
					
					((TextView) convertView.findViewById(R.id.textview_time)).setText(createtime);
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
		
		// Subtracts one to map the clicked row to its data index, so position 1 opens the first
		// item; position 0 gives optJSONObject(-1), which returns null, so nothing opens.
		JSONObject obj = mDataList.optJSONObject(position-1);
		if(obj != null){
			Intent intent = new Intent(mActivity, CommitteeDetailsActivity.class);
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("title", obj.optString("title"));
			startActivity(intent);
		}
	}
	

	//**************************************************************************************************************
	//【Override from ListViewPullFragment】
	//**************************************************************************************************************
	@Override
	public void OnRefreshListener() {
		
		if(mColumnObj!=null && mColumnObj.has("id")){
			// Resets to page 1 in replace mode so taskFinished overwrites the list instead of
			// appending to it.
			mPageNo = 1;
			mIsReadMore = false;

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("categoryid", mColumnObj.optString("id"));
			params.put("pageno", mPageNo);
			params.put("pagesize", PageSize);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwnewslist, params, this);
		}else{
			// Without a category id no request is sent, so the pull indicator is closed here
			// instead of in taskFinished.
			mListView.complete();
		}
	}

	@Override
	public void OnRemoreListener() {
		
		if(mColumnObj!=null && mColumnObj.has("id")){
			// Raised before the request is sent; taskFinished lowers it again if this load-more
			// fails or returns null.
			mPageNo++;
			mIsReadMore = true;

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("categoryid", mColumnObj.optString("id"));
			params.put("pageno", mPageNo);
			params.put("pagesize", PageSize);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwnewslist, params, this);
		}else{
			mListView.complete();
		}
	}
	

	//**************************************************************************************************************
	//【Task callback】
	//**************************************************************************************************************
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		
		if(mListView!=null){
			mListView.complete();
		}
		// Rolls back only a failed load-more, so the next one retries the same page: if page 3
		// fails, mPageNo returns to 2 and the next load-more asks for 3 again.
		if ((result == null || result instanceof Error) && mIsReadMore) {
			mIsReadMore = false;
			mPageNo--;
		}

		if (result == null)
			return;

		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			switch (type) {
			
			case TaskOrMethod_ClientGzgxwnewslist:
				if (result instanceof JSONObject && ((JSONObject)result).has("data")) {
					JSONArray temp = ((JSONObject)result).optJSONArray("data");
					// A full page enables load-more: with PageSize 20, 20 items pass the check (20
					// > 19), while 19 or fewer mean the last page was reached.
					if(temp!=null && temp.length()>PageSize-1){
						mListView.setRemoreable(true);
					}else{
						mListView.setRemoreable(false);
					}
					
					if (mIsReadMore) {
						mIsReadMore = false;
						// Appends the new page to the items already loaded instead of replacing
						// them.
						mDataList = DataLoader.getInstance().joinJSONArray(mDataList, temp);
					} else {
						mDataList = temp;
					}

				} else {
					// A response without "data" turns load-more off but leaves the current list in
					// place.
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
