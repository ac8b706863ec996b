/*
 * Builds a SOAP vehicle violation-query request and turns the reply into JSON. getTrafficResult
 * calls getTrafficEntity, which fills a JSON argument string from the hphm, hpzl, fdjh and clsbdh
 * entries of taskParams, encodes it with Des3Utils and wraps it in a SOAP envelope. The entity is
 * posted through BookingContentHelper to the vehicle service address from ClientConfigHandler. The
 * text between the first return tags of the reply is decoded, decompressed and parsed into a
 * JSONObject, and any failure yields an Error instead.
 */
package com.model;

import android.content.Context;

import com.lorrarix.ClientConfigHandler;
import com.util.Des3Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TrafficHelper {
	
	private static StringEntity getTrafficEntity(HashMap<String, Object> taskParams){
		StringEntity stringEntity = null;
		String args = "{\"userCode\":\"sgs\", \"MethodCode\":\"violationQuery\", \"hphm\":\"%s\", " +
				"\"hpzl\":\"%s\",\"fdjh\":\"%s\",\"clsbdh\":\"%s\"}";
		// A key that is missing from taskParams is formatted as the text null.
		args = String.format(args, taskParams.get("hphm"), taskParams.get("hpzl"),
				 taskParams.get("fdjh"), taskParams.get("clsbdh"));
		String src = null;
		try {
			// If encoding throws, src stays null and the envelope is still built, with the text
			// null inside args.
			src = Des3Utils.encode(args, "DES3_KEY_PLACEHOLDER");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String soap =	"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:itf=\"http://itf.server.usky.com/\">" +
				"<soapenv:Header/>" +
					"<soapenv:Body>" +
						"<itf:requestWS>" +
							"<args>" +
								src +
							"</args>" +
						"</itf:requestWS>" +
					"</soapenv:Body>" +
				"</soapenv:Envelope>";
				
		
		try {
			// If the entity cannot be created, the method returns null and that null is handed to
			// BookingContentHelper.httpPost.
			stringEntity =new StringEntity(soap,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return stringEntity;
	}
	
	public static Object getTrafficResult(Context context, HashMap<String, Object> taskParams) {
		String result = null;
		Object obj = null;
		StringEntity entity = getTrafficEntity(taskParams);
		try {
			HttpPost method = BookingContentHelper.httpPost(ClientConfigHandler.getInstance().getVehicleWSService(context), entity);
		    HttpResponse response = BookingContentHelper.getHttpResponse(method); 
		    result = BookingContentHelper.getContent(response);
		} catch (Exception e) {
			e.printStackTrace();
			// A transport failure stores an Error in obj, and that also skips all of the parsing
			// below.
			obj = new Error(e.getMessage());
		} 
		
		if(obj == null && result != null) {
			String tagLeft = "<return>";
			String tagRight = "</return>";
			int pos1 = result.indexOf(tagLeft);
			int pos2 = result.indexOf(tagRight);

			String resultStr = null;
			// Both tags must be found, or resultStr stays null and the method returns null.
			if (pos1 != -1 && pos2 != -1) {
				resultStr = result.substring(pos1 + tagLeft.length(), pos2);
			}
			
			try {
				if(resultStr != null && resultStr.length() != 0){
					// The steps run as decode, then decompress, then parse; an exception at any
					// step replaces obj with an Error that carries the server_to_json string
					// resource.
					String str = Des3Utils.decode(resultStr, "DES3_KEY_PLACEHOLDER");
					resultStr = Des3Utils.unCompress(str);
					obj = new JSONObject(resultStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				obj = new Error(context.getResources().getString(
						R.string.server_to_json));
			}
		}
		
		// The result is a JSONObject on success, an Error on failure, or null when the reply holds
		// no usable return payload.
		return obj;
	}
}
