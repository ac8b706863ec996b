/*
 * Runnable that, when run, reloads the banner's ad using the banner's stored target.
 */
package com.lorrazo.ads;

class BannerReloadTask implements Runnable {

	final XAdBanner banner;

	BannerReloadTask(XAdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		// 刷新广告
		banner.loadAd(banner.target);
	}

}
