// Stand-in for the Baidu map SDK's UiSettings: the plain map has no compass and no gestures
// (its zoom buttons zoom), so these switches change nothing.
package com.baidu.mapapi.map;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
