// Stand-in for the Umeng social share SDK's SmsShareContent: the content the app shares to SMS.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsShareContent extends BaseShareContent {
	public SmsShareContent() {
		super(SHARE_MEDIA.SMS);
	}
}
