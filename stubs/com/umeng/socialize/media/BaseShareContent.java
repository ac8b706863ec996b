// Stand-in for the Umeng social share SDK's share contents: the text, title, link and image the
// app sets for one platform; UMSocialService hands it on when that platform is picked.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseShareContent {
	public final SHARE_MEDIA mPlatform;
	public String mText;
	public String mTitle;
	public String mTargetUrl;
	public UMImage mImage;

	protected BaseShareContent(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public void setShareContent(String text) {
		mText = text;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}
}
