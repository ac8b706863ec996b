package com.lorrazo.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lorrazo.ads.impl.AdData;
import com.lorrazo.ads.impl.AdLoader;
import com.lorrazo.ads.impl.BannerHelper;
import com.lorrazo.log.AppUtils;

/**
 * Banner ad view.
 * Usage:
 * <p> 
 * 1.Initiate the Banner ad
 * <pre>
 * XAdBanner adBanner = new XAdBanner(activity, XAdSize.SIZE_BANNER, unitId);
 * adBanner.setAdListener(this);//optional
 * </pre>
 * <p>
 * 2.Load & show a banner ad
 * <pre>
 * XAdTarget t = new XAdTarget();
 * adBanner.loadAd(t);
 * </pre>
 * <p>
 */
public class XAdBanner extends RelativeLayout implements XAd {
	/* --- Data fields --- */
	AdData adInfo;
	private XAdSize size;
	XAdTarget target;
	
	/* --- Listeners & submitters --- */
	private XAdListener listener;
	View.OnClickListener clickListener = new BannerClickListener(this);
	Runnable refreshTask = new BannerReloadTask(this);
	
	/* --- Internal properties --- */
	private boolean autoRefresh = true;
	private boolean adShown = false;
	
	/* --- Display helpers --- */
	private BannerHelper bannerHelper = null;
	
	
	/* --- Common --- */
	
	/**
	 * Create an {@link XAdBanner} using the demo unit ID 
	 * @param context
	 */
	public XAdBanner(Context context) {
		super(context);
		adInfo = new AdData();
		adInfo.setUnitId("demo_banner");
		size = XAdSize.SIZE_BANNER;
		initLayout();
	}

	/**
	 * Only this constructor sets activity and routes banner clicks to clickListener; the Context
	 * constructor does neither.
	 */
	public XAdBanner(Activity activity, XAdSize size, String unitId){
		super(activity);
		
		this.activity = activity;
		
		adInfo = new AdData();
		adInfo.setUnitId(unitId);
		this.size=size;
		initLayout();
		super.setOnClickListener(clickListener);
	}
	
	Activity activity;
	/**
	 * Outside listeners are ignored, so the click handler set through super in the constructor
	 * stays the only one.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
	}

	
	/* --- XAd interface --- */
	
	/**
	 * Get ad unit ID of this banner ad.
	 * @return The ad unit ID.
	 */
	@Override
	public String getAdUnitid() {
		return adInfo.getUnitId();
	}

	@Override
	public boolean isAdReady() {
		return adInfo.getAdId()!=null;
	}
	
	/**
	 * Get the listener that is being set
	 * @return The listener that is being set.
	 */
	public XAdListener getAdListener() {
		return listener;
	}

	/**
	 * Set the ad listener. Normally this method is called in initiating an
	 * {@link XAdBanner} object.
	 * 
	 * @param listener
	 */
	public void setAdListener(XAdListener listener) {
		this.listener = listener;
	}
	
	public void setAutoRefresh(boolean autoRefresh){
		this.autoRefresh = autoRefresh;
	}


	/**
	 * Load a banner ad; a default target is used when target is null.
	 */
	public void loadAd(XAdTarget target){
		// Cancels any pending auto refresh, so a manual load and a timed one do not both run.
		removeCallbacks(refreshTask);
		
		if (target==null)
			target = new XAdTarget();
		
		
		this.target = target;
		AdLoader loader = new AdLoader(getContext());
		// The size string is worked out again on each load, so changes in screen width are picked
		// up.
		target.setSize(size.getAdSize(getContext()));
		loader.load(this,target);
	}


	@Override
	public void onAdLoadFinish(AdData ad, XAdError error) {
		// On failure the previously bound ad is kept, so isAdReady can stay true.
		if (error == null)
			adInfo.copyFrom(ad);
		
		if (listener != null) {
			if (error!=null)
				listener.onAdFailed(this,error);
			else 
				listener.onAdReady(this);
		}
		
		// The listener hears onAdReady before the ad is displayed.
		if (error == null)
			showAdIfReady();
	}

	
	/* --- Common methods --- */
	
	public void onOrientationChanged(){
		if (bannerHelper.resize(getContext())){
			setMinimumWidth(bannerHelper.getWidth());
			setMinimumHeight(bannerHelper.getHeight());
			bannerHelper.clear();
			
			// Reuses the last target; if none was loaded yet it is null, and loadAd then uses a
			// default.
			loadAd(target);//re-load a new ad
		}
	}
	
	private void initLayout(){
		Bitmap bitmap = AppUtils.loadAssetBitmap(this.getContext().getAssets(),"xadmob_banner_bg.png");
		if (bitmap !=null)
			this.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		bannerHelper = new BannerHelper(size);
		bannerHelper.buildLayout(this.getContext(), this, 0, 0);
		bannerHelper.setClickListener(clickListener);
		
		setMinimumWidth(bannerHelper.getWidth());
		setMinimumHeight(bannerHelper.getHeight());
	}
	
	
	/**
	 * show the banner contents.
	 */
	private void showAdIfReady(){
		if (isAdReady() == false)
			return;
		
		removeCallbacks(refreshTask);
		
		// An ad already on screen fades out to 0.2 alpha over 800 ms before the next one appears.
		if (adShown){
			AlphaAnimation out = new AlphaAnimation(1f,0.2f);
			out.setFillAfter(true);
			out.setDuration(800);
			out.setAnimationListener(new BannerFadeListener(this));
			startAnimation(out);
		}
		else{
			showAd(true);
		}
	}
	
	
	final void showAd(boolean animate){
		adShown = true;
		bannerHelper.bind(this.adInfo);
		
		if (animate){
			Animation in = new AlphaAnimation(0.2f,1f);
			in.setDuration(1000);
			startAnimation(in);
		}
		
		if (autoRefresh)
			postDelayed(refreshTask,1000 + this.adInfo.getDelay() * 1000);
	
	}
}
