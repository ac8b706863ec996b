// Stand-in for the Umeng social share SDK's SinaShareContent: the content the app shares to SINA.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent() {
		super(SHARE_MEDIA.SINA);
	}
}
