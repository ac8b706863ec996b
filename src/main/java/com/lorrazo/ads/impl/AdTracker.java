/*
 * Sends "click" and "show" reports for an ad, each as a POST on its own new thread. It uses the
 * HTTP client shared by the most recent AdLoader, or a keyed singleton when none exists. The
 * report methods return true at once; the outcome of the request is never passed back.
 */
package com.lorrazo.ads.impl;

import com.lorrazo.ads.XAdConfig;
import com.lorrazo.http.HttpHeaders;
import com.lorrazo.http.HttpTransport;
import com.lorrazo.log.Logger;

/**
 * AD reporting
 */
public class AdTracker {

	/**
	 * Field initialisers run before the constructor body, so the null check below sees whether any
	 * AdLoader has been built yet.
	 */
	private HttpHeaders client = AdLoader.getSharedClient();
	
	public AdTracker() {
		if (client == null){
			Logger.getInstance().error("XAdStat no XAdloader.");
			client = HttpHeaders.getInstance();
			client.setKeys(XAdConfig.getCurrentConfig().getAppKey(), XAdConfig.getCurrentConfig().getAppSecret());
		}
	}

	public boolean reportClick(AdData info) {
		(new Thread(new StatTask(info, "click"))).start();
		return true;
	}
	
	public boolean reportShow(AdData info) {
		(new Thread(new StatTask(info, "show"))).start();
		return true;
	}
	
	/**
	 * Send a report message to server
	 * @param info the reported ad
	 * @param action the reported action, "click" or "show"
	 * @return true if the request succeeded
	 */
	private boolean send(AdData info, String action){
		HttpTransport transport = new HttpTransport();
		transport.setRequestConfig(client);
		
		StringBuffer sb = new StringBuffer(256);
		sb.append("http://ads.example/admob/mobile/ad/");
		sb.append(action).append(".do");
		// The request path is "<action>.do?unitid=...&adid=...", with both values appended without
		// encoding.
		sb.append("?unitid=").append(info.getUnitId());
		sb.append("&adid=").append(info.getAdId());
		
		transport.doPost(sb.toString(), null, null);
		return transport.errorCode == 0;
	}
	
	/**
	 * Sends one report on a worker thread
	 *
	 */
	class StatTask implements Runnable{

		StatTask(AdData info, String action){
			this.info = info;
			this.action = action;
		}
		
		AdData info;
		String action;
		@Override
		public void run() {
			send(info, action);
		}
		
	}

}
