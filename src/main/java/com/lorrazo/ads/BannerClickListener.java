/*
 * Handles a banner tap. Taps that repeat too quickly, or that come before an ad is ready, are
 * ignored; otherwise it cancels the banner's pending refresh and opens the ad in an AdDialog2,
 * whose dismissal reloads the banner.
 */
package com.lorrazo.ads;

import android.view.View;

import com.lorrazo.ads.impl.AdDialog2;
import com.lorrazo.log.AppUtils;

class BannerClickListener implements View.OnClickListener {

	final XAdBanner banner;

	BannerClickListener(XAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		// 防连续点击
		if (AppUtils.isDoubleClick()) {
			return;
		}
		if (!banner.isAdReady()) {
			return;
		}
		banner.removeCallbacks(banner.refreshTask);
		AdDialog2 dialog2 = new AdDialog2(banner.activity, banner,
				banner.adInfo);
		dialog2.show();
		dialog2.setOnDismissListener(new BannerDismissListener(this));
	}

}
