// Stand-in for the Umeng social share SDK's SnsPlatform: one entry of the share list, shown
// under mShowWord; mPlatform is the share platform, null for a custom entry.
package com.umeng.socialize.bean;

public class SnsPlatform {
	public String mShowWord;
	public final SHARE_MEDIA mPlatform;

	public SnsPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		mShowWord = platform.toString();
	}

	SnsPlatform(String showWord) {
		mPlatform = null;
		mShowWord = showWord;
	}
}
