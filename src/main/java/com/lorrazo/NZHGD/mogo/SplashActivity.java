/*
 * Shows a full-screen splash ad at launch, then moves to MainActivity. onCreate sets the layout,
 * turns on SDK debug logging and builds an AdsMogoSplash for mogoID with a listener. Only
 * onSplashClose starts MainActivity and finishes this activity; the other callbacks only log,
 * including onSplashError. onDestroy calls AdsMogoSplash.clear(), and the back key is disabled.
 */
package com.lorrazo.NZHGD.mogo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.adsmogo.splash.AdsMogoSplash;
import com.adsmogo.splash.AdsMogoSplashListener;
import com.adsmogo.util.AdsMogoSplashMode;
import com.adsmogo.util.L;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.MainActivity;

public class SplashActivity extends Activity {

	AdsMogoSplash adsmogoSplash;

	// 启动页id
	String mogoID = "YOUR_MOGO_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// Turns on debug logging in the SDK's L class for the whole process, not just this screen.
		L.debug = true;
		AdsMogoSplash adsmogoSplash = new AdsMogoSplash(this, mogoID,
				AdsMogoSplashMode.FULLSCREEN);
		adsmogoSplash.setAdsMogoSplashListener(new AdsMogoSplashListener() {

			@Override
			public void onSplashError(String error) {
				// An error is only logged; leaving this screen still depends on onSplashClose
				// being called.
				System.out.println("splash ad error" + error);
				L.e("AdsMOGO SDK", "splash ad error: " + error);
			}

			@Override
			public void onSplashClose() {
				System.out.println("splash ad Close");
				L.e("AdsMOGO SDK", "splash ad Close");
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish(); // finish this splash activity so the user can't return to it
				// Applied after finish so the push animations replace the default transition to
				// MainActivity.
				SplashActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

			@Override
			public void onSplashSucceed() {
				L.e("AdsMOGO SDK", "splash ad Succeed");
				System.out.println("splash ad Succeed");
			}

			@Override
			public void onSplashClickAd(String adName) {
				L.e("AdsMOGO SDK", "splash ad onSplashClickAd " + adName);

			}

			@Override
			public void onSplashRealClickAd(String adName) {
				L.e("AdsMOGO SDK", "splash ad onSplashRealClickAd " + adName);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AdsMogoSplash.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the splash cannot be dismissed before the ad closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
