// Stand-in for the Baidu map SDK's MyLocationData: the device position the map marks (the plain
// map marks it with a dot, so accuracy and direction are not kept).
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;

	MyLocationData(Builder b) {
		latitude = b.mLatitude;
		longitude = b.mLongitude;
	}

	public static class Builder {
		double mLatitude, mLongitude;

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
