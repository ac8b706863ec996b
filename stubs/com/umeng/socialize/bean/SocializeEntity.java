// Stand-in for the Umeng social share SDK's SocializeEntity: what a finished share hands to the
// SnsPostListener, here the content the app set for the picked platform (null if none).
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {
	public final BaseShareContent mShareContent;

	public SocializeEntity(BaseShareContent content) {
		mShareContent = content;
	}
}
