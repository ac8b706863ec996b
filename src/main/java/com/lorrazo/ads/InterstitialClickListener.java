/*
 * A tap shows the interstitial's dialog, unless AppUtils reports it as a too-quick repeat of the
 * previous click.
 */
package com.lorrazo.ads;

import android.view.View;

import com.lorrazo.log.AppUtils;

class InterstitialClickListener implements View.OnClickListener {

	final XAdInterstitial interstitial;

	InterstitialClickListener(XAdInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onClick(View v) {
		// 防连续点击
		if (AppUtils.isDoubleClick()) {
			return;
		}
		interstitial.showInterstitialDialog();
	}

}
