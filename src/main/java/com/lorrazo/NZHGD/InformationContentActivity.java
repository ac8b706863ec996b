/*
 * Shows one content item, fetched by the "id" intent extra, as generated HTML in a WebView, with
 * share and favorite actions that need a login. onCreate asks DataLoader for the content, and
 * every result comes back through taskFinished, which renders the page, updates the favorite label
 * and sets up sharing. The share and favorite clicks may first request user info; the isShare flag
 * is how taskFinished tells which click that user-info result belongs to. A successful favorite
 * add requests the content again, so the label reflects the new "myfav" value.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrarix.UmengHander;
import com.priledor.ColorProgressBar;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.UserMsgControl;
import com.umeng.socialize.sso.UMSsoHandler;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "NewApi", "InlinedApi" })
public class InformationContentActivity extends BaseActivity {

	private ColorProgressBar mColorProgressBar;
	private WebView mWebView;
	// Holds the "content" object from the latest CityContent result. It stays null until that
	// result arrives, and sharing is skipped while it is null.
	private JSONObject			mContentObj;
	// mWebView 加载数据时使用的类型与编码
	private String mimeType = "text/html";
	private String encoding = "UTF-8";
	
	// Set true only by the share click, just before a UserInfo request. taskFinished reads and
	// clears it, and a UserInfo result that arrives while it is false is treated as a favorite
	// add.
	private boolean		isShare = false;//分享标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.infomation_content_layout);
		((NZHGDApplication)getApplication()).addActivityPCenter(this);
		
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_shareview).setVisibility(View.VISIBLE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);
		
		// The extra defaults to false, so the bottom text is hidden unless the caller asks for it.
		if(this.getIntent().getBooleanExtra("bottomMore", false)){
			findViewById(R.id.tv_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_bottom).setVisibility(View.GONE);
		}
		
		// The title from "topicsname" is shown right away; taskFinished applies it again and falls
		// back to the content's own title only when this extra is absent.
		if (this.getIntent().hasExtra("topicsname")) {
			setTitleText(this.getIntent().getStringExtra("topicsname"));
		}
		initLayout();
		// The dialog shown here is removed in the CityContent branch of taskFinished.
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The same intent "id" is reused later for the favorite add and for the reload that
		// follows it.
		params.put("id", this.getIntent().getStringExtra("id"));
		// 任务DataLoader执行
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityContent, params, this);
		mainLayout.findViewById(R.id.baeselayout_shareview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three paths: no token opens login for a result (request 10022); a true
				// reloadUserInfo fetches user info first and shares in taskFinished; otherwise
				// sharing opens at once if content and the share service exist.
				if(UserMsgControl.getInstance().hasToken(InformationContentActivity.this)){
					if(UserMsgControl.getInstance().reloadUserInfo(InformationContentActivity.this)){
						isShare = true;
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, InformationContentActivity.this);
					} else {
						if(mContentObj != null && ((NZHGDApplication)getApplicationContext()).umSocialServiceShare != null)
							((NZHGDApplication)getApplicationContext()).umSocialServiceShare.openShare(InformationContentActivity.this, false);
					}
				} else {
					Intent intent = new Intent(InformationContentActivity.this, LoginActivity.class);
					InformationContentActivity.this.startActivityForResult(intent, 10022);
					InformationContentActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}

	// The list screen is started only when it is not already open, and this screen finishes either
	// way. Any exception is swallowed, so the screen may stay open.
	public void onInfoListMoreClick(View view) {
		try {
			if (!((NZHGDApplication) getApplication()).isActivityExits(InformationListActivity.class)) {
				this.startActivity(new Intent(this, InformationListActivity.class));
			}
			this.finish();
		} catch (Exception e) {
			;
		}
	}

	private void initLayout() {
		// 滚动条
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.infoc_progress_bar);
		// mWebView 显示数据
		mWebView = (WebView) findViewById(R.id.infoc_webview_content);
		// 1. 设置代码自适应屏幕
		WebSettings infocWebsettings = mWebView.getSettings();
		// A narrow viewport together with overview mode fits the generated HTML to the screen
		// width without horizontal scrolling.
		infocWebsettings.setUseWideViewPort(false);
		infocWebsettings.setLoadWithOverviewMode(true);
		// 2. Webview设置支持JavaScript
		infocWebsettings.setJavaScriptEnabled(true);
		try{
			// setLayerType exists only from API 11. The value 1 is View.LAYER_TYPE_SOFTWARE, which
			// turns off hardware drawing for this WebView.
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(1, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// 3. Webview 和 ProgressBar 关联
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebChromeClient reports progress from 0 to 100, which is passed straight to the
				// bar.
				mColorProgressBar.setProgress(newProgress);
			}
		});
		// 4. 视频链接交给播放页面
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The extension check ignores case. Only .m3u8 and .mp4 URLs open the player, and
				// the base result is returned for every other URL.
				if (url != null && (url.toLowerCase().endsWith(".m3u8") || url.toLowerCase().endsWith(".mp4"))) {
					Intent intent = new Intent(InformationContentActivity.this, VideoViewDemo.class);
					intent.putExtra("url", url);
					InformationContentActivity.this.startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// Both bottom labels are hidden here, but the CityContent result still updates the right
		// one's text and enabled state.
		findViewById(R.id.infoc_webview_bottomleft_text).setVisibility(View.GONE);
		findViewById(R.id.infoc_webview_bottomtight_text).setVisibility(View.GONE);
		((NZHGDApplication) getApplication()).setOnFavoriteClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(UserMsgControl.getInstance().hasToken(InformationContentActivity.this)){
					if(UserMsgControl.getInstance().reloadUserInfo(InformationContentActivity.this)){
						showDialogCustom();
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserInfo, null, InformationContentActivity.this);
					} else if(Utils.isInternetAvaiable(InformationContentActivity.this)){
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datatype", "content");
						params.put("dataid", getIntent().getStringExtra("id"));
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, InformationContentActivity.this);
					} else {//没有网络的情况
						Toast.makeText(InformationContentActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(InformationContentActivity.this, LoginActivity.class);
					InformationContentActivity.this.startActivityForResult(intent, 10022);
					InformationContentActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			}
		});
	}
	
	// Steps back through the WebView's page history first and leaves the screen only when there is
	// none.
	public void goback(View v){
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 根据requestCode获取对应的SsoHandler */
		UMSsoHandler ssoHandler = ((NZHGDApplication) getApplication()).umSocialServiceShare.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding Back does not pop several pages at once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (mWebView.canGoBack())// 判断是否有上一个页面
				mWebView.goBack();
			else {
				this.finish();
			}
			// The key is consumed in both cases, so the base class never sees this Back press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void taskFinished(TaskType task, Object result) {
		super.taskFinished(task, result);
		switch (task) {
		case TaskOrMethod_UserInfo: {
			removeDialogCustom();
			// An Error here sends the user to login with plain startActivity, so no result comes
			// back to this screen.
			if (result instanceof Error) {
				Intent intent = new Intent(this, LoginActivity.class);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			} else {
				if(isShare){
					isShare = false;
					if(mContentObj != null)
						((NZHGDApplication)getApplicationContext()).umSocialServiceShare.openShare(this, false);
				} else {
					// This branch serves a favorite click whose user info has just been refreshed.
					if(Utils.isInternetAvaiable(this)){
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("datatype", "content");
						params.put("dataid", getIntent().getStringExtra("id"));
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoritesAdd, params, this);
					}else{
						Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();						
					}
				}
			}
			break;
		}
		case TaskOrMethod_FavoritesAdd: {
			// On failure the dialog is removed here; on success it stays up until the CityContent
			// reload below removes it.
			if (result instanceof Error) {
				removeDialogCustom();
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("id", getIntent().getStringExtra("id"));
			// Reloading the content fetches the updated "myfav" flag, which switches the label to
			// its collected state.
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityContent, param, this);
			Toast.makeText(this, getResources().getString(R.string.my_enshrine_add_success), Toast.LENGTH_SHORT).show();
			break;
		}
		case TaskOrMethod_CityContent: {
			removeDialogCustom();
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// Any non-null result that is not an Error is assumed to be a JSONObject; the
					// content itself sits under its "content" key.
					JSONObject obj = (JSONObject) result;
					if (obj != null) {
						mContentObj = obj.optJSONObject("content");
						if (mContentObj != null) {
							if (this.getIntent().hasExtra("topicsname")) {
								setTitleText(this.getIntent().getStringExtra("topicsname"));
							} else {
								mTextViewTitle.setText(mContentObj.optString("title"));
							}
							// The template has four placeholders in order: title, date, width of
							// the horizontal rule, and body HTML.
							String html_data = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><body style=\"padding:10px;\"></div>"
									+ "<font color = #212121><p><span style=\"font-size:20px;\"><strong>%s</strong></span><br/></p></font></div></div>"
									+ "<font color = #666666><p><span style=\"font-size:14px;\">%s</span><br/></p></font></div>" + "<hr width=\"%d\" color=#cccccc size=0.7dp /></div>"
									+ "<font color = #333333><p><span style=\"font-size:16px;\">%s</span><br/><br/></p></font></div>" + "</body></html>";
							String date = mContentObj.optString("createtime");
							// A createtime longer than 10 characters is cut to its first 10;
							// shorter or empty values are used whole.
							if(!Utils.isTextEmpty(date) && date.length() > 10)date = date.substring(0, 10);
							// Integer.valueOf(-1) fills the %d placeholder, so the rule tag gets
							// width="-1".
							String txt = String.format(html_data, mContentObj.optString("title"), date, Integer.valueOf(-1), mContentObj.optString("content"));
							// With a null base URL, relative links in the body have no base to
							// resolve against. The MIME type and encoding come from the fields
							// above.
							mWebView.loadDataWithBaseURL(null, txt, mimeType, encoding, null);
							if (mContentObj.has("myfav")) {
								// "myfav" equal to "0" (ignoring case) leaves the label clickable
								// with the collect text; any other value disables it and shows the
								// collected text. If the key is missing, the label is left
								// unchanged.
								if (mContentObj.optString("myfav").equalsIgnoreCase("0")) {
									findViewById(R.id.infoc_webview_bottomtight_text).setEnabled(true);
									((TextView) findViewById(R.id.infoc_webview_bottomtight_text)).setText(getResources().getString(R.string.zx_collection));
								} else {
									findViewById(R.id.infoc_webview_bottomtight_text).setEnabled(false);
									((TextView) findViewById(R.id.infoc_webview_bottomtight_text)).setText(getResources().getString(R.string.zx_collection_ok));
								}
							}
							// Share content is set up again on every content load, including the
							// reload after a favorite add, so it always uses the latest object.
							UmengHander.getInstance().initUmentShare(InformationContentActivity.this, 1, mContentObj, getIntent(), "content");
						}
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// The share listener is unregistered before the base teardown, and the activity is removed
		// from the application's tracking after it.
		UmengHander.getInstance().unregisterListener();
		super.onDestroy();
		((NZHGDApplication) getApplication()).removeActivityPCenter(this);
	}

}
