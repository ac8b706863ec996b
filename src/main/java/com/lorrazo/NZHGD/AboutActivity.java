/*
 * Shows a page whose title and body text come from the launching intent's "title" and "content"
 * extras. The body is placed into a fixed HTML template and shown in a WebView, and a progress bar
 * follows the page load. The activity adds itself to the application's tracked activities in
 * onCreate and removes itself in onDestroy.
 */
package com.lorrazo.NZHGD;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priledor.ColorProgressBar;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

/**
 * 首页－关于页
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends BaseActivity {
	
	private String mimeType = "text/html"; // 网页文档
	private String encoding = "UTF-8"; // 编码
	
	private WebView mWebView; // 自定义web显示界面
	private ColorProgressBar mColorProgressBar; // 进度条

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This goes through BaseActivity's setContentView override, which appends the layout under
		// the shared title bar in mainLayout, so super.onCreate must run before it.
		setContentView(R.layout.about_layout);
		((NZHGDApplication) getApplication()).addActivityPCenter(this);

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);

		mTextViewTitle.setTextColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);

		mTextViewTitle.setText(mIntent.getStringExtra("title"));
		mTextViewRight.setVisibility(View.GONE);

		mColorProgressBar = (ColorProgressBar) findViewById(R.id.about_progress_bar); // 进度条
		mWebView = (WebView) findViewById(R.id.about_webview_content); // 显示网页的组件
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		// 支持 Js
		webSettings.setJavaScriptEnabled(true);
		
		try {
			if (Utils.getAndroidSDKVersion() >= 11) {
				// Software layer rendering is requested only on API 11 and later, where
				// setLayerType exists.
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 动态设置进度条
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The WebView reports progress from 0 to 100, and that value is passed straight to
				// the bar.
				mColorProgressBar.setProgress(progress);
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 断网或者网络连接超时
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// 指定文字的颜色
		String txtHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"
		+ "<body></div><font color = #333333><p><span style=\"font-size:16px;\">%s</span></p></font></div></body></html>";

		// The template has one %s. If the "content" extra is missing, String.format writes the
		// text "null" into the page.
		String contentText = String.format(txtHtml, getIntent().getStringExtra("content"));
		// With a null base URL and the mimeType and encoding fields, the string is rendered as
		// UTF-8 HTML.
		mWebView.loadDataWithBaseURL(null, contentText, mimeType, encoding, null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		((NZHGDApplication) getApplication()).removeActivityPCenter(this);

	}

}
