/*
 * Loads one ad on an AsyncTask. load wraps the XAd and its targeting into an AdRequest and
 * executes the task. On the worker thread, loadAd creates the AdData, and fetchAd fills it by
 * issuing an HTTP GET, parsing the JSON and downloading the image and video into the cache.
 * onPostExecute then passes the data and any error to XAd.onAdLoadFinish on the main thread. The
 * constructor also publishes its key-configured HttpHeaders as the static shared client that
 * AdTracker reuses.
 */
package com.lorrazo.ads.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrazo.ads.XAd;
import com.lorrazo.ads.XAdConfig;
import com.lorrazo.ads.XAdError;
import com.lorrazo.ads.XAdTarget;
import com.lorrazo.http.DownloadCache;
import com.lorrazo.http.HttpHeaders;
import com.lorrazo.http.HttpTransport;
import com.lorrazo.log.DeviceInfo;
import com.lorrazo.log.Logger;
import com.lorrazo.log.Digester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Ads loader
 * 
 */
public class AdLoader extends AsyncTask<AdRequest, Integer, AdRequest>{

	private AdCacheStore cache ;
	private HttpHeaders client;
	
	/**
	 * This is null until the first AdLoader is constructed; each later constructor replaces it
	 * with its own client.
	 */
	private static HttpHeaders sharedClient = null;
	

	protected static HttpHeaders getSharedClient(){
		return sharedClient;
	}
	
	public AdLoader(Context context){
		DeviceInfo.getInstance().setContext(context);
		DownloadCache.init(context);
		
		client = new HttpHeaders(context);
		client.setKeys(XAdConfig.getCurrentConfig().getAppKey(), XAdConfig.getCurrentConfig().getAppSecret());
		sharedClient = client;
		
		cache = new AdCacheStore(context);
	}
	
	@Override
	protected AdRequest doInBackground(AdRequest... params) {
		return loadAd(params);
	}
	
	/**
	 * Only the first request is used. The error stays null on success, and the AdData is attached
	 * even when loading fails.
	 */
	protected AdRequest loadAd(AdRequest... params){
		AdRequest req = params[0];
		AdData data = new AdData();
		data.setUnitId(req.getAd().getAdUnitid());
		req.setAdInfo(data);
		req.setError(this.fetchAd(data, req.getTarget()));
		return req;
	}

	@Override
	protected void onPostExecute(AdRequest result) {
		deliverResult(result);
	}
	
	/**
	 * This runs on the main thread, so XAd may touch views from onAdLoadFinish.
	 */
	protected void deliverResult(AdRequest result){
		super.onPostExecute(result);
		result.getAd().onAdLoadFinish(result.getAdInfo(), result.getError());
	}

	/**
	 * Start to load an AD for specify Ad slot and parameters
	 * @param ad the XAd instance
	 * @param target the targeting parameters, may be null
	 */
	public void load(XAd ad, XAdTarget target){
		// An AsyncTask instance can execute only once, so each load needs a new AdLoader.
		this.execute(new AdRequest(ad, target));
	}
	
	//Requests the ad data, then downloads its image and video
	private XAdError fetchAd(AdData info, XAdTarget target){
		
		HttpTransport transport = new HttpTransport();
		transport.setRequestConfig(client);
		
		StringBuffer sb = new StringBuffer(256);
		sb.append("http://ads.example/admob/mobile/ad/get.do");
		// The base URL has no '?', so the query always starts with '?unitid='.
		if (sb.indexOf("?") > 0) sb.append("&");
		else sb.append("?");
		sb.append("unitid=").append(info.getUnitId());
		if (target != null){
			HashMap<String, String> targetParams = target.getAllParam();
			if (targetParams != null && targetParams.size() > 0){
				String pv = null;
				// Each non-empty target value is URL-encoded in UTF-8, so "a b" becomes "a+b".
				// Keys are appended as they are, in HashMap iteration order; null or empty values
				// are skipped.
				for(String k : targetParams.keySet()){
					pv = targetParams.get(k);
					if (pv != null && pv.length() >= 1){
						sb.append('&');
						sb.append(k).append('=');
						try {
							sb.append(URLEncoder.encode(pv, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
			}
		}
		
		byte[] response = transport.doGet(sb.toString(), null);
		// A transport errorCode of 0 means the GET succeeded.
		if (transport.errorCode == 0){
			//get data
			try {
				JSONObject obj = new JSONObject(new String(response, "UTF-8"));
				// A server-side error object becomes code 69632, which toAdError maps to 1000,
				// carrying the server's message.
				if (obj.has("error")){
					obj = obj.getJSONObject("error");
					Logger.getInstance().error("LoadAd error: " + obj.toString());
					return this.toAdError(69632, obj.getString("message"));
				}else if (info.fromJson(obj) && info.getAdId() != null){
					info.resolveRelativeUrls(sb.toString());
				}else{
					Logger.getInstance().error("LoadAd error: no adid");
					return this.toAdError(69632, "Invaild data.");
				}
			}catch (Exception ex){
				Logger.getInstance().error("LoadAd error: ", ex);
				return this.toAdError(69632, "Invaild data.");
			}
			
			//prepare cache store
			info.setLocalPath(cache.allocatePath(info.getUnitId()));
			//download cache
			String imgurl = info.getImage();
			if (imgurl != null && imgurl.length() > 0){
				// The image is stored under a digest of its URL with the extension ".img". On
				// success the image field is switched to the local file, so later readers load
				// from disk.
				String fname = info.getLocalPath() + Digester.getInstance().digest(imgurl) + ".img";
				transport.downloadFile(imgurl, fname);
				if (transport.errorCode == 0){
					info.setImage(fname);
				}else{
					return toAdError(transport.errorCode, transport.errorMessage);
				}
			}
			
			String video = info.getVideo();
			// The last three characters become the extension. For example, ".../clip.gif" is saved
			// as "<digest>.gif", which BannerHelper later recognises as an animated GIF.
			if (video != null && video.length() > 3){
				String ext = video.substring(video.length() - 3);
				String fname = info.getLocalPath() + Digester.getInstance().digest(video) + "." + ext;
				transport.downloadFile(video, fname);
				if (transport.errorCode == 0){
					info.setVideo(fname);
				}else{
					return toAdError(transport.errorCode, transport.errorMessage);
				}
			}
			// A null result means the ad and its media are ready.
			return null;
		}else{
			return toAdError(transport.errorCode, transport.errorMessage);
		}
	}
	
	//Maps a transport error code to an XAdError, null when there is no error
	private XAdError toAdError(int errCode, String msg){
		// Zero maps to null, so transport codes can be passed straight through.
		if (errCode == 0){
			return null;
		}
		
		int xCode;
		switch(errCode){
		case 69632:
			xCode = 1000; break;
		case 69736:
			xCode = 1001; break;
		case 73728:
			xCode = 9001; break;
		default:
			// Unlisted codes are offset from 69632; for example, 69640 becomes 8.
			xCode = errCode - 69632;
			break;
		}
		
		return new XAdError(xCode, msg);
	}
}
