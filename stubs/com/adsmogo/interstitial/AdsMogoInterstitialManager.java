// Stand-in for the AdsMogo ad SDK's AdsMogoInterstitialManager: keeps one interstitial per app
// key; the init settings change nothing, as there is no ad service.
package com.adsmogo.interstitial;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AdsMogoInterstitialManager {
	private static final AdsMogoInterstitialManager sManager = new AdsMogoInterstitialManager();
	private final Map<String, AdsMogoInterstitial> mInterstitials = new HashMap<String, AdsMogoInterstitial>();

	public static void setDefaultInitAppKey(String appKey) {
	}

	public static void setDefaultInitManualRefresh(boolean manualRefresh) {
	}

	public static void setInitActivity(Activity activity) {
	}

	public static AdsMogoInterstitialManager shareInstance() {
		return sManager;
	}

	public AdsMogoInterstitial adsMogoInterstitialByAppKey(String appKey) {
		AdsMogoInterstitial interstitial = mInterstitials.get(appKey);
		if (interstitial == null) {
			interstitial = new AdsMogoInterstitial();
			mInterstitials.put(appKey, interstitial);
		}
		return interstitial;
	}

	public boolean containInterstitiaByAppKey(String appKey) {
		return mInterstitials.containsKey(appKey);
	}

	public void removeInterstitialInstanceByAppKey(String appKey) {
		mInterstitials.remove(appKey);
	}
}
