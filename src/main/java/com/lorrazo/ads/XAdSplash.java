/*
 * Splash ad shown as an image inside a caller-supplied container. In cache mode, loadAd fills
 * adInfo from the stored ad for this unit, while AdLoader fetches a fresh ad whose result is saved
 * for a later showing. In non-cache mode the fetched ad is copied and shown straight away. showAd
 * builds the image layout and close button once, shows the ad, reports the show, drops it from the
 * cache and posts hideTask after the ad's delay. closeAd removes that layout again.
 */
package com.lorrazo.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrazo.ads.impl.AdCacheStore;
import com.lorrazo.ads.impl.AdData;
import com.lorrazo.ads.impl.AdLoader;
import com.lorrazo.ads.impl.AdTracker;
import com.lorrazo.log.AppUtils;

public class XAdSplash implements XAd {
	Runnable hideTask = new SplashDismissTask(this);
	private AdCacheStore splashCache;
	private AdData adInfo;
	private XAdSize size;
	private Context context;
	private boolean useCacheMode=true;
	/**
	 * Splash events go here; getAdListener always returns null.
	 */
	XAdSplashListener listener;
	ImageView imageView;
	
	
	public XAdSplash(Activity activity,XAdSize size, String unitId){
		this.context = activity;
		adInfo = new AdData();
		adInfo.setUnitId(unitId);
		this.size=size;
		
		splashCache = new AdCacheStore(activity);
	}

	
	@Override
	public String getAdUnitid() {
		return adInfo.getUnitId();
	}

	@Override
	public boolean isAdReady() {
		return adInfo.getAdId()!=null;
	}
	@Override
	public XAdListener getAdListener() {
		return null;
	}
	/**
	 * Set the splash ad listener.
	 * @param listener
	 */
	public void setAdListener(XAdSplashListener listener) {
		this.listener = listener;
	}
	
	public void loadAd(XAdTarget target) {
		if (target==null)
			target = new XAdTarget();
		target.setSize(size.getAdSize(context));

		if (useCacheMode){
			// Clearing the ID makes isAdReady true only if splashCache.loadAd supplies a stored
			// ad.
			adInfo.setAdId(null);
			
			splashCache.loadAd(adInfo.getUnitId(),adInfo);
			// This result only reaches saveAd in onAdLoadFinish; it is not shown in this call.
			new AdLoader(context).load(this,target);
		}
		else{	
			AdLoader loader = new AdLoader(context);
			AdData adInfo = new AdData();
			adInfo.setUnitId(this.adInfo.getUnitId());
			loader.load(this,target);
		}
	}
	
	public void setUseCacheMode(boolean useCacheMode) {
		this.useCacheMode = useCacheMode;
	}

	public boolean isUseCacheMode() {
		return useCacheMode;
	}
	
	@Override
	public void onAdLoadFinish(AdData ad,XAdError error) {
		// A failed or empty load is ignored in cache mode. In non-cache mode it dismisses the
		// splash so the app can move on.
		if (error == null && ad != null){
			if (useCacheMode)
				splashCache.saveAd(ad);
			else{
				adInfo.copyFrom(ad);
				// Null activity and container mean this shows the ad only if an earlier showAd
				// already built imageView; otherwise showAd returns at the null check.
				showAd(null,null);
			}
		}
		else{
			if (listener != null && useCacheMode == false)
				listener.onAdSplashDismiss();
		}
	}
	
	public void closeAd() {
		if (imageView!=null){
			ViewGroup layout = (ViewGroup) imageView.getParent();
			// Removes the whole layout from its container; nulling imageView lets a later showAd
			// rebuild it, and a repeat closeAd does nothing.
			ViewGroup container = (ViewGroup) layout.getParent();
			container.removeView(layout);
			imageView = null;
		}
	}
	
	public void showAd(Activity activity,ViewGroup container) {
		// In cache mode nothing is built until a stored ad is ready.
		if (useCacheMode && isAdReady() == false)
			return;
		
		if (imageView == null){
			if (activity == null || container ==null)
				return;
			
			RelativeLayout layout = new RelativeLayout(activity);
			container.addView(layout);
			
			// addView has already given the layout default params, so they are non-null here and
			// only their size is replaced.
			ViewGroup.LayoutParams vp = layout.getLayoutParams();
			vp.width = this.size.getWidthPx(activity);
			vp.height = this.size.getHeightPx(activity);
			layout.setLayoutParams(vp);
			
			
			imageView = new ImageView(activity);
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(imageView,new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			
			ImageView closeButton = new ImageView(activity);
			int closeSize = AppUtils.dipToPx(activity,24);
			RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(closeSize,closeSize);
			bp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			layout.addView(closeButton,bp);
			
			closeButton.setOnClickListener(new SplashClickListener(this));
			
			Bitmap bitmap = AppUtils.loadAssetBitmap(activity.getAssets(),"xadmob_dlg_close.png");
			if (bitmap != null)
				closeButton.setImageBitmap(bitmap);
		}
		
		// In non-cache mode with no ad yet, the empty layout stays until onAdLoadFinish calls
		// showAd again.
		if (isAdReady()){
			if (listener!=null)
				listener.onAdSplashPresent();
			
			Bitmap bitmap = null;
			String url = adInfo.getImage();
			
			if (url !=null && url.length()>0){
				bitmap = AppUtils.loadBitmap(url);
			}
			
			// A missing or unloadable image clears the view instead of keeping an older bitmap.
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageDrawable(null);
			
			
			new AdTracker().reportShow(this.adInfo);
			
			// Deleting the shown ad keeps the same cached ad from showing twice.
			if (useCacheMode && splashCache != null)
				splashCache.deleteAd(adInfo);
		
			// The delay is in seconds: a delay of 3 posts hideTask after 3000 ms.
			imageView.postDelayed(hideTask,adInfo.getDelay() * 1000);
		}
	}
}
