/*
 * Shows a paged list of news items for the category whose id comes from the launching intent's
 * "id" extra, loaded through the shared DataLoader. A pull-to-refresh asks for page one and
 * replaces the list, while pulling for more asks for the next page and appends it. Both requests
 * end in taskFinished, which undoes the page step of a failed load-more, uses the page size to
 * decide whether more can be asked for, and redraws the adapter. Tapping a row opens the detail
 * screen with that item's id and title.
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
import com.lorrazo.NZHGD.ListViewPullActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitteeSearchResultListActivity extends ListViewPullActivity {
	/**
	 * Number of the most recently requested page, kept one-based.
	 */
	int mPageNo=1;
	/**
	 * Tells taskFinished whether the pending response should be appended to the list rather than
	 * replace it.
	 */
	boolean mIsReadMore=false;
	JSONArray mDataList;
	static final int PageSize=20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.committee_title);
		// Load-more stays off until a response shows a full page.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}
	@Override
	public void getHeaderView() {
	}
	@Override
	public void getAdapter() {
		mListAdapter=new ContentAdapter(){
			@Override
			public int getCount() {
				// Before the first response arrives, mDataList is null and the list shows no rows.
				return (mDataList!=null && mDataList.length()>0)?
						mDataList.length():0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView=View.inflate(CommitteeSearchResultListActivity.this, R.layout.itemcell_committee_newslist, null);
				}
				JSONObject obj=mDataList.optJSONObject(position);
				if(obj!=null){
					((TextView)convertView.findViewById(R.id.textview_title)).setText(obj.optString("title"));
					((TextView)convertView.findViewById(R.id.textview_time)).setText(obj.optString("createtime"));
				}
				return convertView;
			}
		};
	}
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
		if(mDataList==null || mDataList.length()==0){
			return;
		}
		// the pull list's header row takes position 0
		JSONObject obj=mDataList.optJSONObject(position-1);
		if(obj!=null){
			Intent intent = new Intent(this, CommitteeDetailsActivity.class);
			intent.putExtra("id", obj.optString("id"));
			intent.putExtra("title", obj.optString("title"));
			startActivity(intent);
		}
	}
	@Override
	public void OnRefreshListener() {
		mPageNo=1;
		mIsReadMore=false;
	    HashMap<String, Object> params=new HashMap<String, Object>();
	    params.put("categoryid", getIntent().getStringExtra("id"));
	    params.put("pageno", mPageNo);
	    params.put("pagesize", PageSize);
	    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwnewslist, params, this);
	}
	@Override
	public void OnRemoreListener() {
		// The page advances before the request. If it fails, taskFinished steps back, so a failed
		// page 3 leaves mPageNo at 2 and the next pull asks for page 3 again.
		mPageNo += 1;
		mIsReadMore=true;
	    HashMap<String, Object> params=new HashMap<String, Object>();
	    params.put("categoryid", getIntent().getStringExtra("id"));
	    params.put("pageno", mPageNo);
	    params.put("pagesize", PageSize);
	    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwnewslist, params, this);
	}
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		if(mListView!=null){
			mListView.complete();
		}
		// The rollback comes before the error check, because that branch returns early.
		if((result==null || result instanceof Error) && mIsReadMore){
			mIsReadMore=false;
			mPageNo -= 1;
		}
		if(result!=null){
			if(result instanceof Error){
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			switch (type) {
			case TaskOrMethod_ClientGzgxwnewslist:
				if(result instanceof JSONObject && ((JSONObject)result).has("data")){
					JSONArray temp=((JSONObject)result).optJSONArray("data");
					// a full page means more may follow
					if(temp!=null && temp.length()>PageSize-1){
						mListView.setRemoreable(true);
					}
					else{
						mListView.setRemoreable(false);
					}
					if(mIsReadMore){
						mIsReadMore=false;
						// Appends the new page after the rows already shown.
						mDataList=DataLoader.getInstance().joinJSONArray(mDataList, temp);
					}
					else{
						mDataList=temp;
					}
				}
				else{
					// A reply without "data" keeps the current rows but stops further paging.
					mListView.setRemoreable(false);
				}
				if(mListAdapter!=null){
					mListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
}
