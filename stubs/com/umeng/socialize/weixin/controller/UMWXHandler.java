// Stand-in for the Umeng social share SDK's UMWXHandler: adds the WeChat entry, or with
// setToCircle(true) the WeChat Moments entry, to the share list.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMWXHandler {
	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	public void setTitle(String title) {
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocialConfig().addPlatform(mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
	}
}
