// Stand-in for the Baidu location SDK's LocationClientOption: whether GPS is used and whether the
// fix carries an address ("all"); the coordinate type, product name and mode change nothing here.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mOpenGps;
	boolean mWithAddress;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mWithAddress = "all".equals(addrType);
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
