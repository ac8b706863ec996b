// Stand-in for the Umeng social share SDK's MailShareContent: the content the app shares to EMAIL.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {
	public MailShareContent() {
		super(SHARE_MEDIA.EMAIL);
	}
}
