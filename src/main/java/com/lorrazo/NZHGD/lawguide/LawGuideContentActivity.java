/*
 * Shows one law-guide article in a WebView. The title, source, creation time and body come from
 * Intent extras and are laid into an inline HTML template, then loaded with no base URL. Page
 * progress drives the progress bar. Title, source and time are HTML-escaped. The content extra
 * goes into the page as given, so it may carry its own markup.
 */
package com.lorrazo.NZHGD.lawguide;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priledor.ColorProgressBar;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

/**
 * The "NewApi" suppression covers setLayerType, which runs only behind the SDK-level check in
 * onCreate.
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class LawGuideContentActivity extends BaseActivity {

	private String mimeType = "text/html";
	private String encoding = "UTF-8";
	// Assigned in onCreate before any client is attached or data is loaded.
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawguide_content_activity);
		final ColorProgressBar mProgressBar = (ColorProgressBar) findViewById(R.id.lawguide_content_progressbar);
		mWebView = (WebView) findViewById(R.id.lawguide_content_webview);
		// A colour of 0 is fully transparent, so the activity background shows behind the page.
		mWebView.setBackgroundColor(0);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		try {
			// Forces software rendering on API 11 and above. The catch keeps a failure here from
			// stopping the page load.
			if (Utils.getAndroidSDKVersion() >= 11)
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps the WebView's default handling, so links load inside this view.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}
		});
		// Each of the three %s slots is filled in order by the String.format call below: title at
		// 20px, the source/date line at 14px, and the body at 18px.
		String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" >"
				+ "<style>*{font-size:16px; word-break:break-all; line-height:1.5;}</style></head><body style=\"padding:10px;\">"
				+ "</div>" +

				"<font color = #333333><p><span style=\"font-size:20px;\">%s</span></p></font><font color = #9a9a9a><p><span style=\"font-size:14px;\">%s</span></p></font><font color = #414141><p><span style=\"font-size:18px;\">%s</span></p><p></p></font></div></body></html>";
		// The lawguide_content_date resource is used as a format string, with the escaped
		// "sources" and "createtime" extras as its two arguments.
		String formatDate = String.format(getResources().getString(
				R.string.lawguide_content_date), htmlEncode(getIntent().getStringExtra(
				"sources")), htmlEncode(getIntent().getStringExtra("createtime")));
		// A missing extra reaches String.format as null and shows as the text "null".
		txtHtml = String.format(txtHtml, htmlEncode(getIntent()
				.getStringExtra("title")), formatDate, getIntent()
				.getStringExtra("content"));
		mWebView.loadDataWithBaseURL(null, txtHtml, mimeType, encoding, null);
	}

	// Passes null through rather than calling TextUtils.htmlEncode on it.
	private static String htmlEncode(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
