// Stand-in for the Baidu location SDK's BDLocation: one fix from the framework's LocationManager
// (coordinates as the provider gives them), with the city and district the framework's Geocoder
// finds for it.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final double mLatitude, mLongitude;
	private final float mRadius;
	private final int mLocType;
	private final String mCity, mDistrict;

	BDLocation(double latitude, double longitude, float radius, int locType, String city, String district) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mLocType = locType;
		mCity = city;
		mDistrict = district;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
