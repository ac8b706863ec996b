package com.model;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * SOAP over HTTP for the hospital, marriage and traffic services: POST the envelope as
 * text/xml (UTF-8) and read the reply body as text.
 */
public class BookingContentHelper {

	public static HttpPost httpPost(String url, StringEntity entity) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "text/xml; charset=UTF-8");
		post.setHeader("SOAPAction", "");
		post.setEntity(entity);
		return post;
	}

	public static HttpResponse getHttpResponse(HttpPost post) throws Exception {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params).execute(post);
	}

	public static String getContent(HttpResponse response) throws Exception {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
