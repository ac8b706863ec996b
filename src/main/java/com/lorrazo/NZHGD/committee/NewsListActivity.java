/*
 * Shows a paged list of news items for the category id passed in the launching intent, with
 * pull-to-refresh and load-more. OnRefreshListener and OnRemoreListener both request a page
 * through DataLoader, with this activity as the callback. taskFinished then either replaces or
 * appends the shared mDataList, which the adapter renders. The mPageNo and mIsReadMore fields must
 * match the request in flight, because the callback uses them to decide how to merge or roll back.
 * Tapping a row opens CommitteeDetailsActivity with that item's id and title.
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
import com.lorrazo.NZHGD.ListViewPullActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends ListViewPullActivity {
    
    /**
     * Stays null until the first successful response, so the adapter reports zero rows until then.
     */
    JSONArray mDataList;
    
    int mPageNo = 1;
    
    /**
     * Set only while a load-more request is pending; it tells taskFinished to append rather than
     * replace.
     */
    boolean mIsReadMore = false;
    
    static final int PageSize = 20;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Load-more stays off until a response returns a full page.
        mListView.setRemoreable(false);
        
        mListView.startRefresh();
        
    }
    
    @Override
    public void getHeaderView() {
        
    }
    
    @Override
    public void getAdapter() {
        
        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Covers both the null list before any load and an empty page.
                if (null != mDataList && mDataList.length() > 0) return mDataList.length();
                return 0;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(NewsListActivity.this, R.layout.itemcell_committee_newslist, null);
                }
                
                JSONObject obj = mDataList.optJSONObject(position);
                if (null != obj) {
                    ((TextView) convertView.findViewById(R.id.textview_title)).setText(obj.optString("title"));
                    String createtime = obj.optString("createtime");
                    if (!Utils.isTextEmpty(createtime)) {
                        // Keeps only the first 10 characters: a 19-character value becomes its
                        // leading 10, while shorter values show unchanged.
                        if (createtime.length() > 10) createtime = createtime.substring(0, 10);
                    }
                    ((TextView) convertView.findViewById(R.id.textview_time)).setText(createtime);
                }
                
                return convertView;
            }
        };
        
    }
    
    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        
        if (null == mDataList) return;
        if (mDataList.length() == 0) return;
        
        // The data index is one less than the list position, so position 0 gives index -1, for
        // which optJSONObject returns null and the click is ignored.
        JSONObject obj = mDataList.optJSONObject(position - 1);
        if (null == obj) return;
        
        Intent intent = new Intent(this, com.lorrazo.NZHGD.committee.CommitteeDetailsActivity.class);
        intent.putExtra("id", obj.optString("id"));
        intent.putExtra("title", obj.optString("title"));
        startActivity(intent);
        
    }
    
    @Override
    public void OnRefreshListener() {
        // A refresh always starts again from page 1 and discards any pending append mode.
        mPageNo = 1;
        mIsReadMore = false;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("categoryid", getIntent().getStringExtra("id"));
        params.put("pageno", mPageNo);
        params.put("pagesize", PageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwnewslist, params, NewsListActivity.this);
    }
    
    @Override
    public void OnRemoreListener() {
        // The page number is advanced before the request; taskFinished undoes this if the request
        // fails.
        mPageNo++;
        mIsReadMore = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("categoryid", getIntent().getStringExtra("id"));
        params.put("pageno", mPageNo);
        params.put("pagesize", PageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwnewslist, params, NewsListActivity.this);
    }
    
    @Override
    public void taskFinished(TaskType type, Object result) {
        super.taskFinished(type, result);
        
        if (null != mListView) mListView.complete();
        // Rolls back a failed load-more so the next attempt asks for the same page, e.g. a failed
        // page 3 returns mPageNo to 2.
        if ((null == result || result instanceof Error) && mIsReadMore) {
            mIsReadMore = false;
            mPageNo--;
        }
        
        // A null result from a refresh is dropped silently, with no message and no change to the
        // list.
        if (null == result) return;
        
        if (result instanceof Error) {
            Error err = (Error) result;
            Toast.makeText(this, err.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (type) {
        
            case TaskOrMethod_ClientGzgxwnewslist:
                if (result instanceof JSONObject && ((JSONObject) result).has("data")) {
                    
                    JSONArray temp = ((JSONObject) result).optJSONArray("data");
                    // More is offered only when a full page came back: 20 items enables it, while
                    // 13 items disables it.
                    if (null != temp && temp.length() > (PageSize - 1)) {
                        mListView.setRemoreable(true);
                    } else {
                        mListView.setRemoreable(false);
                    }
                    if (mIsReadMore) {
                        mIsReadMore = false;
                        // Appends the new page to the rows already shown.
                        mDataList = DataLoader.getInstance().joinJSONArray(mDataList, temp);
                        
                    } else {
                        mDataList = temp;
                    }
                    
                } else {
                    // A response without a data array turns off load-more but leaves the current
                    // rows in place.
                    mListView.setRemoreable(false);
                }
                if (null != mListAdapter) mListAdapter.notifyDataSetChanged();
                
                break;
            
        }
        
    }
    
}
