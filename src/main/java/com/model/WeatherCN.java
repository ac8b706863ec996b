/*
 * Fetches current, daily and, for the main screen, weekly weather JSON over HTTP for a city id and
 * keeps the parsed results in static fields. startDataLoader opens each URL with
 * WeatherDataLoader, reads the body with getJsonString and unwraps the weatherinfo object with
 * initTodayJsonObject. The static getters return whatever the last load produced. imgUrl and
 * imgUrlSmall build icon URLs from the daily object's img1 or img2 field, depending on
 * Utils.isDayTime. Among the instance fields, only the default-city flag can be set here after
 * construction, through setUseDefaultCity.
 */
package com.model;

import com.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCN {
	static WeatherCN mWeatherCN;
	/**
	 * The instance holds only the city and update settings; the weather objects are static and
	 * work without it.
	 */
	public static WeatherCN getInstance() {
		if (mWeatherCN == null) {
			mWeatherCN = new WeatherCN();
		}
		return mWeatherCN;
	}

	private static JSONObject nowObkect;
	private static JSONObject todayObject;
	private static JSONObject weekObject;
	
	static final String CITY_ID_DEFAULT = "101280101";
	static final String DATA_FLAG = "w_dataflag";
	static String PREFERENCE_NAME = "weathercn";
	static String DATA_FLAG_FORMAT = "yyyy.MM.dd HH:mm";
	public static boolean USE_GET_CITYID_BY_IP = false; // IP定位暂时不使用
	private boolean mHasWeatherInfo;
	private boolean mIsWeek;
	private long mUpdateTime;
	private String mCityId;
	private boolean mUseDefaultCity;
	private String mUpdatingTime;

	public WeatherCN() {
		mCityId = null;
		mHasWeatherInfo = false;
		mUseDefaultCity = false;
		mIsWeek = false;
		mUpdateTime = 0;
		mUpdatingTime = null;
	}
	
	// URLs below are completed with city id + ".html"
	static final String API_INFO_NOW = "http://www.weather.com.cn/data/sk/";
	static final String API_INFO_DAY = "http://www.weather.com.cn/data/cityinfo/";
	static final String API_INFO_WEEK = "http://m.weather.com.cn/atad/";
	static final String API_ICON = "http://m.weather.com.cn/img/";
	static final String API_GEOCODE = "http://maps.google.com/maps/api/geocode/json?language=zh-CN&sensor=true&latlng=%f,%f";

	public static void startDataLoader(String mCity, WeatherType type) {
		try {
			// Requests run one after another, and a failure in any of them skips the rest, so
			// those static objects keep their values from an earlier load.
			InputStream inputStream = WeatherDataLoader(API_INFO_NOW+mCity + ".html");
			nowObkect = WeatherCN.initTodayJsonObject(WeatherCN
					.getJsonString(inputStream));
			inputStream = WeatherDataLoader(API_INFO_DAY+mCity + ".html");
			todayObject = WeatherCN.initTodayJsonObject(WeatherCN
					.getJsonString(inputStream));
			// Only WeatherType_MainType loads weekly data; for WeatherType_HomeType, weekObject
			// keeps its previous value.
			switch (type) {
			case WeatherType_MainType:
				inputStream = WeatherDataLoader(API_INFO_WEEK+mCity + ".html");
				weekObject = WeatherCN.initTodayJsonObject(WeatherCN
						.getJsonString(inputStream));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static JSONObject getNowObject(){
		return nowObkect;
	}
	public static JSONObject getTodayObject(){
		return todayObject;
	}

	public static JSONObject getWeekObject(){
		return weekObject;
	}
	
	public String imgUrl() {
		
		String picUrl = null;
		if(todayObject!=null){
			if(Utils.isDayTime()){
				picUrl = todayObject.optString("img1");
			}else{
				picUrl = todayObject.optString("img2");
			}
			// day/night icon names are mapped to the "a" variant
			if (picUrl != null && picUrl.length() > 0) {
				// Every d and n in the name is replaced, not just a suffix; for example d1.gif
				// becomes a1.gif before the icon base is prepended.
				picUrl = picUrl.replace('d', 'a').replace('n', 'a');
				picUrl = API_ICON + picUrl;
			} else {
				picUrl = null;
			}
		}
		return picUrl;
	}
	/**
	 * Picks the icon the same way as imgUrl but keeps the icon name unchanged.
	 */
	public String imgUrlSmall() {
		
		String picUrl = null;
		if(todayObject!=null){
			if(Utils.isDayTime()){
				picUrl = todayObject.optString("img1");
			}else{
				picUrl = todayObject.optString("img2");
			}
			if (picUrl != null && picUrl.length() > 0) {
				picUrl = API_ICON + picUrl;
			} else {
				picUrl = null;
			}
		}
		return picUrl;
	}

	public String getCityId() {
		return mCityId;
	}

	public Date getUpdateTime() {
		// A zero mUpdateTime means no update time and gives null.
		return mUpdateTime > 0 ? new Date(mUpdateTime) : null;
	}

	public void setUseDefaultCity(boolean use) {
		this.mUseDefaultCity = use;
	}

	public boolean isUseDefaultCity() {
		return mUseDefaultCity;
	}

	public static void getTodayInfo(){
		
	}
	/**
	 * A null URL gives a null stream; otherwise the method connects with a 30-second connect
	 * timeout, returns the body stream for the caller to read, and throws IOException on failure.
	 */
	public static InputStream WeatherDataLoader(String strUrl) throws IOException {
		InputStream is = null;
		if (strUrl == null) {
			return is;
		}
		URL url = null;
		url = new URL(strUrl);
		// 打开连接
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(30000);
		is = con.getInputStream();
		return is;
	}

	public static void getInputStreams(String strUrl) {
		if (strUrl == null) {
			return;
		}
		URL url = null;
		try {
			url = new URL(strUrl);
			HttpURLConnection con = null;
			// 打开连接
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30 * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read errors are printed and the text read so far is returned; a null stream makes the reader
	 * constructor throw, which is caught, so the result is an empty string.
	 */
	public static String getJsonString(InputStream inputStream) {
		BufferedReader bufferReader;
		String line;
		StringBuffer sb = new StringBuffer();
		try {
			bufferReader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
			// 使用循环将字符串拼接
			while ((line = bufferReader.readLine()) != null) {
				// Line breaks are dropped while joining; outside strings, JSON treats them only as
				// whitespace.
				sb.append(line);
			}
		} catch (Exception e) {
			System.out.println("getJsonString-e===" + e);
		}
		return sb.toString();
	}

	/**
	 * 将Json数据解析成相应的映射对象
	 * 
	 * @param jsonString
	 * @return
	 */
	public static JSONObject initTodayJsonObject(String jsonString) {
		JSONObject dataJson = null;
		try {
			// Unparsable text, such as the empty string from a failed read, returns null; a
			// response without a weatherinfo key is returned whole.
			dataJson = new JSONObject(jsonString);
			if(dataJson!=null&&dataJson.has("weatherinfo")){
				dataJson = dataJson.optJSONObject("weatherinfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("JSONObject-e===" + e);

		}
		return dataJson;
	}
}
