/*
 * Shows the comments for one item, whose id comes from the launching intent's "id" extra, in a
 * pull-to-refresh list and lets the user post a new comment. Pull-to-refresh and load-more both
 * ask DataLoader for the TaskOrMethod_GroupsComments task at 20 per page, and posting sends
 * TaskOrMethod_GroupsComment. Both answers come back to taskFinished, which tells them apart by
 * task type. mCurrentPage and mCommentListArray are shared by the listeners, the adapter and
 * taskFinished: page 1 replaces the list and later pages are appended through mergeJSONArray. A
 * voice screen can fill the input box through onActivityResult.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.ListView.PullToRefreshListView.OnRefreshListener;
import com.priledor.ListView.PullToRefreshListView.OnRemoreListener;
import com.priledor.ListViewCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 *点评 
 */
public class CommentActivity extends BaseActivity{
	
	private PullToRefreshListView mPulltoListview;
	private EditText mEditText;
	/**
	 * Page number of the last list request; 1 tells taskFinished to replace the list instead of
	 * appending to it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Rows shown by the adapter; null until the first page arrives, which getCount reports as 0
	 * rows.
	 */
	private JSONArray mCommentListArray;
	private JSONObject mResultObj;
	/**
	 * Item id sent as "id" in every list and post request.
	 */
	private String mId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_comment);
		
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.comment_title));
		mTextViewRight.setVisibility(View.GONE);
		mPulltoListview = (PullToRefreshListView)findViewById(R.id.xlistview);
		mEditText = (EditText)findViewById(R.id.edit_comment);
		mId = mIntent.getStringExtra("id");
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			    // Fires on the Done action or on the release of an Enter key, so a hardware Enter
			    // press is handled once rather than on both key down and key up.
			    if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
								.getAction() == KeyEvent.ACTION_UP)) {
					String string = mEditText.getText().toString();
					// Empty input only shows a hint; any non-empty text, including text of only
					// spaces, is posted.
					if(string == null || string.length() <= 0){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.item_comment_null_hint), Toast.LENGTH_SHORT).show();
						
					}else{
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", mId);
						params.put("comment",string);
						// The progress dialog stays up until taskFinished removes it.
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsComment, params, CommentActivity.this);
					}
			    }
			    
			    // Returning true for every action marks it as handled, so the editor does no
			    // default handling of its own.
			    return true;
			}
		});
		findViewById(R.id.voice_search_view).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks ZDActivity, with type 2, for spoken text; request code 11000 is matched in
				// onActivityResult.
				Intent voiceIntent = new Intent(CommentActivity.this, ZDActivity.class);
				voiceIntent.putExtra("type", 2);
				startActivityForResult(voiceIntent, 11000);
			}
		});
		mPulltoListview.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1, so its answer replaces the whole list.
				mCurrentPage = 1;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mId);
				params.put("pagesize", 20);
				params.put("pageno", mCurrentPage);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsComments, params, CommentActivity.this);
			}
		});
		mPulltoListview.setOnRemoreListener(new OnRemoreListener() {
			
			@Override
			public void onRemore() {
				// The counter is advanced before the request, so a page above 1 makes taskFinished
				// append the answer.
				mCurrentPage ++;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", mId);
				params.put("pagesize", 20);
				params.put("pageno", mCurrentPage);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsComments, params, CommentActivity.this);
			}
		});
		mPulltoListview.setAdapter(new ContentAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is built only when there is no recycled view; its tag holds the
				// ListViewCell that setData fills, so recycled views are refilled the same way.
				if(convertView == null){
					ListViewCell cell = new ListViewCell(CommentActivity.this,1010);
					convertView = cell.getView();
					convertView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
				}
				
				// optJSONObject gives null for an entry that is not an object.
				JSONObject jsObj = mCommentListArray.optJSONObject(position);
				
				((ListViewCell)convertView.getTag()).setData(jsObj);
				return convertView;
			}
			
			@Override
			public int getCount() {
				return mCommentListArray == null ? 0: mCommentListArray.length();
			}
		});
		// Load-more is enabled and the first page is requested as soon as the screen opens.
		mPulltoListview.setRemoreable(true);
		mPulltoListview.startRefresh();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the voice request replaces the input text with its
		// "keyword" extra.
		if (requestCode == 11000 && resultCode == RESULT_OK) {
			mEditText.setText(data
					.getStringExtra("keyword"));
		}
	}
	@Override
	public void taskFinished(TaskType type, Object result) {
		// Both task types end here, so the pull indicator and the dialog are cleared whichever one
		// finished.
		mPulltoListview.complete();
		removeDialogCustom();
		// A null result changes nothing beyond the cleanup above.
		if(result != null){
			if(result instanceof Error){
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				// A failed list load turns load-more off; a failed post leaves it as it was.
				if(type == TaskType.TaskOrMethod_GroupsComments){
					mPulltoListview.setRemoreable(false);
				}
			}else{
				mResultObj = (JSONObject) result;
				if(type == TaskType.TaskOrMethod_GroupsComments){
					// An answer without "comments" counts as no more data; for example, a page
					// past the end shows the empty hint and stops load-more.
					if(!mResultObj.has("comments")){
						Toast.makeText(this, getResources().getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						mPulltoListview.setRemoreable(false);
					}else{
						if(mCurrentPage == 1){
							mCommentListArray = mResultObj.optJSONArray("comments");
						}else{
							mCommentListArray = mergeJSONArray(mCommentListArray, mResultObj.optJSONArray("comments"));
						}
						// Load-more stays on only while the merged list holds more than 6
						// comments and this page brought some. A total of 6 or fewer turns it
						// off, whatever the page size of 20.
						if(mCommentListArray != null && mCommentListArray.length() > 6
								&& mResultObj.optJSONArray("comments") != null && mResultObj.optJSONArray("comments").length() > 0){
							mPulltoListview.setRemoreable(true);
						}else{
							mPulltoListview.setRemoreable(false);
						}
					}
				}else{
					// Any other task type is taken as the post. On success the input is cleared,
					// the keyboard hidden and the list reloaded from page 1, so the new comment is
					// fetched again.
					Toast.makeText(this, getResources().getString(R.string.comment_sendsuccess), Toast.LENGTH_SHORT).show();
					mEditText.setText("");
					Utils.removeSoftKeyboard(CommentActivity.this);
					mCurrentPage = 1;
					if(mPulltoListview != null){
						mPulltoListview.setRemoreable(true);
						// Stacking from the bottom is switched on if needed and then off, so the
						// list ends up stacked from the top before the refresh.
						if(!mPulltoListview.isStackFromBottom()){
							mPulltoListview.setStackFromBottom(true);
						}
						mPulltoListview.setStackFromBottom(false);
						mPulltoListview.startRefresh();
					}
				}
			}
		}
	}
	/**
	 * Appends array2 into array1 in place and returns array1; without array1, array2 is the
	 * list. Entries of array2 that are not objects are appended as null.
	 */
	public JSONArray mergeJSONArray(JSONArray array1,JSONArray array2){
		if(array1 == null){
			return array2;
		}
		if(array2 == null){
			return array1;
		}
		for(int i = 0; i < array2.length(); i ++){
			array1.put(array2.optJSONObject(i));
		}
		return array1;
	}
}
