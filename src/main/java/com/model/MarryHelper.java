/*
 * Builds a SOAP request envelope for one of several appointment operations chosen by TaskType and
 * posts it to a URL from ClientConfigHandler through BookingContentHelper. It then cuts out the
 * text of the <return> element, unescapes it and passes it to Des3Marry.decode. The result becomes
 * a JSONObject, a JSONArray, a plain String or an Error. setApplicationContext must run before
 * getMarryResult, because the shared Context supplies both the URL and the error strings.
 */
package com.model;

import android.content.Context;
import android.text.TextUtils;

import com.lorrarix.ClientConfigHandler;
import com.util.Des3Marry;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//预约结婚的帮助类
public class MarryHelper {
	/**
	 * Shared by every call; it stays null until setApplicationContext is called.
	 */
	private static Context context;

	public static void setApplicationContext(Context _context){
		context=_context;
	}

	/**
	 * Escapes markup characters so parameter values cannot change the envelope structure, e.g.
	 * "a<b" becomes "a&lt;b"; a null value becomes the text "null" through String.valueOf.
	 */
	private static String xmlText(Object value){
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/*
	 * 返回对应接口的xml结构内容
	 */
	private static StringEntity getSoapMessageEntity(TaskType taskType,HashMap<String, Object> params){
		StringEntity se=null;
		
		String json = null;//报文

		// For InputYyxx the payload comes from the "jsnon" key with every space removed, e.g.
		// "{\"a\": 1}" becomes "{\"a\":1}". It is then escaped and wrapped by the InputYyxx case
		// below.
		if(taskType==TaskType.MarryType_InputYyxx){//借口为InputYyxx时，先做去空格处理
			json = (String) params.get("jsnon");
			json = json.replaceAll(" ","");//去处理所有空格
		}
		
		// Each case replaces json with a complete envelope whose element names and parameter keys
		// are specific to that operation; the keys differ in case, e.g. "wdbh" here versus "Wdbh"
		// for GetWdxx.
		switch (taskType) {
		case MarryType_GetWdList://结婚预约
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:GetWdList><real:AppType>"+xmlText(params.get("AppType"))+"</real:AppType><real:MaleHj>"+xmlText(params.get("MaleHj"))+"</real:MaleHj><real:FemaleHj>"+xmlText(params.get("FemaleHj"))+"</real:FemaleHj></real:GetWdList></soapenv:Body></soapenv:Envelope>";
			break;
		case MarryType_GetWdxx://结婚预约
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:GetWdxx><real:AppType>"+xmlText(params.get("AppType"))+"</real:AppType><real:Wdbh>"+xmlText(params.get("Wdbh"))+"</real:Wdbh></real:GetWdxx></soapenv:Body></soapenv:Envelope>";
			break;
		case MarryType_GetWdTime://结婚预约
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:GetWdTime><real:wdbh>"+xmlText(params.get("wdbh"))+"</real:wdbh><real:yydate>"+xmlText(params.get("yydate"))+"</real:yydate><real:AppType>"+xmlText(params.get("AppType"))+"</real:AppType></real:GetWdTime></soapenv:Body></soapenv:Envelope>";
			break;
		case MarryType_InputYyxx://结婚预约
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:InputYyxx><real:jsnon>"+xmlText(json)+"</real:jsnon></real:InputYyxx></soapenv:Body></soapenv:Envelope>";
			break;
		case MarryType_GetYyxx://结婚预约
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:GetYyxx><real:Yytype>"+xmlText(params.get("Yytype"))+"</real:Yytype><real:MaleZzhm>"+xmlText(params.get("MaleZzhm"))+"</real:MaleZzhm><real:FemaleZzhm>"+xmlText(params.get("FemaleZzhm"))+"</real:FemaleZzhm></real:GetYyxx></soapenv:Body></soapenv:Envelope>";
			break;
		case MarryType_QuitYy://结婚预约
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:QuitYy><real:Slh>"+xmlText(params.get("Slh"))+"</real:Slh><real:nIDcard>"+xmlText(params.get("nIDcard"))+"</real:nIDcard><real:wIDcard>"+xmlText(params.get("wIDcard"))+"</real:wIDcard></real:QuitYy></soapenv:Body></soapenv:Envelope>";
			break;
		case MarryType_GetAllWdList:
			json="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:real=\"http://realize.webservices.gsm.ucap.com/\"><soapenv:Header/><soapenv:Body><real:GetAllWdList><real:type>"+xmlText(params.get("type"))+"</real:type></real:GetAllWdList></soapenv:Body></soapenv:Envelope>";
			break;
		default:
			break;
		}
		// If the entity cannot be built, the exception is only logged and null is returned to the
		// caller.
		try {
			se=new StringEntity(json,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return se;
	}
	
	public static Object getMarryResult(TaskType taskType,HashMap<String, Object> params)
	{
		// Stays null unless a transport error, an Error, a string or a parsed JSON value is
		// assigned below.
		Object taskResult=null;
		
		StringEntity se=getSoapMessageEntity(taskType,params);
		
		String content=null;
		try
		{
			// Any failure while posting or reading the response becomes an Error holding the
			// exception message, and content stays null.
			HttpPost httppost=BookingContentHelper.httpPost(ClientConfigHandler.getInstance().getMarrySoapUrl(context), se);
			HttpResponse response=BookingContentHelper.getHttpResponse(httppost);
			content=BookingContentHelper.getContent(response);
		}catch(Exception e)
		{
			e.printStackTrace();
			taskResult=new com.model.Error(e.getMessage());
		}
		if(taskResult==null)
		{
			if(content!=null){
			    //<return>标签主要用于解析XML格式的网络数据
		        String sStartTag="<return xmlns=\"http://realize.webservices.gsm.ucap.com/\">";
		        String sEndTag="</return>";
		        // Only the first start tag and the first end tag are used, e.g. "<return
		        // xmlns=...>abc</return>" yields "abc". If either tag is missing, sResponseData
		        // stays null.
		        int nStartPos=content.indexOf(sStartTag);
		        int nEndPos=content.indexOf(sEndTag);
		        String sResponseData=null;
		        if(nStartPos!=-1&&nEndPos!=-1)
		        {
		        	sResponseData=content.substring(nStartPos+sStartTag.length(), nEndPos);
		        	if(sResponseData!=null && !sResponseData.equalsIgnoreCase(""))
		        	{
		        		// Turns the escaped angle brackets back into markup and drops
		        		// carriage-return references before the text is decoded.
		        		sResponseData = sResponseData.replaceAll("&lt;", "<");
		        		sResponseData = sResponseData.replaceAll("&gt;", ">");
		        		sResponseData = sResponseData.replaceAll("&#xd;", "");
		        		sResponseData = sResponseData.replaceAll("&#xD;", "");
		        	}
		        }
		        
		        String smessage = null;
		        // A decoding failure is only logged; smessage then stays null and leads to the
		        // Error in the else branch below.
		        try {
		        	smessage = Des3Marry.decode(sResponseData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		        
				try {

					// Both a null result and the literal text "null" produce an Error carrying the
					// localized marrycheck_tip1_null message.
					if(smessage!= null && !smessage.equalsIgnoreCase("null")){
						if (smessage != null && smessage.length() > 0
								) 
						{
							if (smessage != null && smessage.equalsIgnoreCase("null")) {
								taskResult = new com.model.Error(context.getResources().getString(R.string.marrycheck_tip1_null));
							} else {
								// These two operations return the decoded text unparsed, so
								// callers receive a String.
								if(taskType == TaskType.MarryType_InputYyxx || taskType == TaskType.MarryType_QuitYy){
									taskResult = smessage;
								}else{
									if (smessage != null && smessage.equalsIgnoreCase("null")) {
										taskResult = new com.model.Error("null");
									}else if (smessage.startsWith("{")) {
										taskResult = new JSONObject(smessage);
									} else if (smessage.startsWith("[")) {
										taskResult = new JSONArray(smessage);
									}
								}
							}
						}
					}else{
						taskResult = new com.model.Error(context.getResources().getString(R.string.marrycheck_tip1_null));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The caller must check the runtime type: Error, String, JSONObject, JSONArray or null.
		return taskResult;
	}
}
