/*
 * Shows search results in a pull-to-refresh list for a keyword and data type taken from the
 * launching Intent. Each refresh sends the current mKeyWord and mDatatype, with city "gzt", to
 * DataLoader as a search task. A refresh starts on create, on the keyboard search key, or when
 * ZDActivity returns a keyword. taskFinished replaces mFavorArray and notifies the adapter, whose
 * getCount and getView read that shared array. The activity registers with the application in
 * onCreate and unregisters in onDestroy.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.Config;
import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.priledor.MyEnshrineListItemFragment;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements TaskListener{

	private EditText mEditView;
	private PullToRefreshListView mPulltoListview;
	
	/**
	 * Rows of the current list. Null or empty shows no rows. Each finished list or search task
	 * replaces it whole.
	 */
	private JSONArray mFavorArray;
	private ListViewAdapter listViewAdapter;
	private boolean isDone=false;
	/**
	 * When true, the next taskFinished resets it and hides loadingView.
	 */
	private boolean isRemove=false;
	
	private String mDatatype,mKeyWord;
	private RelativeLayout loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serach_activity);
		((NZHGDApplication)getApplication()).addActivityPCenter(SearchActivity.this);
		mEditView=(EditText) findViewById(R.id.searchnavbar_edittext_view);
		
		findViewById(R.id.search_right_textview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Either extra is null if the Intent lacks it.
		mKeyWord=getIntent().getStringExtra("keyword");
		mDatatype=getIntent().getStringExtra("datatype");
		
		mEditView.setText(mKeyWord);
		// Puts the cursor after the prefilled keyword. Selection works only on a Spannable.
		Editable editable=mEditView.getText();
	    if (editable instanceof Spannable) {  
	        Spannable spanText = (Spannable) editable;  
	        Selection.setSelection(spanText, editable.length());  
	    }
	    
	    loadingView=(RelativeLayout) findViewById(R.id.start_up_loading);
		// Must run after mKeyWord is read, because initListView starts the first refresh at once.
		initListView();
		
		mEditView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);  
		mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			         
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				// IME actions pass a null event, hence the null check before testing for hardware
				// Enter.
				if (actionId == EditorInfo.IME_ACTION_SEARCH  ||   
	            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))  
	            { 
					String searchtext=mEditView.getText().toString();
					// Empty text shows a toast, keeps the previous keyword and falls through to
					// return true. Non-empty text replaces the keyword and refreshes.
					if(searchtext!=null&&!searchtext.equals("")){
						mKeyWord=searchtext;
						mPulltoListview.startRefresh();
						return false;
					}else{
						Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
					}
				}
					return true;
				}
	        }); 
		
		
		findViewById(R.id.search_micview).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				Intent intent;
				intent = new Intent(
						SearchActivity.this,
						ZDActivity.class);
				intent.putExtra("type",1);
				// Request code 11000 is what onActivityResult matches on.
				startActivityForResult(intent, 11000);
			}
		});
	}
	
	private void initListView() {
		mPulltoListview = (PullToRefreshListView) findViewById(R.id.pulltolistview);//收藏列表
		mPulltoListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				// The params are rebuilt on every refresh, so a changed mKeyWord is used by the
				// next request.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("keyword", mKeyWord);
				params.put("datatype", mDatatype);
				params.put("city", "gzt");
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_SearchSearch, params,
						SearchActivity.this);
			}
		});
		
		// The adapter is created once. A later call only notifies it.
		if (listViewAdapter == null) {
			listViewAdapter = new ListViewAdapter();
			mPulltoListview.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.notifyDataSetChanged();
		}
		mPulltoListview.setRemoreable(false);
		mPulltoListview.startRefresh();
	}

	
	class ListViewAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// Returns 0 for a null or empty array, otherwise the array length.
			return mFavorArray == null || mFavorArray.length() == 0?0:mFavorArray.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled views are cast back; only this adapter creates them, so each is a
			// MyEnshrineListItemFragment.
			if (convertView == null) {
				view = new MyEnshrineListItemFragment(SearchActivity.this);
			} else {
				view = convertView;
			}
			((MyEnshrineListItemFragment) view).setData(isDone,position,mFavorArray);
			return view;
		}

	}
	
	
	public void goback(View v){
		finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 11000 replaces the keyword and searches again.
		if (requestCode == 11000 && resultCode == RESULT_OK) {
			mKeyWord=data.getStringExtra("keyword");
			mEditView.setText(mKeyWord);
			Editable editable=mEditView.getText();
		    if (editable instanceof Spannable) {
		        Spannable spanText = (Spannable) editable;
		        Selection.setSelection(spanText, editable.length());
		    }
			mPulltoListview.startRefresh();
		}
	}
	@Override
	public void taskStarted(TaskType type) {
		
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// Runs before the result check, so the refresh indicator stops even when the task fails.
		mPulltoListview.complete();
		if(isRemove){
			isRemove=false;
			loadingView.setVisibility(View.GONE);
		}
		// A null or Error result leaves the list unchanged.
		if (result == null || result instanceof Error) {
			return;
		}
	   	switch (type) {
			case TaskOrMethod_FavoritesList:{
				mFavorArray = ((JSONObject) result).optJSONArray("favorites");
				listViewAdapter.notifyDataSetChanged();
			}
			break;
			case TaskOrMethod_SearchSearch:{
				mFavorArray = ((JSONObject) result).optJSONArray("searchs");
				// An empty result shows a toast, yet still notifies the adapter so the old rows
				// disappear.
				if(mFavorArray==null||mFavorArray.length()==0){
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_not_data), Toast.LENGTH_SHORT).show();
				}
				listViewAdapter.notifyDataSetChanged();
			}
			break;
			case TaskOrMethod_FavoritesRemove:{
				// After a removal, sets the shared flag and requests the list again. Its reply
				// comes back through the first case.
				Config.isFavoriteUpdate=true;
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesList,
						null, this);
			}
			default:
				break;
		}
	}

	@Override
	public void taskIsCanceled(TaskType type) {
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with XPStat.onResume in onResume.
		XPStat.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((NZHGDApplication)getApplication()).removeActivityPCenter(SearchActivity.this);
	}
}
