// Stand-in for the AdsMogo ad SDK's AdsMogoSplash: there is no ad service, so once the listener
// is set the splash reports on the main thread that it has no ad (onSplashError) and closes
// (onSplashClose).
package com.adsmogo.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsmogo.util.AdsMogoSplashMode;

public class AdsMogoSplash {
	public AdsMogoSplash(Activity activity, String appKey, AdsMogoSplashMode mode) {
	}

	public void setAdsMogoSplashListener(final AdsMogoSplashListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSplashError("no ad");
				listener.onSplashClose();
			}
		});
	}

	public static void clear() {
	}
}
