// Stand-in for the Baidu map SDK's Projection: turns positions into points of the map view and
// back. The plain map projects linearly around its centre, 256 * 2^zoom pixels to 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap mMap;

	Projection(BaiduMap map) {
		mMap = map;
	}

	private double scale() {
		return 256 * Math.pow(2, mMap.mZoom) / 360;
	}

	public Point toScreenLocation(LatLng position) {
		LatLng centre = mMap.getCentre();
		return new Point((int) Math.round(mMap.mView.getWidth() / 2 + (position.longitude - centre.longitude) * scale()),
				(int) Math.round(mMap.mView.getHeight() / 2 - (position.latitude - centre.latitude) * scale()));
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng centre = mMap.getCentre();
		return new LatLng(centre.latitude - (point.y - mMap.mView.getHeight() / 2) / scale(),
				centre.longitude + (point.x - mMap.mView.getWidth() / 2) / scale());
	}
}
