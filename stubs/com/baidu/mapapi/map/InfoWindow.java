// Stand-in for the Baidu map SDK's InfoWindow: a picture shown above a point of the map, with a
// click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor mPicture;
	final LatLng mPosition;
	final int mYOffset;
	final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor picture, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mPicture = picture;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}
}
