/*
 * Supplies service URLs, preferring values from a client config JSON and falling back to built-in
 * defaults. The config lives in one lazily created shared instance. It is cached in memory and
 * mirrored as a string in the private ClientConfig preferences, so it survives a restart. Each
 * getter reloads it from preferences when the memory copy is null. Override keys win only when
 * they are present and non-empty.
 */
package com.lorrarix;

import android.content.Context;
import android.content.SharedPreferences;

import com.model.DataLoader;
import com.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ClientConfigHandler {
	/**
	 * Public and mutable. getInstance creates it on the first call and returns the same object
	 * afterwards.
	 */
	public static ClientConfigHandler clientConfigHandler;
	
	static final String STRING_CLIENTCONFIG = "ClientConfig"; 

	// 挂号服务
	public static final String HospitalServiceSourceWs =  "http://health.example/mims/services/sourceWs";
	public static final String HospitalServiceAgencyWs = "http://health.example/member/services/agencyWs"; 
	
	public static final String MarrySoapUrl = "http://marriage.example/gsmpro/hyyyservlet/apphyyy";
	public static final String VehicleWSService = "http://203.0.113.20/services/vehicle";
	public static final String WolhbUrl = "http://mobile.example/nzhgd2/mobile/jump/goappweb.do?from=17wolhb";
	
	public static final String VehiclePayUrl = "http://carpay.example/yzinterface";
	public static final String VehiclePayviolationUrl = "/gzt/GztServer/GztOrder";
	public static final String VehiclePayNpUrl = "/gzt/GztServer/NPOrder";
	
	private static final String BasketUrl = "http://203.0.113.10:8048/mall_backet/servlet/";
	private static final String BasketUrlIPPort = "http://203.0.113.10:8048";

	private JSONObject clientConfigObj;
	
	
	public static ClientConfigHandler getInstance(){
		if(clientConfigHandler == null){
			clientConfigHandler = new ClientConfigHandler();
		}
		return clientConfigHandler;
	}
	
	public void setClientConfigObj(Context mContext,JSONObject clientConfigObj) {
		this.clientConfigObj = clientConfigObj;

		// Passing null clears only the memory copy and leaves the stored string in place, so the
		// next getClientConfigObj call restores the previous config.
		if(this.clientConfigObj!=null)
		{
			SharedPreferences clientConfig = mContext.getSharedPreferences(STRING_CLIENTCONFIG, 0); // 创建对象
			SharedPreferences.Editor editor = clientConfig.edit();
			editor.putString("clientConfig", clientConfigObj.toString());
			editor.commit(); // 提交修改后的数据
		}
	}

	public JSONObject getClientConfigObj(Context mContext) {
		if(clientConfigObj == null)
		{
			SharedPreferences clientConfig = mContext.getSharedPreferences(STRING_CLIENTCONFIG, 0); // 读取对象
			String clientConfigStr = clientConfig.getString("clientConfig", null);
			// A stored string that fails to parse is logged and leaves the result null, so callers
			// fall back to their defaults.
			if(clientConfigStr != null && clientConfigStr.length() > 0 )
			{
				try {
					clientConfigObj = new JSONObject(clientConfigStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return clientConfigObj;
	}
	
	
	/**
	 * 获取对应的配置参数信息
	 */
    public String getClientConfigKey(Context mContext,String key)
    {
    	String result ="";
    	try {
			// With no config available, this call throws NullPointerException, which is caught so
			// the result stays empty. optString also gives an empty string for a missing key.
			result = getClientConfigObj(mContext).optString(key);
		} catch (Exception e) {
		}
    	return result;
    }
	
	
	/**
	 * 获取购物车地址
	 */
	public String getBasketUrl(Context mContext)
	{
		JSONObject json = getClientConfigObj(mContext);
		// A key holding an empty string counts as absent, so the built-in default is returned.
		if(json!=null && json.has("url_clz_apiurl") && json.optString("url_clz_apiurl").length() != 0){
			 return json.optString("url_clz_apiurl");
		}
		
		return BasketUrl;
	}
	
	/**
	 * 获取访问地址
	 */
	public String getIPPort(Context mContext)
	{
		String clzApiUrl = getBasketUrl(mContext);
		try {
			URL urls = new URL(clzApiUrl);
			return urls.getProtocol() + "://"+urls.getHost()+":"+urls.getPort();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return BasketUrlIPPort;

	}
	
	/**
	 * 运费说明
	 */
	public String getBasketFreightUrl(Context mContext)
	{
		
		// Built on the host and port from getIPPort, so a configured basket URL moves this page as
		// well.
		return getIPPort(mContext)+"/mall_backet/deliveryAndCost.html";
	}
	
	/**
	 * 退货说明
	 */
	public String getBasketRefundUrl(Context mContext)
	{
		return getIPPort(mContext)+"/mall_backet/returnGoodRule.html";
	}
	
	/**
	 * 获取结婚登记地址
	 */
	public String getMarrySoapUrl(Context mContext)
	{
		JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("url_mzj_apiurl") && json.optString("url_mzj_apiurl").length() != 0){
			 return json.optString("url_mzj_apiurl");
		}else{
			return MarrySoapUrl;
		}
	}
	
	/**
	 * 获取违章查询地址
	 */
	public String getVehicleWSService(Context mContext)
	{
		JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("url_wzcx_apiurl") && json.optString("url_wzcx_apiurl").length() != 0){
			 return json.optString("url_wzcx_apiurl");
		}else{
			return VehicleWSService;
		}
	}
	
	
	
	/**
	 * 获取微挂号地址
	 */
	public String getWolhbUrl(Context mContext)
	{
		JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("url_17wolhb") && json.optString("url_17wolhb").length() != 0){
			 return json.optString("url_17wolhb");
		}else{
			return WolhbUrl;
		}
	}
	
	 /**
     * 获取签约点对点地址，优先使用配置中的地址
     */
    public String getSignFlowUrl(Context mContext){
    	JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("url_17wosll") && json.optString("url_17wosll").length() != 0){
			 return json.optString("url_17wosll");
		}else{
			return "http://portal.example/mobile/jump/goappweb.do?from=17wosll";
		}
    }
    
    /**
     * 获取占位activity数据
     */
    public JSONObject getAdSObj(Context mContext){
    	JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("id_conf")){
			// optJSONObject returns null when id_conf is not an object, the same result as when it
			// is absent.
			return json.optJSONObject("id_conf");
		}else{
			return null;
		}
    }
    
    /**
     * 获取挂号plus的数据
     */
    
    public String getHospitalServiceSourceWs(Context mContext){
    	JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("url_wohealth") && json.optString("url_wohealth").length() != 0){
			 // url_wohealth is a base address with the service path appended, so a base B gives
			 // B/mims/services/sourceWs.
			 return json.optString("url_wohealth")+"/mims/services/sourceWs";
		}else{
			return HospitalServiceSourceWs;
		}
    }
    
    public String getHospitalServiceAgencyWs(Context mContext){
    	JSONObject json = getClientConfigObj(mContext);
		if(json!=null && json.has("url_wohealth") && json.optString("url_wohealth").length() != 0){
			return json.optString("url_wohealth")+"/member/services/agencyWs";
		}else{
			return HospitalServiceAgencyWs;
		}
    }
    
    /**获取优惠券的收藏地址
     */
    public String getMyCouponUrl(){
    	// Takes no Context because it never reads the config. The current user token from
    	// DataLoader is appended as the token parameter exactly as returned.
    	return "http://portal.example/mobile/gzt/mobileactivity/showlist.do?token="+DataLoader.getInstance().getUsertoken();
    }
    
    public String  getVehiclePayUrl(Context mContext){
    	JSONObject json = getClientConfigObj(mContext);
		// Reads the same url_wzcx_apiurl key as getVehicleWSService, so one override changes both.
		// Emptiness is tested with Utils.isTextEmpty.
		if(json!=null && json.has("url_wzcx_apiurl") && !Utils.isTextEmpty(json.optString("url_wzcx_apiurl"))){
			return  json.optString("url_wzcx_apiurl");
		}else{
			return VehiclePayUrl;
		}
    }
    
    
}
