/*
 * When the interstitial dialog closes, this clears the ad id to mark that no ad is held. It
 * reloads with the stored target when loadWhenClose is set, then drops the dialog reference.
 */
package com.lorrazo.ads;

import android.content.DialogInterface;

class InterstitialDismissListener implements DialogInterface.OnDismissListener {

	final XAdInterstitial interstitial;

	InterstitialDismissListener(XAdInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// 当前没有广告了
		this.interstitial.adInfo.setAdId(null);
		// 如果对话框存在并且指定了需要重新加载
		if (this.interstitial.dialog != null && interstitial.loadWhenClose) {
			this.interstitial.loadAd(this.interstitial.target);
		}
		// Cleared only after the check above, since the reload condition needs the dialog still
		// set.
		this.interstitial.dialog = null;
	}

}
