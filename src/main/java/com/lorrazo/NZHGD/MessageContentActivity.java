/*
 * Displays one message's title and HTML body in a WebView. When the intent carries isPush, it
 * shows a progress dialog, requests the message by the "releid" extra through a CityContent task,
 * and builds the page in taskFinished; otherwise it uses the "content" extra at once. initLayout
 * configures the WebView and wraps the body in a fixed HTML page. Links ending in .m3u8 or .mp4
 * open VideoViewDemo instead of loading, and Back steps through WebView history before closing the
 * screen.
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
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.priledor.ColorProgressBar;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;
import com.lorrazo.xpstat.XPStat;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "DefaultLocale" })
public class MessageContentActivity extends NewBaseActivity {
	private WebView mWebView;
	private String mContent;
	private String mimeType = "text/html";
	private String mEncoding = "UTF-8";
	private ColorProgressBar mColorProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_content_layout);
		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));

		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTabBarView.setVisibility(View.GONE);
		// On the push path, taskFinished replaces this with the fetched "title".
		mTextViewTitle.setText(getIntent().getStringExtra("title"));
		if(getIntent().getBooleanExtra("isPush", false)){
			// NewBaseActivity.onCreateDialog builds this dialog as non-cancelable, so it stays up
			// until taskFinished removes it.
			showDialog(DIALOG_NORMAL);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", getIntent().getStringExtra("releid"));
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_CityContent, params,
					MessageContentActivity.this);
		}else{
			mContent = getIntent().getStringExtra("content");
			initLayout();
		}
	}
	
	// Must run after mContent is set. It is called from onCreate or from taskFinished, and
	// mWebView stays null until it runs.
	private void initLayout(){
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.noti_info_progress_bar);
		mWebView = (WebView) findViewById(R.id.noti_info_webview_content);

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		try {
			// setLayerType exists only from API level 11, which is why the version is checked.
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mColorProgressBar.setProgress(newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					// The match ignores case, so ".MP4" also counts. Returning true stops the
					// WebView from loading the URL itself.
					if (url.toLowerCase().endsWith(".m3u8") || url.toLowerCase().endsWith(".mp4")) {
						Intent intent = new Intent(MessageContentActivity.this, VideoViewDemo.class);
						intent.putExtra("url", url);
						startActivity(intent);
						return true;
					} 
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});

		String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /><body bgcolor=\"#f2f2f2\"></div><font color = #333333><font color = #666666><p><span style=\"font-size:16px;\">%s</span></p></font></div></body></html>";
		// mContent is passed as a format argument, not as the format string, so a % in the message
		// is printed as it is.
		String contentText = String.format(txtHtml, mContent);
		mWebView.loadDataWithBaseURL(null, contentText, mimeType, mEncoding,
				null);
	}

	public void goback(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Only the first press acts here; repeat events from a held Back key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result) {
		super.taskFinished(taskType, result);
		if(taskType == TaskType.TaskOrMethod_CityContent){
			// The dialog is removed before the result is checked, so failed requests also dismiss
			// it.
			removeDialog(DIALOG_NORMAL);
			if (result != null) {
				if (result instanceof Error) {
					Toast.makeText(MessageContentActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				} else {
					// Any result that is not an Error is cast to JSONObject. The page is built
					// only if that object has a "content" object.
					JSONObject json = (JSONObject) result;
					if(json != null){
						JSONObject contentJson = json.optJSONObject("content");
						if(contentJson != null){
							mTextViewTitle.setText(contentJson.optString("title"));
							mContent = contentJson.optString("content");
							initLayout();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
