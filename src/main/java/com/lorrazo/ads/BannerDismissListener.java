/*
 * Reloads the banner's ad with its stored target once the ad dialog is dismissed, because the
 * click that opened the dialog cancelled the pending refresh.
 */
package com.lorrazo.ads;

import android.content.DialogInterface;

class BannerDismissListener implements DialogInterface.OnDismissListener {

	final BannerClickListener clickListener;

	BannerDismissListener(BannerClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		clickListener.banner.loadAd(clickListener.banner.target);
	}

}
