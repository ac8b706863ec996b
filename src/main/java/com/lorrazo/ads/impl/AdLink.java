/*
 * Turns a custom-scheme link into an Android Intent when the object is constructed. isValid
 * reports whether the scheme was recognised. hasIntent reports whether an intent was actually
 * built. execute launches the intent, logging any failure instead of throwing. The prefixes
 * openbrowser:, location: and openapplink: are stripped before their targets are parsed.
 */
package com.lorrazo.ads.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorrazo.log.AppUtils;
import com.lorrazo.log.Logger;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Ad link for custom scheme URLs
 *
 */
public class AdLink {

	/**
	 * Stays null for unrecognised schemes, and for openapplink when AppUtils.buildIntent yields
	 * nothing.
	 */
	private Intent intent = null;
	private boolean valid = false;
	
	public AdLink(Context context, String link){
		valid = parse(context, link);
	}
	
	public boolean isValid(){
		return valid;
	}
	
	public boolean hasIntent(){
		return intent != null;
	}
	
	public void execute(Activity activity){
		try{
			activity.startActivity(intent);
		}catch(Exception ex){
			Logger.getInstance().error("XAdLink.execute error: ", ex);
		}
	}
	
	
	private boolean parse(Context context, String url){
		Logger.getInstance().debug("XAdLink check: " + url);
		boolean ret = true;
		String scheme = null;
		try{
			// URI.create throws on text that is not a valid URI, such as links with spaces or '|'.
			// getScheme returns null for links without a scheme, and the resulting exception lands
			// in the same catch. The fallback takes the text before the first colon; with no
			// colon, or a colon at index 0, the scheme stays null and the link is invalid.
			URI uri = URI.create(url);
			scheme = uri.getScheme().toLowerCase(Locale.getDefault());
		}catch(Exception ex){
			Logger.getInstance().debug(ex.toString());
			int i = url.indexOf(':');
			if (i > 0) scheme = url.substring(0, i).toLowerCase(Locale.getDefault());
		}
		
		if ("openbrowser".equals(scheme)){
			String text = url.substring(12);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
		}else if("tel".equals(scheme)){
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		}else if ("mailto".equalsIgnoreCase(scheme)){
			intent = new Intent(Intent.ACTION_SEND);
			// substring(7) drops "mailto:", and a chooser lets the user pick the sending app.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { url.substring(7) });
			intent = Intent.createChooser(intent, null);
		}else if ("sms".equalsIgnoreCase(scheme)){
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
			intent = Intent.createChooser(intent, null);
		}else if ("location".equals(scheme)){
			// substring(9) drops "location:", leaving the URI that is viewed.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(9)));
		}else if ("openapplink".equals(scheme)){
			parseAppLink(context, url.substring(12));
		}else{
			ret = false;
		}
		return ret;
	}
	
	private void parseAppLink(Context context, String text){
		HashMap<String, String> map = new HashMap<String, String>(4);
		if (text.indexOf('|') > 0){ //multi args
			StringTokenizer st = new StringTokenizer(text, "|");
			while(st.hasMoreTokens()){
				String pair = st.nextToken();
				int p = pair.indexOf('=');
				if (p > 0){
					map.put(pair.substring(0, p).toLowerCase(Locale.getDefault()), pair.substring(p + 1));
				}
			}
		}else{ // only android url
			map.put("androidurl", text);
		}
		
		// In the split path the map can be empty when no pair contains '='; the intent then stays
		// null even though the link counts as valid.
		if (map.size() >= 1){
			String url = map.get("androidurl");
			String alink = map.get("androidlink");
			String params = map.get("params");
			if (params != null && url != null){
				StringBuilder sb = new StringBuilder(256);
				sb.append(url);
				// The separator is '&' when the URL already has a query and '?' otherwise.
				if (url.indexOf('?') > 0) sb.append('&');
				else sb.append('?');
				sb.append(params);
				url = sb.toString();
			}
			
			intent = AppUtils.buildIntent(context, url, alink, null);
			
		}
	}
}
