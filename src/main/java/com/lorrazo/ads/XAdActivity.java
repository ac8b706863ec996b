/*
 * Full-screen in-app browser for an ad's link. onCreate reads the AdData from the launching
 * Intent, reports a click through AdTracker, builds a WebView above a five-button toolbar with a
 * centred spinner laid over both, then loads the link. ProgressWebViewClient shows the spinner
 * while a page loads and hides it when loading finishes or fails. After each finished page it
 * refreshes the back and forward buttons from the WebView history. All toolbar taps go to one
 * shared ActivityClickListener, and buildLayout must run before loadUrl because it creates
 * webView.
 */
package com.lorrazo.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorrazo.ads.impl.AdData;
import com.lorrazo.ads.impl.AdTracker;
import com.lorrazo.log.AppUtils;

public class XAdActivity extends Activity {
	WebView webView;
	ProgressBar progressBar;
	ImageButton[] toolbarButtons;
	
	/**
	 * Read from the launching Intent in onCreate; its link is the first page loaded.
	 */
	AdData adInfo;
	OnClickListener buttonListener = new ActivityClickListener(this);
	
	/**
	 * requestWindowFeature has to come before buildLayout, since Android refuses window features
	 * once setContentView has added content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The starter must put the AdData under EXTRA_STREAM as a Serializable; if the extra is
		// missing, adInfo is null and adInfo.getLink() below throws.
		adInfo=(AdData) getIntent().getSerializableExtra(Intent.EXTRA_STREAM);
		
		// Runs on every onCreate, so a recreated activity reports the click again.
		new AdTracker().reportClick(adInfo);
		
		buildLayout();
		loadUrl(adInfo.getLink());
	}
	
	/**
	 * Drives the outer activity's spinner and nav buttons from WebView page events.
	 */
	class ProgressWebViewClient extends WebViewClient {
		XAdActivity activity;
		public ProgressWebViewClient(XAdActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Without this, a failed load would leave the spinner visible.
			setProgressVisible(false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setProgressVisible(false);
			// History only changes once a page has loaded, so the back and forward states are
			// re-read here.
			updateNavButtons();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setProgressVisible(true);
		}

		/**
		 * The default returns false, so the WebView loads followed links itself rather than
		 * handing them to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	private void buildLayout(){
		// A RelativeLayout root lets the progress bar sit centred on top of the vertical
		// web-plus-toolbar column.
		RelativeLayout rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		
		LinearLayout wholeLayout = new LinearLayout(this);
		wholeLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(wholeLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT)
		);
		
		// Web view
		webView = new WebView(this);
		
		// A height of 1 with weight 1 lets the WebView take all the height left after the 44dp
		// toolbar.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				1);
		layoutParams.weight = 1;
		wholeLayout.addView(webView, layoutParams);
		
		webView.setBackgroundColor(Color.WHITE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setWebViewClient(new ProgressWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseDoubleTree(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		// setInitialScale takes a percentage, so pages start at 15% zoom.
		webView.setInitialScale(15);
	
		
		// Any Throwable, including a missing method on some platform level, is swallowed so the
		// layout still builds. A failure partway leaves the later settings in this block
		// unapplied.
		try{
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			// 8 * 1024 * 1024 = 8,388,608 bytes.
			webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
			// The same cache directory serves both the app cache and the geolocation database.
			String cache_path = getApplicationContext().getCacheDir().getAbsolutePath();
			webView.getSettings().setAppCachePath(cache_path);
			webView.getSettings().setAppCacheEnabled(true);
			
			webView.getSettings().setAllowFileAccess(false);
			webView.getSettings().setGeolocationEnabled(true);
			webView.getSettings().setGeolocationDatabasePath(cache_path);
			webView.setWebChromeClient(new GeoPermissionChromeClient(this));
		}
		catch(Throwable t){
		}
		
		// Toolbar
		LinearLayout toolbarLayout = new LinearLayout(this);
		toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
		toolbarLayout.setBackgroundDrawable(new BitmapDrawable(AppUtils.loadAssetBitmap(this.getAssets(),"xadmob_bg_toolbar.png")));
		wholeLayout.addView(toolbarLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPx(this, 44)));
		
		// Array order is prev, next, refresh, share, close; updateNavButtons relies on indices 0
		// and 1 being back and forward.
		toolbarButtons = new ImageButton[5];
		{
			ImageButton btn;
			btn = new ImageButton(this);
			btn.setOnClickListener(buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(this.getAssets(),"xadmob_btn_prev.png"));
			toolbarButtons[0] = btn;
			
			btn = new ImageButton(this);
			btn.setOnClickListener(buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(this.getAssets(),"xadmob_btn_next.png"));
			toolbarButtons[1] = btn;
			
			btn = new ImageButton(this);
			btn.setOnClickListener(buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(this.getAssets(),"xadmob_btn_refresh.png"));
			toolbarButtons[2] = btn;
			
			btn = new ImageButton(this);
			btn.setOnClickListener(buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(this.getAssets(),"xadmob_btn_share.png"));
			toolbarButtons[3] = btn;
			
			btn = new ImageButton(this);
			btn.setOnClickListener(buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(this.getAssets(),"xadmob_btn_close.png"));
			toolbarButtons[4] = btn;
			
			int iconSize = AppUtils.dipToPx(this, 32);
			// One params object is shared by all five buttons: each is a 32dp square, centred, and
			// weight 1 splits the toolbar width equally.
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(iconSize,iconSize);
			btnParams.weight = 1;
			btnParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
			for (int i = 0; i < toolbarButtons.length; i++) {
				btn = toolbarButtons[i];
				btn.setPadding(0,0,0,0);
				btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				// Tags run 1 to 5 in array order: prev 1, next 2, refresh 3, share 4, close 5.
				btn.setTag(i + 1);
				
				// Each button gets its own state drawable, because one Drawable instance keeps
				// only one set of bounds and state.
				Drawable stateDrawable = AppUtils.createStateDrawable(Color.TRANSPARENT,Color.YELLOW);
				btn.setBackgroundDrawable(stateDrawable);
				
				toolbarLayout.addView(btn, btnParams);
			}
			// Called before any page loads, so canGoBack and canGoForward are false and both
			// buttons start disabled.
			updateNavButtons();
		}
		
		// Progress bar
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyle);
		int progressBarSize = AppUtils.dipToPx(this, 48);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(progressBarSize,progressBarSize);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after wholeLayout, so it draws above the WebView and toolbar.
		rootLayout.addView(progressBar, progressParams);
		
	}
	private void loadUrl(String url) {
		webView.loadUrl(url);
	}
	private void updateNavButtons() {
		AppUtils.setViewEnabled(toolbarButtons[0], webView.canGoBack());
		AppUtils.setViewEnabled(toolbarButtons[1], webView.canGoForward());
	}
	private void setProgressVisible(boolean visible) {
		// Guards against a page callback arriving before buildLayout has created the bar.
		if (progressBar != null){
			progressBar.setVisibility(visible?View.VISIBLE:View.GONE);
		}
	}
}
