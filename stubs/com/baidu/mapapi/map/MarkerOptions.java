// Stand-in for the Baidu map SDK's MarkerOptions: the position, picture and extra data of a
// marker to add.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	Bundle mExtraInfo;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	// Markers stack in the order they are added.
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}
}
