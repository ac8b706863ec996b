package com.lorrazo.ads.impl;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {

	final AdDialog2 dialog;

	DismissAnimationListener(AdDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.dismissWithoutAnimation();
	}

}
