// Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker or info window,
// a drawable resource or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	final int mResId;
	final View mView;

	BitmapDescriptor(int resId, View view) {
		mResId = resId;
		mView = view;
	}
}
