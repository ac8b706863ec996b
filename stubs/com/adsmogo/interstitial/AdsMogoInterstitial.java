// Stand-in for the AdsMogo ad SDK's AdsMogoInterstitial: there is no ad service, so showing it
// has no ad to show and reports the ad closed by itself (onInterstitialCloseAd(true)).
package com.adsmogo.interstitial;

import android.app.Activity;

public class AdsMogoInterstitial {
	private AdsMogoInterstitialListener mListener;

	public void setAdsMogoInterstitialListener(AdsMogoInterstitialListener listener) {
		mListener = listener;
	}

	public void interstitialShow(boolean show) {
		if (mListener != null) {
			mListener.onInterstitialCloseAd(true);
		}
	}

	public void changeCurrentActivity(Activity activity) {
	}

	public void closeAdsMogoInterstitial() {
	}
}
