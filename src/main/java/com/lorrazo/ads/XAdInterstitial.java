/*
 * Interstitial ad that is loaded and shown as separate steps. loadAd sends the target and resolved
 * size string to AdLoader, which answers through onAdLoadFinish; that copies the ad into adInfo
 * and tells the listener. showAd(activity) opens an AdDialog, wires its click and dismiss
 * listeners, and reports a show. closeAd dismisses that dialog. showInterstitialDialog uses the
 * activity stored by showAd, so it needs showAd to have run first.
 */
package com.lorrazo.ads;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ads.impl.AdData;
import com.lorrazo.ads.impl.AdDialog;
import com.lorrazo.ads.impl.AdDialog2;
import com.lorrazo.ads.impl.AdLoader;
import com.lorrazo.ads.impl.AdTracker;

public class XAdInterstitial implements XAd
{
	private XAdListener listener;
	
	AdData adInfo;
	private XAdSize size;
	
	private Context context;
	private Activity activity;
	AdDialog dialog;
	boolean loadWhenClose = true;
	XAdTarget target;
	
	public XAdInterstitial(Activity activity, XAdSize size, String unitId){
		this.context = activity;
		adInfo = new AdData();
		adInfo.setUnitId(unitId);
		this.size=size;
	}
	
	/* --- Common methods --- */
	@Override
	public String getAdUnitid() {
		return adInfo.getUnitId();
	}

	@Override
	public boolean isAdReady() {
		// True once a successful load has copied in an ad with an ID.
		return adInfo.getAdId()!=null;
	}
	
	@Override
	public XAdListener getAdListener() {
		return listener;
	}
	/**
	 * Set ad listener.
	 * @param listener
	 */
	public void setAdListener(XAdListener listener) {
		this.listener = listener;
	}
	public void setLoadWhenClose(boolean loadWhenClose){
		this.loadWhenClose = loadWhenClose;
	}
	
	public void loadAd(XAdTarget target) {
		if (target==null)
			target = new XAdTarget();
		this.target = target;
		
		AdLoader loader = new AdLoader(context);
		target.setSize(size.getAdSize(context));
		loader.load(this,target);
	}

	@Override
	public void onAdLoadFinish(AdData ad, XAdError error){
		// On error adInfo keeps whatever an earlier load put there.
		if (error ==  null)
			adInfo.copyFrom(ad);
		
		if (listener != null) {
			if (error!=null)
				listener.onAdFailed(this,error);
			else 
				listener.onAdReady(this);
		}
	}
	
	public void showAd(Activity activity) {
		this.activity = activity;
		// No isAdReady check: the dialog is built from adInfo as it stands.
		AdDialog dlg = new AdDialog(activity,size,adInfo);
		dlg.setClickListener(new InterstitialClickListener(this));
		dlg.setOnDismissListener(new InterstitialDismissListener(this));
		dialog = dlg;
		dlg.show();
		// A show is reported on every call.
		new AdTracker().reportShow(this.adInfo);
	}
	
	
	public void closeAd() {
		if (dialog!=null){
			// The field is cleared before dismiss, so any closeAd reached during dismissal finds
			// null and does nothing.
			AdDialog dlg = dialog;
			dialog = null;
			
			dlg.dismiss();
		}
	}
	
	final void showInterstitialDialog(){
		// activity is null here unless showAd has already stored it.
		AdDialog2 dlg = new AdDialog2(activity,this,adInfo);
		dlg.show();
	}
}
