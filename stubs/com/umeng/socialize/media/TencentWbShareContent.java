// Stand-in for the Umeng social share SDK's TencentWbShareContent: the content the app shares to TENCENT.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {
	public TencentWbShareContent() {
		super(SHARE_MEDIA.TENCENT);
	}
}
