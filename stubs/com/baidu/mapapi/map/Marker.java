// Stand-in for the Baidu map SDK's Marker: a marker on the map, shown by the view mView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final MarkerOptions mOptions;
	final View mView;

	Marker(MarkerOptions options, View view) {
		mOptions = options;
		mView = view;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public Bundle getExtraInfo() {
		return mOptions.mExtraInfo;
	}
}
