// Stand-in for the Umeng social share SDK's UMImage: the image of a share, a drawable resource
// or an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int mResId;
	public final String mUrl;

	public UMImage(Context context, int resId) {
		mResId = resId;
		mUrl = null;
	}

	public UMImage(Context context, String url) {
		mResId = 0;
		mUrl = url;
	}
}
