// Stand-in for the Umeng social share SDK's UMSsoHandler: a platform the app adds to the share
// list. No account sign-in happens here, so the sign-in callback does nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {
	private final SHARE_MEDIA mPlatform;

	UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocialConfig().addPlatform(mPlatform);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
