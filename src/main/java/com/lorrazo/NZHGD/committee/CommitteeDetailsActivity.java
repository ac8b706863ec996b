/*
 * Shows one committee content item, fetched with the "id" intent extra, as styled HTML in a web
 * view, and offers share and favorite actions that need a logged-in user. onCreate starts the
 * content request, and every reply arrives in taskFinished, which branches on the task type. The
 * mIsShare and mIsSetUserInfo flags record why a user-info request was sent, so the shared reply
 * handler knows whether to share, push user info into the page, or add a favorite. Without a
 * token, the login screen is opened with request code 10022. A successful favorite add reloads the
 * content.
 */
package com.lorrazo.NZHGD.committee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorrarix.UmengHander;
import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.LoginActivity;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitteeDetailsActivity extends BaseActivity {
	CustomWebView mWebView;
	/**
	 * Last content object loaded; null until the content task returns a JSONObject, and sharing is
	 * skipped while it is null.
	 */
	JSONObject mDataObj;
	
	/**
	 * Flags that tell the TaskOrMethod_UserInfo reply which action started it; both are cleared on
	 * a null or Error result so a later reply does not act on a stale request.
	 */
	boolean mIsShare = false, mIsSetUserInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_committeedetails);
		
		// Init Share
		this.initShare();
		// Init webview
		this.initWebview();
		
		// The loading dialog stays up until taskFinished removes it.
		this.showDialogCustom();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwcontent, params, this);
	}
	
	private void initShare() {
		super.findViewById(R.id.baeselayout_shareview).setVisibility(View.VISIBLE);
		super.findViewById(R.id.baeselayout_shareview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: no token opens login; if reloadUserInfo returns true, user info
				// is fetched first and sharing waits for that reply; otherwise sharing opens at
				// once if content has loaded.
				if (UserMsgControl.getInstance().hasToken(CommitteeDetailsActivity.this)) {
			    	if (UserMsgControl.getInstance().reloadUserInfo(CommitteeDetailsActivity.this)) {
			    		mIsShare = true;
			    		showDialogCustom();
			    		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, CommitteeDetailsActivity.this);
			    	} else {
			    		if (mDataObj != null) {
			    			if (((NZHGDApplication)getApplicationContext()).umSocialServiceShare != null)
				    			((NZHGDApplication)getApplicationContext()).umSocialServiceShare.openShare(CommitteeDetailsActivity.this, false);
			    		}
			    	}
			    } else {
			    	Intent intent = new Intent(CommitteeDetailsActivity.this, LoginActivity.class);
			    	startActivityForResult(intent, 10022);
			    	overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			    }
			}
		});
		
		((NZHGDApplication)getApplication()).setOnFavoriteClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same checks as share, but mIsShare stays false here, so a user-info reply falls
				// through to adding the favorite.
				if (UserMsgControl.getInstance().hasToken(CommitteeDetailsActivity.this)) {
			    	if (UserMsgControl.getInstance().reloadUserInfo(CommitteeDetailsActivity.this)) {
			    		showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, CommitteeDetailsActivity.this);
			    	} else {
			    		if (Utils.isInternetAvaiable(CommitteeDetailsActivity.this)) {
			    			showDialogCustom();
		    				HashMap<String, Object> params = new HashMap<String, Object>();
		    				// The "gzgxw" data type matches the one passed to initUmentShare for
		    				// this content.
		    				params.put("datatype", "gzgxw");
		    				params.put("dataid", getIntent().getStringExtra("id"));
		    				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, CommitteeDetailsActivity.this);
			    		} else {
			    			Toast.makeText(CommitteeDetailsActivity.this, getResources().getString(R.string.internet_avaiable_false), 
			    					Toast.LENGTH_SHORT).show();
			    		}
			    	}
			    } else {
			    	Intent intent = new Intent(CommitteeDetailsActivity.this, LoginActivity.class);
			    	startActivityForResult(intent, 10022);
			    	overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			    }
			}
		});
	}
	
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebview() {
    	mWebView = (CustomWebView) super.findViewById(R.id.webview);
    }

	/**
	 * Calls the page's setuserinfo function with nickname, telephone and token, each escaped by
	 * JSONObject.quote so quotes inside the values cannot break the script; String.valueOf turns a
	 * null token into the text "null". Nothing runs when no user info is cached.
	 */
	private void setUserJS() {
    	JSONObject obj =  DataLoader.getInstance().getUserInfo();
    	if (obj != null) {
    		String token = DataLoader.getInstance().getUsertoken();
    		mWebView.loadUrl("javascript:setuserinfo("+JSONObject.quote(obj.optString("nikename"))+", "+
    				JSONObject.quote(obj.optString("telephone"))+", "
    						+JSONObject.quote(String.valueOf(token))+")");
    	}
    }
    
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		this.removeDialogCustom();
		if (result == null) {
			mIsSetUserInfo = false;
			mIsShare = false;
			return;
		}
		
		if (result instanceof Error) {
			mIsSetUserInfo = false;
			mIsShare = false;
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only non-null, non-Error results reach this switch.
		switch (type) {
		
		case TaskOrMethod_UserInfo:
			this.removeDialogCustom();
			if (result instanceof Error) {
				Intent intent = new Intent(this, LoginActivity.class);
    	    	startActivity(intent);
    	    	overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			} else {
				// Priority order: push user info, then share, else add the favorite (needs a
				// connection).
				if (mIsSetUserInfo) {
		    		mIsSetUserInfo = false;
		    		this.setUserJS();
		    	} else {
		    		if (mIsShare) {
		    			mIsShare = false;
			    		if (mDataObj != null)
			    			((NZHGDApplication)getApplicationContext()).umSocialServiceShare.
			    				openShare(CommitteeDetailsActivity.this, false);
			    	} else {
			    		if (Utils.isInternetAvaiable(this)) {
		    				showDialogCustom();
		    				HashMap<String, Object> params = new HashMap<String, Object>();
		    				params.put("datatype", "gzgxw");
		    				params.put("dataid", getIntent().getStringExtra("id"));
		    				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, this);
		    			} else {
		    				Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), 
		    						Toast.LENGTH_SHORT).show();
		    			}
			    	}
				}
			}
			break;
		case TaskOrMethod_FavoritesAdd:
			// Reloads the content after the favorite is added, which also rebuilds the share
			// setup.
			HashMap<String, Object> params2 = new HashMap<String, Object>();
			params2.put("id", getIntent().getStringExtra("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwcontent, params2, this);
			
			Toast.makeText(CommitteeDetailsActivity.this, getResources().
  		    	      getString(R.string.my_enshrine_add_success), Toast.LENGTH_SHORT).show();
			break;
		case TaskOrMethod_ClientGzgxwcontent:
			if (result instanceof JSONObject) {
				mDataObj = (JSONObject) result;
				// Content is wrapped in a fixed page with padding, grey text and a 16px span; the
				// %s takes the raw content field as HTML, so content "Hi" renders as Hi inside
				// that span.
				String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><body style=\"padding:10px;\">" +
						"</div><font color = #333333><p><span style=\"font-size:16px;\">%s</span><br/><br/></p></font></div></body></html>";
				String contentText = String.format(txtHtml, mDataObj.optString("content"));
				mWebView.loadUrlHtml(this, contentText);
				// Share setup uses the freshly loaded object, so it runs after every content load.
				UmengHander.getInstance().initUmentShare(this, 1, mDataObj, getIntent(), "gzgxw");
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the share listener registered through UmengHander once the screen is gone.
		UmengHander.getInstance().unregisterListener();
	}
	
}
