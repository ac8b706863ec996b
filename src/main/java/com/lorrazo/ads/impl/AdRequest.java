/*
 * Carries one load through AdLoader. It is constructed with the ad and its targeting, loadAd fills
 * in the AdData and error on the worker thread, and deliverResult reads them back on the main
 * thread. A null error means the load succeeded.
 */
package com.lorrazo.ads.impl;

import com.lorrazo.ads.XAd;
import com.lorrazo.ads.XAdError;
import com.lorrazo.ads.XAdTarget;

public class AdRequest {

	private XAdTarget target;
	private XAd ad;
	
	private XAdError error;
	private AdData adInfo;
	
	/**
	 * The target may be null; fetchAd then sends only the unit id.
	 */
	protected AdRequest(XAd ad, XAdTarget target){
		this.ad = ad;
		this.target = target;
	}

	/**
	 * @return the target
	 */
	public XAdTarget getTarget() {
		return target;
	}

	/**
	 * @return the ad
	 */
	public XAd getAd() {
		return ad;
	}

	/**
	 * @return the error
	 */
	public XAdError getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(XAdError error) {
		this.error = error;
	}

	/**
	 * @return the adInfo
	 */
	public AdData getAdInfo() {
		return adInfo;
	}

	/**
	 * @param adInfo the adInfo to set
	 */
	public void setAdInfo(AdData adInfo) {
		this.adInfo = adInfo;
	}
	
	
	
}
