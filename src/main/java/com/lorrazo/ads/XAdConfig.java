/*
 * Process-wide holder for the app key and secret: getCurrentConfig creates one instance on first
 * call and then returns it, and the URL constants are fixed strings.
 */
package com.lorrazo.ads;

public class XAdConfig
{
	public static final String URL_AD_STAT = "http://ads.example/admob/mobile/ad/";
	public static final String URL_AD_GET = "http://ads.example/admob/mobile/ad/get.do";
	
	private static XAdConfig instance = null;
	private String appKey,appSecret;
	
	public static XAdConfig getCurrentConfig(){
		if (instance == null){
			instance = new XAdConfig();
		}
		return instance;
	}

	public String getAppKey()
	{
		return appKey;
	}

	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}


	public String getAppSecret()
	{
		return appSecret;
	}

	public void setAppSecret(String appSecret)
	{
		this.appSecret = appSecret;
	}

}
