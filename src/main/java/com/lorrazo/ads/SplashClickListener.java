/*
 * A splash tap removes the pending hideTask from the image view's callbacks, then tells the
 * listener, if set, that the splash is dismissed.
 */
package com.lorrazo.ads;

import android.view.View;

class SplashClickListener implements View.OnClickListener {

	final XAdSplash splash;

	SplashClickListener(XAdSplash splash) {
		this.splash = splash;
	}

	@Override
	public void onClick(View v) {
		splash.imageView.removeCallbacks(splash.hideTask);
		if (splash.listener != null) {
			splash.listener.onAdSplashDismiss();
		}
	}

}
