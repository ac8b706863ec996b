/*
 * Builds an account screen with two tabs: tab 0 is a pull-to-refresh list filled from a JSON
 * array, and tab 1 is a WebView showing HTML that is fetched on the first visit. A refresh runs a
 * chain of requests. When logged in, it first fetches user info, stores it in DataLoader and
 * redraws the header, then fetches the list data; when logged out, it goes straight to the list
 * request. taskFinished dispatches on the task type, and the list reply is the one that ends the
 * refresh animation. A login-status broadcast resets the header, the tabs and the web-page flag
 * and refreshes again.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ColorProgressBar;
import com.priledor.ContentAdapter;
import com.priledor.ListView.XListView;
import com.priledor.WoListCell;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyWoActivity extends BaseActivity {

	private XListView mXListView;
	private WoAdapter mWoAdapter;

	/**
	 * 0 is the list tab and 1 the web tab; the tab click handlers act only on a change, so tapping
	 * the active tab does nothing.
	 */
	private int mCurrentTab = 0;

	private RelativeLayout mTab1, mTab2;
	private LinearLayout mWebLayout;
	
	private LinearLayout mHeaderView;
	/**
	 * mLayout1 is shown when logged in, and mLayout2, holding the login and register buttons, when
	 * not.
	 */
	private RelativeLayout mLayout1, mLayout2;
	private TextView mTextViewHead1, mTextViewHead2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wo_activity);

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_backh);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.wo_title));

		// Must run before startRefresh, because it binds mXListView, the adapter and the WebView
		// that the refresh replies use.
		initListView();
		
		mXListView.startRefresh();
	}
	
	/**
	 * Only looks up the header views and wires the tab, login and register clicks; the header
	 * contents are filled by setHeaderData.
	 */
	private void initHeader() {
		
		mLayout1 = (RelativeLayout) findViewById(R.id.wo_top1);
		mLayout2 = (RelativeLayout) findViewById(R.id.wo_top2);
		mTextViewHead1 = (TextView) findViewById(R.id.wo_text1);
		mTextViewHead2 = (TextView) findViewById(R.id.wo_text2);

		mTab1 = (RelativeLayout) findViewById(R.id.wo_btn1_layout);
		mTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentTab == 1) {
					mCurrentTab = 0;
					initTab();
				}
			}
		});

		mTab2 = (RelativeLayout) findViewById(R.id.wo_btn2_layout);
		mTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentTab == 0) {
					mCurrentTab = 1;
					initTab();
				}
			}
		});

		findViewById(R.id.wo_top2_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						MyWoActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		findViewById(R.id.wo_top2_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MyWoActivity.this, WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.login_user_register));
				intent.putExtra("loadType", "register");
				intent.putExtra("isMenu", true);
				MyWoActivity.this.startActivity(intent);
				MyWoActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
	}

	/**
	 * Calls initHeader first because initTab at the end needs mTab1 and mTab2; initTab also needs
	 * mWebLayout and mXListView, which are bound below, so that call stays last.
	 */
	private void initListView() {
		
		initHeader();
		
		mXListView = (XListView) findViewById(R.id.wo_xlistview);
		mXListView.setBackgroundColor(0);
		mXListView.setVerticalScrollBarEnabled(false);
		mXListView.setCacheColorHint(0);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// When logged in, the user-info request runs first and its reply starts the list
				// request; when logged out, the list request starts directly.
				if(DataLoader.getInstance().isLogin()) {
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_UserInfo, null, MyWoActivity.this);
				}
				else {
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_UserWobi, null, MyWoActivity.this);
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Load-more is turned off, which matches the empty onLoadMore.
		mXListView.setPullLoadEnable(false);
		
		// The adapter is created once; a repeated call only tells the existing adapter to redraw.
		if(mWoAdapter == null){
			mWoAdapter = new WoAdapter();
			mXListView.setAdapter(mWoAdapter);
		} 
		else {
			mWoAdapter.notifyDataSetChanged();
		}
		
		mWebLayout = (LinearLayout) findViewById(R.id.wo_weblayout);
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.wo_progress_bar);
		mWebView = (WebView) findViewById(R.id.wo_webview);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		try {
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mColorProgressBar.setProgress(progress);
			}

		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		mCurrentTab = 0;
		initTab();
	}
	
	/**
	 * Reads the user info stored in DataLoader, so it must run after setUserInfo. Both texts use
	 * the same wo_text format, one with the "nikename" field and one with "score"; missing fields
	 * become "".
	 */
	private void setHeaderData() {
		if(DataLoader.getInstance().isLogin()) {
			mLayout1.setVisibility(View.VISIBLE);
			mLayout2.setVisibility(View.GONE);
			mTextViewHead1.setText(String.format(getResources()
					.getString(R.string.wo_text), DataLoader.getInstance().getUserInfo().optString("nikename")));
			mTextViewHead2.setText(String.format(getResources()
					.getString(R.string.wo_text), DataLoader.getInstance().getUserInfo().optString("score")));
		}
		else {
			mLayout1.setVisibility(View.GONE);
			mLayout2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies mCurrentTab to the tab backgrounds and to which of the list or web layout is
	 * visible; values other than 0 or 1 change nothing.
	 */
	private void initTab() {
		
		if (mCurrentTab == 0) {
			mTab1.setBackgroundResource(R.drawable.wo_tab_bg);
			mTab2.setBackgroundResource(R.drawable.wo_tab_unbg);
			
			mWebLayout.setVisibility(View.GONE);
			mXListView.setVisibility(View.VISIBLE);
		}
		else if (mCurrentTab == 1) {
			mTab2.setBackgroundResource(R.drawable.wo_tab_bg);
			mTab1.setBackgroundResource(R.drawable.wo_tab_unbg);
			
			mWebLayout.setVisibility(View.VISIBLE);
			mXListView.setVisibility(View.GONE);
			
			// isWebLoad turns true only in taskFinished, on any reply, so after the first reply
			// the page is not requested again until a login change clears the flag.
			if(!isWebLoad) {
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_UserAboutwobi, null, this);
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		
		super.taskFinished(type, result);
		
		// Each branch handles an Error result by showing its message as a toast and ignores a null
		// result.
		if(type == TaskType.TaskOrMethod_UserInfo) {
			if(result != null) {
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				else {
					if(result instanceof JSONObject) {
						JSONObject object = (JSONObject) result;
						if (object != null) {
							DataLoader.getInstance().setUserInfo(object);
							setHeaderData();
						}
					}
				}
			}
			
			// Runs after the user-info reply whatever its outcome, so the chain always reaches the
			// list request and its stopRefresh.
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserWobi, null, this);
		}
		else if(type == TaskType.TaskOrMethod_UserWobi) {
			// Called before the result is checked, so the pull indicator ends on errors and null
			// results too.
			mXListView.stopRefresh();
			if(result != null) {
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				else {
					if(result instanceof JSONObject) {
						JSONObject obj = (JSONObject) result;
						if(obj != null) {
							// If "wobinavs" is missing or not an array, optJSONArray gives null
							// and getCount returns 0, which empties the list.
							mJS1 = obj.optJSONArray("wobinavs");
							mWoAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		else if(type == TaskType.TaskOrMethod_UserAboutwobi){
			// Set even for an error or null reply; see the check in initTab.
			isWebLoad = true;
			if(result != null) {
				if(result instanceof Error){
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				}
				else {
					if(result instanceof JSONObject) {
						JSONObject obj = (JSONObject) result;
						
						if (obj != null) {
							
							// The page is loaded only when the reply has an "html" key; its value
							// is a format argument in the template, so "%" in it is copied
							// unchanged.
							if (obj.has("html")) {

								String txtHtml = "<html>"
										+ "<head>"
										+ "<meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"
										+ "<body></div>" + "<font color = #333333>"
										+ "<p><span style=\"font-size:16px;\">"
										+ "%s"
										+ "</span></p>"
										+ "<br><br></font></div></body></html>";
								
								String contentText = String.format(txtHtml, obj.optString("html"));
								mWebView.loadDataWithBaseURL(null, contentText, mimeType, encoding, null);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void onReceive(String brodecast) {
		
		super.onReceive(brodecast);
		
		// On a login-status change, the header is redrawn at once from the stored info, the web
		// page is marked for a new fetch on the next tab-1 visit, and the list tab is shown and
		// refreshed.
		if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
			setHeaderData();
			isWebLoad = false;
			mCurrentTab = 0;
			initTab();
			mXListView.startRefresh();
		}
		
	}

	// -----------------------我的兔币--------------------------------
	class WoAdapter extends ContentAdapter {

		/**
		 * Returns 0 for a null or empty array, otherwise the length; for example, 3 entries give 3
		 * rows.
		 */
		@Override
		public int getCount() {
			return mJS1 == null || mJS1.length() == 0 ? 0 : mJS1.length();
		}

		/**
		 * A passed convertView is reused by casting it to WoListCell, which relies on every row in
		 * this list being a WoListCell. optJSONObject gives null for a non-object entry, and that
		 * null goes to setData.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			JSONObject obj = mJS1.optJSONObject(position);

			WoListCell item = null;
			if (convertView == null) {
				item = new WoListCell(MyWoActivity.this);
			} else {
				item = (WoListCell) convertView;
			}
			item.setData(obj);

			return item;
		}
	}

	private ColorProgressBar mColorProgressBar;
	private WebView mWebView;
	/**
	 * True once a UserAboutwobi reply has been handled; cleared only by onReceive.
	 */
	private boolean isWebLoad = false;
	
	private String mimeType = "text/html";
	private String encoding = "UTF-8";
	
	/**
	 * mJS1 holds the rows that WoAdapter shows; it is replaced on every list reply.
	 */
	private JSONArray mJS1, mJS2;
	
}
