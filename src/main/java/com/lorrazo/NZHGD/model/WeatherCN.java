/*
 * Fetches weather JSON by city id and keeps it in static fields that every caller shares.
 * startDataLoader downloads the current-conditions page and the day page, plus the week page for
 * WeatherType_MainType only. Each page goes through WeatherDataLoader to open the stream,
 * getJsonString to read it, and initTodayJsonObject to unwrap weatherinfo. The getters return the
 * stored objects, and imgUrl and imgUrlSmall build icon addresses from the day object, so all of
 * them give null until a load succeeds. All network work runs on the calling thread.
 */
package com.lorrazo.NZHGD.model;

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

    static String PREFERENCE_NAME = "weathercn";
    static final String CITY_ID_DEFAULT = "101280101";
    static final String DATA_FLAG = "w_dataflag";
    static String DATA_FLAG_FORMAT = "yyyy.MM.dd HH:mm";

    static final String API_GEOCODE = "http://maps.google.com/maps/api/geocode/json?language=zh-CN&sensor=true&latlng=%f,%f";
    static final String API_INFO_DAY = "http://www.weather.com.cn/data/cityinfo/";
    static final String API_INFO_NOW = "http://www.weather.com.cn/data/sk/";
    static final String API_INFO_WEEK = "http://m.weather.com.cn/atad/";

    static final String API_ICON = "http://m.weather.com.cn/img/";

    public static boolean USE_GET_CITYID_BY_IP = false;
    
    private String mCityId = null;
    private boolean mHasWeatherInfo = false;
    private boolean mUseDefaultCity = false;
    private boolean mIsWeek = false;

    private long mUpdateTime = 0l;

    private String mUpdatingTime = null;
    
    private static JSONObject todayObject;
    private static JSONObject nowObkect;
    private static JSONObject weekObject;

    public static WeatherCN getInstance() {  
        if (mWeatherCN == null) {
            mWeatherCN = new WeatherCN();
        }
        
        return mWeatherCN;

    }

    /**
     * 获取当天天气信息
     *
     * @param cityCode 城市id
     * @param weatherType 调用位置
     */
    public static void startDataLoader(String cityCode, final WeatherType weatherType) {
        // The steps run in order, and an exception stops the rest: objects fetched before it hold
        // new data, while later ones keep their earlier values.
        try {
            //在线天气
            InputStream inputNow = WeatherDataLoader(API_INFO_NOW+cityCode+".html");
            nowObkect = initTodayJsonObject(getJsonString(inputNow));
            //今天信息
            InputStream inputToday = WeatherDataLoader(API_INFO_DAY+cityCode+".html");
            todayObject = initTodayJsonObject(getJsonString(inputToday));
            //未来几天信息
            switch (weatherType) {
                case WeatherType_MainType:
                    InputStream inputWeek = WeatherDataLoader(API_INFO_WEEK+cityCode+".html");
                    weekObject = initTodayJsonObject(getJsonString(inputWeek));
                    break;
                // WeatherType_HomeType skips the week page, so weekObject keeps whatever an
                // earlier main load stored.
                default:
                    break;
            }
            
        }catch (Exception e) {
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
    public static void getTodayInfo() {
		
	}
	//加载天气
    public static InputStream WeatherDataLoader(String sURL) throws IOException {
        // A null address gives a null stream, which getJsonString turns into an empty string.
        if (sURL == null) {
            return null;
        }

        URL url = new URL(sURL);
        HttpURLConnection conc = (HttpURLConnection) url.openConnection();
        // 设置连接超时为30秒
        conc.setConnectTimeout(30000);

        // getInputStream sends the request and throws IOException on failure, which
        // startDataLoader catches.
        InputStream inputStream = conc.getInputStream();

        return  inputStream;
    }

    //只打开连接并设置超时，不读取数据
    public static void getInputStreams(String URL){
        try {
            if (URL ==null) {
                return;
            }
            URL url = new URL(URL);
            HttpURLConnection conts = (HttpURLConnection) url.openConnection();
            // 设置连接超时为30秒
            conts.setConnectTimeout(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getJsonString(InputStream inputStream){
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            // readLine drops line breaks, so lines are joined directly with no separator.
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
            }
        }catch (Exception e) {
            // A read error returns whatever was read so far, possibly an empty string.
            System.out.println("getJsonString-e==="+e);
        }

        return sb.toString();
    }
    public static JSONObject initTodayJsonObject(String jsonString){
    	JSONObject data;
        try {
        	data = new JSONObject(jsonString.toString());
        	// A top-level weatherinfo object is unwrapped, otherwise the whole object is returned;
        	// an empty or malformed string gives null.
        	if(data!=null&&data.has("weatherinfo")){
            	data = data.optJSONObject("weatherinfo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
            System.out.println("JSONObject-e==="+e);
        }
		return data;
    }

    public String imgUrl() {
    	String imgUrl = null;
    	if (todayObject != null) {
    		// Utils.isDayTime picks img1 by day and img2 by night; optString gives an empty string
    		// when the key is absent, which leads to null below.
    		if(Utils.isDayTime()){
    			imgUrl = todayObject.optString("img1");
    		}
    		else{
    			imgUrl = todayObject.optString("img2");
    		}

    		if (imgUrl!=null&&imgUrl.length()>0) {
    			// Example: "d0.gif" becomes "a0.gif" before API_ICON is prefixed; every d and n in
    			// the name is replaced, not only the first.
    			imgUrl = imgUrl.replace('d', 'a').replace('n', 'a');
    			imgUrl = API_ICON + imgUrl;
    		}
    		else {
    			imgUrl = null;
    		}		
		}
    	return imgUrl;
    }
    
    public String imgUrlSmall(){
    	String imgUrl = null;
    	if (todayObject != null) {
    		if(Utils.isDayTime()){
    			imgUrl = todayObject.optString("img1");
    		}
    		else{
    			imgUrl = todayObject.optString("img2");
    		}

    		if (imgUrl!=null&&imgUrl.length()>0) {
    			// Unlike imgUrl, the file name is kept exactly as given.
    			imgUrl = API_ICON + imgUrl;
    		}
    		else {
    			imgUrl = null;
    		}		
		}
    	return imgUrl;
    }

    public String getCityId() {
        return mCityId;
    }

    public Date getUpdateTime() {
        // Zero means no update time was recorded, so null is returned.
        return mUpdateTime > 0l ? new Date(mUpdateTime) : null;
    }
    
    public void setUseDefaultCity(boolean isUseDefaultCity) {
        mUseDefaultCity = isUseDefaultCity;
    }

    public boolean isUseDefaultCity() {
        return mUseDefaultCity;
    }

}
