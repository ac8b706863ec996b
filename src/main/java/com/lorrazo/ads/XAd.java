/*
 * Common contract for ads: unit ID, loading, readiness check and load-finish callback.
 */
package com.lorrazo.ads;

import com.lorrazo.ads.impl.AdData;

public interface XAd {
	String getAdUnitid();
	void loadAd(XAdTarget target);
	
	boolean isAdReady();

	void onAdLoadFinish(AdData ad, XAdError error);
	XAdListener getAdListener();
}
