/*
 * Callbacks for when a splash ad is presented or dismissed.
 */
package com.lorrazo.ads;

public interface XAdSplashListener {

	void onAdSplashDismiss();
	void onAdSplashPresent();
}
