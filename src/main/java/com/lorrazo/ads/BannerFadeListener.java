package com.lorrazo.ads;

import android.view.animation.Animation;

class BannerFadeListener implements Animation.AnimationListener {

	final XAdBanner banner;

	BannerFadeListener(XAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The old ad has faded out; the new one fades in.
		banner.showAd(true);
	}

}
