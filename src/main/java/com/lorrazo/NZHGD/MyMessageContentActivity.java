/*
 * Shows one message as styled HTML in a WebView. The text comes either straight from the launching
 * intent or, for a push launch, from a content request keyed by the "releid" extra. In the push
 * case, onCreate shows a progress dialog and starts the request. taskFinished then hides the
 * dialog, replaces the title and content from the response and calls initLayout, so the WebView is
 * set up only once content exists. Links ending in .m3u8 or .mp4 open VideoViewDemo. The back key
 * and the back button both step back through WebView history before finishing.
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

import com.priledor.ColorProgressBar;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.vitamio.VideoViewDemo;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "DefaultLocale" })
public class MyMessageContentActivity extends BaseActivity {

	// Stays null until initLayout runs, which in the push path happens only after a successful
	// response; goback and onKeyDown check for null for this reason.
	private WebView mWebView;

	private ColorProgressBar mColorProgressBar;
	
	// Body text placed into the page template; set from the "content" extra or from the response's
	// content.content field.
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_content_layout);
		((NZHGDApplication) getApplication()).addActivityPCenter(this);

		mainLayout.setBackgroundColor(Color.argb(255, 230, 230, 230));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewTitle
				.setText(getIntent().getStringExtra("title"));
		
		// A push launch carries only an id, so the content must be fetched; other launches carry
		// the text itself in the "content" extra.
		if(getIntent().getBooleanExtra("isPush", false))
		{
			showDialogCustom();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", getIntent().getStringExtra("releid"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CityContent, map, this);
		}
		else
		{
			// If the extra is missing, mContent is null and String.format renders the text "null"
			// in the page.
			mContent = getIntent().getStringExtra("content");
			initLayout();
		}
	}

	private String mimeType = "text/html";
	private String mEncoding = "UTF-8";

	// Binds the progress bar and WebView, configures them and loads mContent into the HTML
	// template. In the push path it runs from taskFinished, not from onCreate.
	private void initLayout() {

		mColorProgressBar = (ColorProgressBar) findViewById(R.id.noti_info_progress_bar);
		mWebView = (WebView) findViewById(R.id.noti_info_webview_content);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		try {
			// setLayerType exists from API 11 on, so the call is guarded by the runtime SDK
			// version; it switches the WebView to software rendering.
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The WebChromeClient reports progress as 0 to 100, and it is passed to the bar
				// unchanged.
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
				if (url != null) {
					// Matching is case-insensitive, so "Clip.MP4" opens the player, but
					// "a.mp4?x=1" does not end with the extension and loads in the WebView.
					if (url.toLowerCase().endsWith(".m3u8") || (url.toLowerCase().endsWith(".mp4"))) {
						Intent i = new Intent(MyMessageContentActivity.this, VideoViewDemo.class);
						i.putExtra("url", url);
						startActivity(i);
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		String txtHtml = "<html>"
		+ "<head>"
		+ "<meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"
		+ "<body bgcolor=\"#f2f2f2\"></div>"
		+ "<font color = #333333>" + "<font color = #666666>"
		+ "<p><span style=\"font-size:16px;\">"
		+ "%s" + "</span></p>"
		+ "</font></div>" + "</body></html>";
		// mContent is a format argument, not the format string, so a "%" in the message text is
		// copied unchanged.
		String contentText = String.format(txtHtml, mContent);
		
		mWebView.loadDataWithBaseURL(null, contentText, mimeType, mEncoding,
				null);
	}

	public void goback(View v) {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// Only the first press of back is handled here and returns true so the base class does not
		// also act; held-key repeats and other keys go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		
		super.taskFinished(type, result);
		// The dialog is removed for every finished task, including errors, so a failed push load
		// does not leave it on screen.
		removeDialogCustom();
		
		if(result != null) {
			
			// Failures arrive as an Error result object rather than as an exception; only the
			// message is shown and the WebView is left uninitialised.
			if(result instanceof Error){
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			else {

				if(type == TaskType.TaskOrMethod_CityContent 
					&& result instanceof JSONObject) {
					
					// Expected shape is {"content": {"title": ..., "content": ...}}; optString
					// gives "" for a missing key, so the page then shows an empty body.
					JSONObject objs = ((JSONObject)result).optJSONObject("content");
					if(objs != null) {
						mTextViewTitle.setText(objs.optString("title"));
						mContent = objs.optString("content");
						initLayout();
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		((NZHGDApplication) getApplication()).removeActivityPCenter(this);
	}
}
