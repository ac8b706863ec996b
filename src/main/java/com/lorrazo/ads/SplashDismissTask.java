/*
 * Runnable that tells the splash's listener, when one is set, that the splash is dismissed.
 */
package com.lorrazo.ads;

class SplashDismissTask implements Runnable {

	final XAdSplash splash;

	SplashDismissTask(XAdSplash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		if (splash.listener != null) {
			splash.listener.onAdSplashDismiss();
		}
	}
}
