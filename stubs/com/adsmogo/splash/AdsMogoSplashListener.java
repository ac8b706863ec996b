// Stand-in for the AdsMogo ad SDK's AdsMogoSplashListener: what a splash ad reports.
package com.adsmogo.splash;

public interface AdsMogoSplashListener {
	void onSplashError(String error);

	void onSplashClose();

	void onSplashSucceed();

	void onSplashClickAd(String adName);

	void onSplashRealClickAd(String adName);
}
