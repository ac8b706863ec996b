// Stand-in for the Umeng social share SDK's SHARE_MEDIA: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, EMAIL, SMS, WEIXIN, WEIXIN_CIRCLE
}
