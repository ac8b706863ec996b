// Stand-in for the Umeng social share SDK's EmailHandler: the EMAIL entry of the share list.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {
	public EmailHandler() {
		super(SHARE_MEDIA.EMAIL);
	}
}
