/*
 * Sends a violationQuery request to a vehicle web service and returns the decoded reply as a
 * JSONObject. getTrafficEntity places the hphm, hpzl, fdjh and clsbdh task entries into a JSON
 * string, encrypts it with Des3Utils, and wraps it as the args of a SOAP requestWS body.
 * getTrafficResult posts that body to the ClientConfigHandler address through
 * BookingContentHelper, then takes the text of the first return element, decrypts and decompresses
 * it, and parses it. Failures come back as an Error object instead of being thrown.
 */
package com.lorrazo.NZHGD.model;

import android.content.Context;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrarix.ClientConfigHandler;
import com.model.BookingContentHelper;
import com.util.Des3Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TrafficHelper {

	private static StringEntity getTrafficEntity(HashMap<String, Object> taskParams) {
		StringEntity entity = null;

		String jsonStr = "{\"userCode\":\"sgs\", \"MethodCode\":\"violationQuery\", \"hphm\":\"%s\", \"hpzl\":\"%s\",\"fdjh\":\"%s\",\"clsbdh\":\"%s\"}";
		// Each %s takes the value's string form, so a missing map key appears in the JSON as the
		// text null.
		String args = String.format(jsonStr, taskParams.get("hphm"), taskParams.get("hpzl"), taskParams.get("fdjh"), taskParams.get("clsbdh"));

		String argsEncode = null;
		try {
			// If encoding fails, argsEncode stays null and the envelope is still built, with the
			// text null inside args.
			argsEncode = Des3Utils.encode(args, "YOUR_DES3_KEY");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		final String soapMessage = "<soapenv:Envelope "
				+"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:itf=\"http://itf.server.usky.com/\">"
				+"<soapenv:Header/>"
				+"<soapenv:Body>"
				+"<itf:requestWS>"
				+"<args>"+ argsEncode + "</args>"
				+"</itf:requestWS>"
				+"</soapenv:Body>"
				+"</soapenv:Envelope>";

		try {
			entity = new StringEntity(soapMessage, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	public static Object getTrafficResult(Context context, HashMap<String, Object> taskParams) {

		Object result = null;

		StringEntity entity = getTrafficEntity(taskParams);
		String content = null;

		try {
			HttpPost httpPost = BookingContentHelper.httpPost(ClientConfigHandler.getInstance().getVehicleWSService(context), entity);
			HttpResponse response = BookingContentHelper.getHttpResponse(httpPost);
			content = BookingContentHelper.getContent(response);
		} catch (Exception e) {
			e.printStackTrace();
			// A transport failure becomes an Error carrying the exception message, and the
			// non-null result skips all parsing below.
			result = new Error(e.getMessage());
		}

		if (result == null) {

			if (content != null) {
				String resultTagBegin = "<return>";
				String resultTagEnd = "</return>";

				int start = content.indexOf(resultTagBegin);
				int end = content.indexOf(resultTagEnd);
				
				String stringResult = null;
				
				// Example: for "<return>abc</return>", start is 0 and end is 11, so the substring
				// runs from 8 to 11 and yields abc.
				if (start != -1 && end != -1) {
					stringResult = content.substring(resultTagBegin.length() + start, end);
				}
				
				try {
					if (stringResult != null && stringResult.length() != 0) {
						// Decryption comes before decompression; an empty or missing return text
						// leaves result null.
						String decodeStr = Des3Utils.unCompress(Des3Utils.decode(stringResult, "YOUR_DES3_KEY"));
						result = new JSONObject(decodeStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A decrypt, decompress or JSON failure is reported with the localized
					// server_to_json message.
					result = new Error(context.getResources().getString(R.string.server_to_json));
				}
			}
		}

		return result;
	}

}
