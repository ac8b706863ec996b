// Stand-in for the AdsMogo ad SDK's AdsMogoInterstitialListener: what an interstitial ad reports.
package com.adsmogo.interstitial;

import android.view.View;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adapters.AdsMogoInterstitialCustomEventPlatformAdapter;

public interface AdsMogoInterstitialListener {
	View onInterstitialGetView();

	void onInterstitialCloseAd(boolean isAutomaticClosing);

	boolean onInterstitialClickCloseButton();

	void onInterstitialClickAd(String adName);

	void onShowInterstitialScreen(String adName);

	boolean onInterstitialStaleDated(String adName);

	void onInitFinish();

	void onInterstitialRealClickAd(String adName);

	Class<? extends AdsMogoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum enumIndex);
}
