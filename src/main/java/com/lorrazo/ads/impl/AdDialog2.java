/*
 * Shows an ad's landing page in a full-screen dialog that holds a web view, a five-button toolbar
 * and a centred progress spinner. The dialog slides up from the bottom on show and slides down on
 * dismiss. It only closes for real once the slide-out animation has finished. onCreate builds the
 * views, loads the ad link and starts a click report through AdTracker. AdWebViewClient toggles
 * the spinner and the back/forward buttons as pages load, and sends each navigation through
 * handleUrl so that custom-scheme links become intents instead of page loads.
 */
package com.lorrazo.ads.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorrazo.ads.XAd;
import com.lorrazo.log.AppUtils;

import java.util.Locale;

/**
 * Ad content dialog
 */
public class AdDialog2 extends Dialog {

	/**
	 * Assigned only in buildContent, which runs from onCreate, so show and dismiss depend on
	 * onCreate having already run.
	 */
	View root;
	
	AdData adInfo;
	XAd ad;
	
	WebView webView;
	ProgressBar progressBar;
	ImageButton [] toolbarButtons;
	
	/**
	 * Built when the field is initialised, with this dialog passed in, so all five toolbar buttons
	 * share one listener instance.
	 */
	View.OnClickListener buttonListener = new ToolbarClickListener(this);
	
	/**
	 * The owner activity is kept because handleUrl and AdLink start their intents from it rather
	 * than from the dialog context.
	 */
	public AdDialog2(Activity ctx, XAd ad, AdData adInfo) {
		super(ctx, android.R.style.Theme_Panel);
		this.setOwnerActivity(ctx);
		this.ad = ad;
		this.adInfo = adInfo;
		
	}
	
	@Override
	public void show() {
		// The listener hears about the presentation before the window is shown.
		if (ad.getAdListener() != null){
			ad.getAdListener().onAdPresent(ad);
		}
		// This must come before the animation, because the first show runs onCreate, and that is
		// what assigns root; reordering would animate a null view.
		super.show();
		int height = this.getContext().getResources().getDisplayMetrics().heightPixels;
		// The animation starts one screen height below its resting place and moves to zero. For
		// example, on a 1920 px tall screen it slides from y=1920 to y=0 over 400 ms.
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, height, 0);
		ta.setDuration(400);
		root.startAnimation(ta);
	}
	
	@Override
	public void dismiss() {
		// The window is not closed here; it moves from 0 down to the screen height, and
		// DismissAnimationListener ends it afterwards.
		int height = this.getContext().getResources().getDisplayMetrics().heightPixels;
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, 0, height);
		ta.setDuration(400);
		ta.setAnimationListener(new DismissAnimationListener(this));
		root.startAnimation(ta);
	}

	// Closes the dialog without the slide-out animation; used once that animation has ended
	void dismissWithoutAnimation() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// This has to run before buildContent calls setContentView, or the window feature request
		// is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A transparent window background leaves the black inner layout as the only visible
		// backdrop during the slide.
		ColorDrawable dz = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(dz);
		
		Context context = getContext();
		buildContent(context);
		// This depends on buildContent having created webView first.
		loadPage(adInfo.getLink());
		
		(new AdTracker()).reportClick(adInfo);
	}
	

	/**
	 * The view tree is a RelativeLayout holding a vertical LinearLayout (web view plus a 44dp
	 * toolbar), with the progress bar added last so it draws on top, centred.
	 */
	private void buildContent(Context context){
		RelativeLayout root = new RelativeLayout(context);
		setContentView(root, new ViewGroup.LayoutParams(-1, -1));
		this.root = root;
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setBackgroundColor(Color.BLACK);
		root.addView(l, new RelativeLayout.LayoutParams(-1, -1));
		
		// web view
		webView = new WebView(context);
		// A height of 1 combined with weight 1 makes the web view take all the vertical space the
		// toolbar leaves.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, 1);
		llp.weight = 1;
		l.addView(webView, llp);
		webView.setBackgroundColor(-1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setWebViewClient(new AdWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseDoubleTree(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(15); //15%
		//local file access
		try{
			// If any call in this block throws, the remaining settings, including the
			// AdChromeClient, are skipped; the dialog still builds.
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
			
			// The same cache directory serves both as the app-cache path and as the geolocation
			// database path.
			String cpath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
			webView.getSettings().setAppCachePath(cpath);
			webView.getSettings().setAppCacheEnabled(true);
			
			webView.getSettings().setAllowFileAccess(true);
			//GPS support
			webView.getSettings().setGeolocationEnabled(true);
			webView.getSettings().setGeolocationDatabasePath(cpath);
			webView.setWebChromeClient(new AdChromeClient(this));
		}catch(Throwable ex){
			// optional settings, failures are ignored
		}
		
		//toolbar
		LinearLayout toolbar = new LinearLayout(context);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setBackgroundDrawable(new BitmapDrawable(AppUtils.loadAssetBitmap(context.getAssets(), "xadmob_bg_toolbar.png")));
		l.addView(toolbar, new LinearLayout.LayoutParams(-1, AppUtils.dipToPx(context, 44)));
		
		// buttons: back, forward, refresh, share, close; tags are index + 1
		this.toolbarButtons = new ImageButton[5];
			ImageButton btn = new ImageButton(context);
			btn.setOnClickListener(this.buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(context.getAssets(), "xadmob_btn_prev.png"));
			this.toolbarButtons[0] = btn;
			btn = new ImageButton(context);
			btn.setOnClickListener(this.buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(context.getAssets(), "xadmob_btn_next.png"));
			this.toolbarButtons[1] = btn;
			btn = new ImageButton(context);
			btn.setOnClickListener(this.buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(context.getAssets(), "xadmob_btn_refresh.png"));
			this.toolbarButtons[2] = btn;
			btn = new ImageButton(context);
			btn.setOnClickListener(this.buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(context.getAssets(), "xadmob_btn_share.png"));
			this.toolbarButtons[3] = btn;
			btn = new ImageButton(context);
			btn.setOnClickListener(this.buttonListener);
			btn.setImageBitmap(AppUtils.loadAssetBitmap(context.getAssets(), "xadmob_btn_close.png"));
			this.toolbarButtons[4] = btn;
			int btnsize = AppUtils.dipToPx(context, 44);
			// The padding centres a 32dp icon in a 44dp button. For example, at density 2 the
			// button is 88 px tall, and (88 - 64) / 2 gives 12 px above and 12 px below.
			int btnpad = (btnsize - AppUtils.dipToPx(context, 32))/ 2;
			// One LayoutParams object is shared by all five buttons; weight 1 gives each an equal
			// share of the toolbar width.
			LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(btnsize, btnsize);
			btnParam.weight = 1.0f;
			btnParam.gravity = Gravity.CENTER;
			for (int i = 0; i < this.toolbarButtons.length; i++){
				btn = this.toolbarButtons[i];
				btn.setPadding(0, btnpad, 0, btnpad);
				btn.setScaleType(ScaleType.FIT_CENTER);
				// The tags run from 1 (back) to 5 (close), following the array order set above.
				btn.setTag(i + 1);
				btn.setBackgroundDrawable(AppUtils.createStateDrawable(Color.TRANSPARENT, Color.YELLOW));
				
				toolbar.addView(btn, btnParam);
			}
			
			// No page has loaded yet, so back and forward start disabled.
			updateNavButtons();
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		int pbSize = AppUtils.dipToPx(context, 48);
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(pbSize, pbSize);
		rll.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(progressBar, rll);
	}

	
	//Load html content
	private void loadPage(String link){
		webView.loadUrl(link);
		webView.requestFocus();
	}

	//Update buttons display
	private void updateNavButtons(){
		// Slot 0 is back and slot 1 is forward; they follow the web view's history after each
		// finished page.
		AppUtils.setViewEnabled(this.toolbarButtons[0], webView.canGoBack());
		AppUtils.setViewEnabled(this.toolbarButtons[1], webView.canGoForward());
	}
	

	//Setting the visibility of progress bar
	private void setLoading(boolean opbusy){
		if (progressBar != null) 
			progressBar.setVisibility(opbusy ? View.VISIBLE : View.GONE);
	}
	
	//Handling xadlink in html
	private boolean handleUrl(String link){
		// Returns true when the dialog has consumed the link and false when the web view should
		// load it. Null links and links shorter than 6 characters always go to the web view.
		if (link != null && link.length() >= 6){
			AdLink adLink = new AdLink(this.getContext(), link);
			if (adLink.isValid()){
				// A recognised scheme that produced no intent is still consumed, so nothing loads
				// and nothing launches.
				if (adLink.hasIntent()){
					if (ad.getAdListener() != null){
						ad.getAdListener().onAdLeaveApplication(ad);
					}
					adLink.execute(this.getOwnerActivity());
				}
			}else{
				if (link.toLowerCase(Locale.getDefault()).startsWith("rtsp://")){
					//RTSP stream, hand it to a player
					try{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						this.getOwnerActivity().startActivity(i);
					}catch (Exception ex){
						// Reached when no installed app handles the view intent, for example when
						// no media player is present.
						Toast.makeText(getContext(), "No player.", Toast.LENGTH_LONG).show();
					}
				}else{
					//let the web view load other links
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	
	//Class defined Ad webview client
	class AdWebViewClient extends WebViewClient{

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only onPageFinished refreshes the back/forward buttons; an error just hides the
			// spinner.
			AdDialog2.this.setLoading(false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			AdDialog2.this.setLoading(false);
			AdDialog2.this.updateNavButtons();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			AdDialog2.this.setLoading(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String link) {
			// A true result stops the web view from loading the link itself.
			if (AdDialog2.this.handleUrl(link)){
				return true;
			}else{
				return super.shouldOverrideUrlLoading(view, link);
			}
			
		}
		
	}

	
}
