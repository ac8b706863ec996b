/*
 * Runs a keyword search against a remote task and shows the paged results in a pull-to-refresh
 * list, with the keyword highlighted in each title. A keyboard search calls refresh, which resets
 * to page one; pulling down repeats the last keyword, and load-more asks for the next page. Every
 * request goes through DataLoader and its result arrives in taskFinished, which replaces or
 * appends mDataList depending on mIsReadMore, undoes the page step when a load-more fails, and
 * switches between the list and the empty placeholder. mKeyWord is set only when a new search
 * succeeds.
 */
package com.lorrazo.NZHGD.committee;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListView.PullToRefreshListView.OnRefreshListener;
import com.priledor.ListView.PullToRefreshListView.OnRemoreListener;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitteeSearchActivity extends BaseActivity{

	/**
	 * Page number of the latest request, starting at 1; load-more increments it and taskFinished
	 * decrements it again if that request fails.
	 */
	int mPageNo = 1;
	static final int PageSize = 10;
	JSONArray mDataList;
	/**
	 * True while a load-more request is pending, so taskFinished appends the page instead of
	 * replacing the list.
	 */
	boolean mIsReadMore = false;
	/**
	 * Marks a result as coming from a new keyboard search, so taskFinished knows to capture the
	 * keyword; it is cleared whatever the outcome.
	 */
	boolean mIsSearch = false;
	ContentAdapter mListAdapter;
	PullToRefreshListView mListView;
	/**
	 * Stays null until the first successful search; refresh, load-more and title highlighting all
	 * reuse it.
	 */
	String mKeyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_committee_search);
		findViewById(R.id.baeselayout_navbar).setVisibility(View.GONE);
		((EditText)findViewById(R.id.edittext)).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		((EditText)findViewById(R.id.edittext)).setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		        // Accepts either the IME search action or a hardware Enter key; event is null for
		        // plain IME actions, hence the null check.
		        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
		                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
		        	String str = ((EditText)findViewById(R.id.edittext)).getText().toString();
		        	if (!Utils.isTextEmpty(str)) {
		        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.edittext)).getWindowToken(), 0);
					    mIsSearch = true;
		            	showDialogCustom();
		        		refresh(str);
		        	}
		        	else {
		        		Toast.makeText(CommitteeSearchActivity.this, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
		        	}
		        }
		        // Returns true even when nothing was searched, so the editor treats every action
		        // as consumed.
		        return true;
		    }
		});
		initListView();
	}

	public void onCancleClick(View view) {
		finish();
	}
	
	/**
	 * Resetting the page and the read-more flag makes taskFinished replace the list rather than
	 * append to it.
	 */
	private void refresh(String keyword) {
		mPageNo = 1;
		mIsReadMore = false;
    	HashMap<String, Object> hash = new HashMap<String, Object>();
		hash.put("keyword", keyword);
		hash.put("pageno", mPageNo);
		hash.put("pagesize", PageSize);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwsearch, hash, CommitteeSearchActivity.this);
	}
	
	private void initListView() {
		mListView = (PullToRefreshListView)findViewById(R.id.pulltolistview);
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Nothing has been searched yet: there is no keyword to send.
				if (mKeyWord == null) {
					mListView.complete();
				} else {
					refresh(mKeyWord);
				}
			}
		});
		mListView.setAdapter(mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Reports zero rows until a result has been stored, so getView is never asked for
				// rows before data exists.
				return ((mDataList != null) && (mDataList.length() > 0)) ? mDataList.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(CommitteeSearchActivity.this, R.layout.itemcell_committee_newslist, null);
				}
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					((TextView)convertView.findViewById(R.id.textview_time)).setText(obj.optString("createtime"));
					String appNameKey = obj.optString("title");
					// Matching is case-insensitive and colours only the first occurrence; for the
					// title "Annual Report" and the keyword "report", index is 7 and the span
					// covers characters 7 to 13.
					if (appNameKey.toLowerCase().indexOf(mKeyWord.toLowerCase()) != -1) {
						int index = appNameKey.toLowerCase().indexOf(mKeyWord.toLowerCase());
						Spannable spannableString = new SpannableString(appNameKey);
						SpannableString spanName = new SpannableString(appNameKey);
						spanName.setSpan(new ForegroundColorSpan(Color.argb(255, 70, 137, 205)), index, index + mKeyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView)convertView.findViewById(R.id.textview_title)).setText(spanName);
					}
					else {
						((TextView)convertView.findViewById(R.id.textview_title)).setText(appNameKey);
					}
				}
				return convertView;
			}
			
		});
		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new OnRemoreListener() {
			@Override
			public void onRemore() {
				// The page is advanced before sending; if the request fails, taskFinished steps it
				// back so the same page can be retried.
				mPageNo++;
				mIsReadMore = true;
		    	HashMap<String, Object> hash = new HashMap<String, Object>();
				hash.put("keyword", mKeyWord);
				hash.put("pageno", mPageNo);
				hash.put("pagesize", PageSize);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwsearch, hash, CommitteeSearchActivity.this);
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mDataList == null || mDataList.length() == 0) {
					return;
				}
				// Click positions run one ahead of mDataList indexes, so the row at position 1
				// opens item 0.
				JSONObject obj = mDataList.optJSONObject(position - 1);
				if (obj != null) {
					Intent intent = new Intent(CommitteeSearchActivity.this, CommitteeDetailsActivity.class);
					intent.putExtra("id", obj.optString("id"));
					intent.putExtra("title", obj.optString("title"));
					startActivity(intent);
				}
			}
		});
	}
	
    @Override
    public void taskFinished(TaskType type, Object result)
    {
        // The dialog and the pull or load indicator are closed first, whatever the outcome.
        super.taskFinished(type, result);
        removeDialogCustom();
        if (mListView != null) {
        	mListView.complete();
        }
        // A null result counts as a failure: a pending load-more gives back its page number, and
        // the list is left unchanged.
        if (result == null)
        {
        	mIsSearch = false;
        	if (mIsReadMore) {
        		mIsReadMore = false;
        		mPageNo--;
        	}
        }
        else if (result instanceof Error)
        {
        	mIsSearch = false;
        	if (mIsReadMore) {
        		mIsReadMore = false;
        		mPageNo--;
        	}
        	// Any exception raised while showing the message is caught, so a failed toast cannot
        	// escape from taskFinished.
        	try {
                Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_LONG).show();
        	}
        	catch (Exception exception) {
            	
        	}
        }
        else
        {
            switch (type)
            {
                case TaskOrMethod_ClientGzgxwsearch:
                	if (mIsSearch) {
                		mIsSearch = false;
                		// The keyword is read from the edit text when the result arrives, and only
                		// for a new search, so later refreshes and load-mores reuse it.
                		mKeyWord = ((EditText)findViewById(R.id.edittext)).getText().toString();
                	}
        			if ((result instanceof JSONObject) && ((JSONObject)result).has("data")) {
        				JSONArray temp = ((JSONObject)result).optJSONArray("data");
        				// A full page suggests more results may exist: 10 items keep load-more
        				// enabled, while 9 disable it.
        				if (temp != null && temp.length() > PageSize - 1) {
                        	mListView.setRemoreable(true);
        				}
        				else {
                        	mListView.setRemoreable(false);
        				}
        				// A load-more result is joined onto the existing list; any other result
        				// replaces it.
        				if (mIsReadMore) {
        					mIsReadMore = false;
        					mDataList = DataLoader.getInstance().joinJSONArray(mDataList, temp);
        				}
        				else {
        					mDataList = temp;
        				}
        			}
        			else {
                    	// A result with no data key turns load-more off and leaves the current
                    	// list as it was.
                    	mListView.setRemoreable(false);
        			}
            		// The empty placeholder takes the list's place whenever no rows remain,
            		// including after a search that found nothing.
            		if (mDataList == null || mDataList.length() == 0) {
                		findViewById(R.id.group_null).setVisibility(View.VISIBLE);
                		mListView.setVisibility(View.GONE);
            		}
            		else {
                		findViewById(R.id.group_null).setVisibility(View.GONE);
                		mListView.setVisibility(View.VISIBLE);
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
