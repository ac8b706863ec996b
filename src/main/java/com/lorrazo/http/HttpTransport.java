/*
 * Runs blocking HTTP GET, POST and file-download requests with the Apache HttpClient. Outcomes are
 * reported through the public fields errorCode, statusCode and errorMessage rather than
 * exceptions. Each request method calls resetState, builds a new client on the shared httpParams,
 * adds headers through applyHeaders and executes. readEntity then buffers the body, gunzipping it
 * when marked gzip, and checkResponse decides from the XPS-Result header or the status code
 * whether the reply is an error. Headers of accepted replies are kept by storeHeaders, and
 * downloadFile also checks and updates DownloadCache. Every call overwrites these fields, so
 * results must be read before the next request.
 */
package com.lorrazo.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import com.lorrazo.log.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * The Apache HttpClient classes are deprecated on Android; this silences those warnings.
 */
@SuppressWarnings("deprecation")
public class HttpTransport
{
	/**
	 * 保存每次HTTP请求的执行结果码, 如果是0表示请求成功
	 */
	public int errorCode;
	
	/**
	 * 保存每次HTTP请求返回的HTTP状态码
	 */
	public int statusCode;
	
	/**
	 * 错误码不为0时, 该字段保存相关错误信息
	 */
	public String errorMessage;
	
	/**
	 * 记录返回的数据内容, 将其保存在指定的目录下
	 */
	public static String logPrefix;
	
	/**
	 * Milliseconds. They are copied into httpParams in the constructor, so changing them
	 * afterwards has no effect.
	 */
	private int connectTimeout = 20000;
	private int socketTimeout = 30000;
	
	/**
	 * 标记HTTP请求结果仅来源于本地:true,表示请求在离线状态下执行
	 */
	private boolean offline;
	
	private boolean responseReceived;
	private String userAgent;
	
	/**
	 * 当次请求返回的内容总长度, 可用于反馈执行下载操作的进度;当该数值小于1时, 表示该HTTP响应没有返回数据实体
	 */
	private long contentLength = 0L;
	/**
	 * Used only by doPost, which falls back to text/xml when this is null.
	 */
	private String contentType = null;
	
	/**
	 * 在执行请求过程中, 将要执行的请求
	 */
	private HttpRequestBase currentRequest;
	
	private HttpHeaders requestConfig = null;
	
	/**
	 * Shared by every client this instance creates, so all of them use the same timeouts.
	 */
	private HttpParams httpParams = new BasicHttpParams();
	
	/**
	 * 保存每次HTTP请求返回的HTTP Header
	 */
	private HashMap<String, String> responseHeaders;
	
	/**
	 * 对应每次HTTP请求返回的实体内容
	 */
	private byte[] responseBody;
	
	public HttpTransport()
	{
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		requestConfig = HttpHeaders.getInstance();
	}
	
	public void setRequestConfig(HttpHeaders config)
	{
		requestConfig = config;
	}
	
	public void setPostContentType(String type)
	{
		contentType = type;
	}
	
	/**
	 * 提交Http GET请求
	 * 
	 * @return 对应url的响应, 可能是null
	 */
	public byte[] doGet(String url, String eTag)
	{
		Logger.getInstance().debug("doGet: " + url);
		// Allows at most two attempts: execute goes 1→0 for the first try, a thrown exception
		// loops once more with 0→-1, and a reply that arrives breaks out at once.
		int execute = 1;
		// An empty URL returns before resetState, so statusCode and errorMessage keep the previous
		// request's values.
		if(url == null || url.length() < 1) {
			errorCode = 65540;
			return null;
		}
		
		this.resetState();
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(requestConfig.appendParams(url));
		currentRequest = httpGet;
		
		this.applyHeaders(httpGet);
		
		if(eTag != null) {
			// With an eTag, a 304 reply counts as success but normally has no entity, so the call
			// returns null with errorCode 0; callers tell it apart from a failure by statusCode.
			httpGet.addHeader("If-None-Match", eTag);
		}
		
		HttpResponse httpResponse = null;
		
		httpGet.addHeader("Accept-Encoding", "gzip, deflate");		// 用于支持gzip解压数据
		httpGet.addHeader("Content-Type", "text/xml");
		
		while(execute >= 0)
		{
			execute--;
			try {
				httpResponse = httpClient.execute(httpGet);
				
				HttpEntity entity = httpResponse.getEntity();
				if(entity != null) {
					readEntity(entity);
				}
				
				responseReceived = true;
				errorCode = 0;
				if(!checkResponse(httpResponse, false)) {
					storeHeaders(httpResponse);
					httpResponse = null;
				}else{
					// When checkResponse reports an error the body is dropped, and errorCode and
					// errorMessage describe the failure.
					responseBody = null;
					httpResponse = null;
				}
				
				break;		// 正常返回后退出循环
			}catch(Exception e) {
				Logger.getInstance().error("doGet error:", e);
				httpResponse = null;
				errorMessage = e.getMessage();
				responseHeaders = null;
				// Which of these two codes is set depends only on the offline flag.
				if(offline) {
					errorCode = 65538;
				}else{
					errorCode = 73728;
				}
			}
		}
		
		// 请求结束后, 置空currentRequest
		currentRequest = null;
		
		return responseBody;
	}
	
	/**
	 * 提交Http POST请求
	 * 
	 * @param url 目标地址
	 * @param body post数据
	 * @return 返回的数据信息, 也有可能是null
	 */
	public byte[] doPost(String url, String xpsAction, byte[] body)
	{
		Logger.getInstance().debug("doPost: " + url);
        if(url == null || url.length() < 1) {
        	errorCode = 65540;
			return null;
		}
        
        this.resetState();
        
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(requestConfig.appendParams(url));
        currentRequest = httpPost;
        
		try {
			// Assign body to entity,the post method will use it.
			if(body != null && body.length > 0) {
				httpPost.setEntity(new ByteArrayEntity(body));
			}
			
			this.applyHeaders(httpPost);
			if(xpsAction!=null){
				httpPost.addHeader("XPS-Action", xpsAction);
			}
			if(contentType != null) {
				httpPost.addHeader("Content-Type", contentType);
			}else{
				httpPost.addHeader("Content-Type", "text/xml");
			}
			httpPost.addHeader("Accept-Encoding", "gzip, deflate");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			HttpEntity entity = httpResponse.getEntity();
			if(entity != null) {
				readEntity(entity);
			}
			responseReceived = true;
			// With isPost true, a reply without an XPS-Result header is always an error, so a POST
			// succeeds only when that header is present and not "false".
			if(checkResponse(httpResponse, true)) {
				httpResponse = null;
				responseBody = null;
			}else{
				// 本次POST请求成功
				storeHeaders(httpResponse);
				httpResponse = null;
			}
		} catch (Exception e) {
			Logger.getInstance().error("doPost", e);
			errorMessage = e.getMessage();
			if(offline) {
				errorCode = 65538;
			}else{
				errorCode = 73728;
			}
		}
        
		currentRequest = null;		//执行完毕，置空
		return responseBody;
	}
	
	/**
	 * 从服务器下载指定的文件到本地,该函数可以做一些简单的状态管理, 如果下载后的错误码是0, 
	 * 则表示下载成功
	 * 
	 * @param url 文件下载地址
	 * @param savePath 文件要保存的本地路径
	 */
	public boolean downloadFile(String url, String savePath)
	{
		Logger.getInstance().debug("downloadFile: " + url);
		if(url == null || url.length() < 1) {
			errorCode = 65540;
			return false;
		}
		
		this.resetState();
		
		// The cached copy is tried first; copyTo is reached only when isCached returned true and
		// set the source path.
		DownloadCache dCache = new DownloadCache();
		
		if(dCache.isCached(url) && dCache.copyTo(savePath)) {
			Logger.getInstance().debug("downloadFile has cache.");
			errorCode = 0;
			return true;
		}
		
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			// Unlike doGet and doPost, the URL is only trimmed and does not go through
			// requestConfig.appendParams. A malformed URL makes HttpGet throw, and that is
			// reported as errorCode 65540.
			HttpGet httpGet = new HttpGet(url.trim());
		    currentRequest = httpGet;
		    
		    this.applyHeaders(httpGet);
		    httpGet.addHeader("Accept-Encoding", "gzip, deflate");		// 用于支持gzip解压数据
		}catch(Exception ex) {
			errorCode = 65540;
			errorMessage = ex.getMessage();
			return false;
		}
		
		HttpResponse response = null;
		File tmpFile = null;
		try {
		    response = httpClient.execute(currentRequest);
		    HttpEntity entity = response.getEntity();
		    if(entity != null) {
		    	contentLength = entity.getContentLength();
		    	// The body goes to "<savePath>.tmp" first, so any existing file at savePath is
		    	// replaced only after the download and unzip have finished.
		    	tmpFile = new File(savePath + ".tmp");
		    	FileOutputStream fos = new FileOutputStream(tmpFile);
		    	entity.writeTo(fos);
		    	fos.flush();
		    	fos.close();
		    	
		    	Header headerEncoding = entity.getContentEncoding();
		    	// For gzip content, the .tmp file is decompressed into ".tmp2", the compressed
		    	// copy is deleted, and tmpFile then points to the decompressed file.
		    	if (headerEncoding != null && headerEncoding.getValue() != null && "gzip".equalsIgnoreCase(headerEncoding.getValue())) {
		    		// 对返回的数据内容进行gzip解压
		    		GZIPInputStream gis = new GZIPInputStream(new FileInputStream(tmpFile));
		    		File tmpFile2 = new File(savePath + ".tmp2");
		    		FileOutputStream fos2 = new FileOutputStream(tmpFile2);
		    		
		    		int read = 1;
		    		byte[] buf = new byte[4096];
		    		while(read > 0) {
		    			read = gis.read(buf);
		    			if(read > 0) {
		    				fos2.write(buf, 0, read);
			    			fos2.flush();
		    			}
		    			
		    		}
		    		
		    		fos2.flush();
		    		fos2.close();
		    		gis.close();
		    		
		    		tmpFile.delete();
		    		tmpFile = null;
		    		
		    		tmpFile = tmpFile2;
		    		tmpFile2 = null;
		    	}
		    }
		    
		    responseReceived = true;
		    if(!checkResponse(response, false)) {			// 正常HTTP返回状态码
		    	// Only a 200 reply moves the file into place.
		    	if(200 == statusCode) {
		    		File finalFile = new File(savePath);
		    		// Set in advance so that errorCode stays nonzero unless the rename below
		    		// succeeds.
		    		errorCode = 65545;
		    		try {
		    			if(finalFile.exists()) {
		    				// The old file is removed first so the rename target is free.
		    				finalFile.delete();
		    			}
		    			
		    			if(tmpFile.renameTo(finalFile)) {
		    				errorCode = 0;
		    				
		    				// 默认是执行下载和解压操作, 需要将url和本地文件的映射关系保存起来
		    				dCache.recordEntry(url, savePath);
		    			}
		    			finalFile = null;
		    		}catch(Throwable tEx) {
		    			Logger.getInstance().error("Rename file error: ", tEx);
		    			finalFile = null;
		    		}
		    		tmpFile = null;
		    	}
		    }
		}catch(Exception e) {
			Logger.getInstance().error("downloadFile error: ", e);
			errorMessage = e.getMessage();
			response = null;
			if(offline) {
				errorCode = 65538;
			}else{
				errorCode = 73728;
			}
		}
		
		// tmpFile is still set here when the reply was not accepted or was not 200, or when an
		// exception cut the work short; that leftover temp file is removed.
		if(tmpFile != null) {
			// 操作失败, 删除下载了的临时文件
			tmpFile.delete();
			tmpFile = null;
		}
		currentRequest = null;
		return errorCode == 0;
	}
	
	/**
	 * 初始化HTTP请求的相关状态
	 */
	private void resetState()
	{
		errorCode = 0;
		statusCode = 0;		// 赋值成0
		errorMessage = null;
		responseBody = null;
		offline = false;
		responseReceived = false;
		// -1 marks the length as unknown until readEntity or downloadFile reads it.
		contentLength = -1L;
		responseHeaders = null;
	}
	
	private void applyHeaders(HttpRequestBase httpReq)
	{
		// A set userAgent replaces every header requestConfig would add, rather than adding to
		// them.
		if(userAgent != null) {
			httpReq.addHeader("User-Agent", userAgent);
		}else{
			requestConfig.setHeaders(httpReq);
		}
	}
	

	/**
	 * 检查响应的内容是否有 XPS 错误, 有错误则填写错误码
	 * @param res
	 * @return true表示present之后的数据内容将不再有效
	 */
	private boolean checkResponse(HttpResponse res, boolean isPost)
	{
		// The XPS-Result header takes priority over the HTTP status when it is present. Example:
		// XPS-Result "false" with the body {"error":{"code":5,"message":"x"}} gives errorCode
		// 69632+5=69637 and errorMessage "x".
		statusCode = res.getStatusLine().getStatusCode();
		Logger.getInstance().debug("HTTP code: " + statusCode + " len=" + contentLength);
		boolean errorHappend = false;
		
		Header[] rst = res.getHeaders("XPS-Result");			// XPS协议相关的头
		if(rst == null) {
			rst = res.getHeaders("Xps-Result");
		}
		if(rst != null && rst.length > 0) {
			if("false".equals(rst[0].getValue())) {
				errorHappend = true;
				errorCode = 69632;
				// If the body is not JSON or lacks "code" or "message", errorMessage keeps the raw
				// body text read above, and errorCode stays 69632 unless the code was already
				// added.
				if(responseBody != null && responseBody.length > 0) {
					try {
						errorMessage = new String(responseBody, "UTF-8");
						JSONObject errJO = new JSONObject(errorMessage);
						if(errJO.has("error")) {
							errJO = errJO.getJSONObject("error");
						}
						int icode = errJO.getInt("code");
						errorCode += icode;
						errorMessage = errJO.getString("message");
					}catch(Exception e) {}
				}
				Logger.getInstance().debug(errorMessage);
			}
		}else{
			// 没有XPS-Result头时, POST请求或非200/304的状态码均视为错误
			if(!isPost && (HttpStatus.SC_OK == statusCode || HttpStatus.SC_NOT_MODIFIED == statusCode)) {
				// OkJustReturn
			}else if (HttpStatus.SC_UNAUTHORIZED  == statusCode) {
				errorCode = 65543;
				errorHappend = true;
			} else {
				errorHappend = true;
				errorCode = 69632;
			}
		}
		// The fallback message is the status reason phrase, or the body text when the phrase is
		// empty.
		if(errorHappend && errorMessage == null) {
			errorMessage = res.getStatusLine().getReasonPhrase();
			if(errorMessage == null || errorMessage.length() < 1) {
				if(this.responseBody != null && this.responseBody.length > 0) {
					try {
						errorMessage = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			Logger.getInstance().debug(errorMessage);
		}
		return errorHappend;
	}
	
	/**
	 * 从请求的返回中读出实体数据(byte[])
	 * 
	 * @param responseEntity
	 * @throws IOException 
	 */
	private void readEntity(HttpEntity responseEntity) throws IOException
	{
		// getContentLength returns a negative value when the length is unknown, for example with
		// chunked transfer. Lengths below 1 are replaced by the buffered size at the end; a gzip
		// reply with a known length keeps its compressed size here.
		contentLength = responseEntity.getContentLength();
		Header headerEncoding = responseEntity.getContentEncoding();
		if (headerEncoding != null && headerEncoding.getValue() != null 
				&& "gzip".equalsIgnoreCase(headerEncoding.getValue())) {
			// 对返回的数据内容进行gzip解压
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPInputStream gis = new GZIPInputStream(responseEntity.getContent());
			int read = 1;
			byte[] buf = new byte[4096];
			while(read > 0) {
				read = gis.read(buf);		//到达数据末尾,返回-1
				if(read > 0) {
					bos.write(buf, 0, read);
				}
			}
			
			bos.flush();
			bos.close();
			gis.close();
			responseBody = bos.toByteArray();
		}else{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			responseEntity.writeTo(bos);
			bos.flush();
			bos.close();
			responseBody = bos.toByteArray();
		}
		
		if(contentLength < 1 && responseBody != null) {
			contentLength = responseBody.length;
		}
		
		// When logPrefix is set, every body is also dumped to "<logPrefix><millis>.xc.log", and
		// write failures are ignored.
		if(logPrefix != null) {
			try {
				String fName = logPrefix + System.currentTimeMillis() + ".xc.log";
				FileOutputStream fos = new FileOutputStream(fName);
				fos.write(this.responseBody);
				fos.flush();
				fos.close();
			}catch(Exception ex) {
				// ignore
			}
		}
	}
	
	/**
	 * 从请求返回的信息中保存其Http Headers
	 * @param resp
	 */
	private void storeHeaders(HttpResponse resp)
	{
		Header[] headers = resp.getAllHeaders();
		if(headers != null && headers.length >= 1) {
			responseHeaders = new HashMap<String, String>(headers.length);
			// When a header name repeats, the last value wins; names are kept in the case the
			// server sent.
			for(Header tmp : headers)
			{
				responseHeaders.put(tmp.getName(), tmp.getValue());
			}
		}
	}
}
