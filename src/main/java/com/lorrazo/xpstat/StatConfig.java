/*
 * Holds the settings Stat reads: server URL, sign key sent as the app parameter, sign pass mixed
 * into the signature, realtime mode and an app store label appended to device info.
 */
package com.lorrazo.xpstat;

public class StatConfig {
	private String				mSignKey;
	private String				mSignPass;
	private String				mAppDesc;
	/**
	 * When false, Stat's post thread ends after each post instead of waiting.
	 */
	private boolean 			mRealtime 		= true;
	private String				mAppStore		= "";
	private String 				mUrl 			= "http://stats.example/bistat2/stat/collect/mobile/";

	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		mUrl = url;
	}
	public String getSignKey() {
		return mSignKey;
	}
	public void setSignKey(String signKey) {
		mSignKey = signKey;
	}
	public String getSignPass() {
		return mSignPass;
	}
	public void setSignPass(String signPass) {
		mSignPass = signPass;
	}
	public boolean isRealtime() {
		return mRealtime;
	}
	public void setRealtime(boolean realtime) {
		mRealtime = realtime;
	}
	public String getAppDesc() {
		return mAppDesc;
	}
	public void setAppDesc(String appDesc) {
		mAppDesc = appDesc;
	}
	public String getAppStore() {
		return mAppStore;
	}
	public void setAppStore(String appStore) {
		mAppStore = appStore;
	}
}
