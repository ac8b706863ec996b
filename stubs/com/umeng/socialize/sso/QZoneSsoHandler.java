// Stand-in for the Umeng social share SDK's QZoneSsoHandler: the QZONE entry of the share list
// (the app id and key are for a sign-in that does not happen here).
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE);
	}
}
