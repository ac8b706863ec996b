/*
 * Builds SOAP request bodies for a set of booking operations, posts them and turns each XML reply
 * into a result object or an Error. getWebServiceResult drives the flow. It gets a UTF-8 request
 * entity for the TaskType from getSoapMessageEntity and picks one of two endpoints from
 * ClientConfigHandler. It sends the entity through BookingContentHelper, cuts the escaped payload
 * out of the response, partly unescapes it and hands it to the SAX handler for the same TaskType.
 * Request values come from the taskParams map under fixed key names, and some operations read the
 * account phone from the DataLoader singleton instead. Exceptions from sending and parsing are
 * caught and returned as Error objects rather than thrown.
 */
package com.model;

import android.content.Context;

import com.lorrarix.ClientConfigHandler;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds no fields and only static methods, so calls for different tasks share nothing except the
 * singletons they read.
 */
public class BookingHelper {
	/**
	 * Escapes the five XML special characters so a value cannot change the markup. For example
	 * "a<b & c" becomes "a&lt;b &amp; c". A null value becomes the text "null", because
	 * String.valueOf is used.
	 */
	private static String xmlText(Object value){
		String text = String.valueOf(value);
		// Capacity starts at the input length, but each escape adds three to five characters (for
		// example '&' becomes five characters, '"' becomes six), so the builder grows when the
		// input has special characters.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Chooses an envelope template by taskType and splices each caller value in through xmlText. A
	 * key missing from taskParams therefore appears as the text null inside its element.
	 * Credentials and channel codes are literals in the templates. Returns null if the entity
	 * cannot be built.
	 */
	private static StringEntity getSoapMessageEntity(TaskType taskType, HashMap<String, Object> taskParams){
		StringEntity entityRequest=null;
		String soapMessage = null;
		switch (taskType) {
		// Schedule query over a date range; it reads roomCode, doctorCode, visitBeginDate and
		// visitEndDate from taskParams.
		case TaskOrMethod_BookHelper_SourceWs:
			soapMessage ="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:queryDoctorSchedule>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:roomCode>"+ xmlText(taskParams.get("roomCode"))+"</join:roomCode>"+
					"<join:doctorCode>"+ xmlText(taskParams.get("doctorCode"))+"</join:doctorCode>"+
					"<join:visitBeginDate>"+xmlText(taskParams.get("visitBeginDate"))+"</join:visitBeginDate>"+
					"<join:visitEndDate>"+xmlText(taskParams.get("visitEndDate"))+"</join:visitEndDate>"+
					"</join:queryDoctorSchedule>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_SourceDs:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:queryScheduleDetail>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:doctorCode>"+ xmlText(taskParams.get("doctorCode"))+"</join:doctorCode>"+
					"<join:visitDate>"+xmlText(taskParams.get("visitDate"))+"</join:visitDate>"+
					"<join:returnMsg>"+xmlText(taskParams.get("returnMsg"))+"</join:returnMsg>"+
					"</join:queryScheduleDetail>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		// taskParams is not read here: the only variable value is the account phone from
		// DataLoader, sent as onlyKey.
		case TaskOrMethod_BookHelper_MemberIdentify:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:agen=\"http://agency.webservice.jointjoy.net\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<agen:agentIdentifyUser>"+
					"<agen:webUserName>YOUR_MEM_USERNAME</agen:webUserName>"+
					"<agen:webUserPass>YOUR_MEM_PASSWORD</agen:webUserPass>"+
					"<agen:onlyKey>"+xmlText(DataLoader.getInstance().getUserAccountTel())+"</agen:onlyKey>"+
					"<agen:ditchid>4020</agen:ditchid>"+					
					"</agen:agentIdentifyUser>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		// As with MemberIdentify, only onlyKey comes from the account phone. All the personal
		// member fields are sent as empty elements.
		case TaskOrMethod_BookHelper_AgenMenber:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:agen=\"http://agency.webservice.jointjoy.net\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<agen:agentRegWebMem>"+
					"<agen:webUserName>YOUR_MEM_USERNAME</agen:webUserName>"+
					"<agen:webUserPass>YOUR_MEM_PASSWORD</agen:webUserPass>"+
					"<agen:ditch>4020</agen:ditch>"+
					"<agen:onlyKey>"+xmlText(DataLoader.getInstance().getUserAccountTel())+"</agen:onlyKey>"+
					"<agen:memberName></agen:memberName>"+
					"<agen:memberSex></agen:memberSex>"+
					"<agen:paperType></agen:paperType>"+
					"<agen:paperCode></agen:paperCode>"+		
					"<agen:mobilePhone></agen:mobilePhone>"+
					"<agen:birthday></agen:birthday>"+
					"<agen:addr></agen:addr>"+
					"<agen:postcode></agen:postcode>"+
					"<agen:email></agen:email>"+
					"<agen:telePhone></agen:telePhone>"+
					"<agen:broadband></agen:broadband>"+
					"<agen:userName></agen:userName>"+
					"<agen:userPass></agen:userPass>"+
					"<agen:setmealCode>4020</agen:setmealCode>"+
					"<agen:buyCount>1</agen:buyCount>"+
					"<agen:addWay>0</agen:addWay>"+
					"</agen:agentRegWebMem>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_RegisterPatient:
			// Precondition: patientName and patientAddress must be String or null. Any other type
			// throws ClassCastException. The entity is built before the try block in
			// getWebServiceResult, so that exception leaves getWebServiceResult.
			String name = (String) taskParams.get("patientName");
			String address = (String) taskParams.get("patientAddress");
			
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:register_Patient>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:channelMemberCode>4020</join:channelMemberCode>"+
					"<join:patientName>"+xmlText(name)+"</join:patientName>"+
					"<join:patientSex>"+ xmlText(taskParams.get("patientSex"))+"</join:patientSex>"+
					"<join:cardType>"+ xmlText(taskParams.get("patientType"))+"</join:cardType>"+
					"<join:card>"+ xmlText(taskParams.get("patientCard"))+"</join:card>"+
					"<join:birthDate>"+ xmlText(taskParams.get("patientBirth"))+"</join:birthDate>"+
					"<join:patientPhone>"+ xmlText(taskParams.get("patientPhone"))+"</join:patientPhone>"+
					"<join:address>"+xmlText(address)+"</join:address>"+
					"<join:socialCard></join:socialCard>"+
					"<join:guarDian_Person>"+ xmlText(taskParams.get("guarDianPerson"))+"</join:guarDian_Person>"+
					"<join:guarDian_Phone></join:guarDian_Phone>"+
					"<join:guarDian_Card></join:guarDian_Card>"+
					"<join:email></join:email>"+
					"<join:searchString><![CDATA[<searchOut><treatmentData><treatmentRecord><hosp_Code>"+xmlText(taskParams.get("hospCode"))+"</hosp_Code><treatment_Card></treatment_Card></treatmentRecord></treatmentData></searchOut>]]></join:searchString>"+
					"</join:register_Patient>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_PatientMsgChange:
			// Uses the same patient keys as RegisterPatient, plus patientCode, so one map shape
			// can feed both operations. Every patient field travels inside the CDATA searchOut
			// document, not as separate SOAP elements.
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:modify_Patient>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:patientCode>"+ xmlText(taskParams.get("patientCode"))+"</join:patientCode>"+
					"<join:searchString><![CDATA[<searchOut><patient_Name>"+xmlText(taskParams.get("patientName"))+"</patient_Name><sex>"+xmlText(taskParams.get("patientSex"))+"</sex><card_type>"+xmlText(taskParams.get("patientType"))+
					"</card_type><card>"+xmlText(taskParams.get("patientCard"))+"</card><birthday>"+xmlText(taskParams.get("patientBirth"))+
					"</birthday><patient_mobile>"+xmlText(taskParams.get("patientPhone"))+"</patient_mobile><address>"+xmlText(taskParams.get("patientAddress"))+
					"</address><socialCard></socialCard><guarDian_Person>"+ xmlText(taskParams.get("guarDianPerson"))+
					"</guarDian_Person><treatmentData><treatmentRecord><hosp_Code>"+xmlText(taskParams.get("hospCode"))+
					"</hosp_Code><treatment_Card></treatment_Card></treatmentRecord></treatmentData></searchOut>]]></join:searchString>"+
					"</join:modify_Patient>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_GetPatientByCard:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:get_Patient_By_Card>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:cardType>"+ xmlText(taskParams.get("cardType"))+"</join:cardType>"+
					"<join:card>"+ xmlText(taskParams.get("card"))+"</join:card>"+
					"</join:get_Patient_By_Card>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_ApplyAppointment:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:apply_Appointment>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:resourceCode>"+ xmlText(taskParams.get("resourceCode"))+"</join:resourceCode>"+
					"<join:channelMemberCode>"+ xmlText(taskParams.get("channelMemberCode"))+"</join:channelMemberCode>"+
					"<join:packageType>4020</join:packageType>"+
					"<join:registeredPersonCode>"+ xmlText(taskParams.get("registeredPersonCode"))+"</join:registeredPersonCode>"+
					"<join:callPhoneNumber>"+xmlText(DataLoader.getInstance().getUserAccountTel())+"</join:callPhoneNumber>"+
					"</join:apply_Appointment>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_CancelAppointment:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:cancel_Appointment>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:orderNumber>"+ xmlText(taskParams.get("orderNumber"))+"</join:orderNumber>"+
					"</join:cancel_Appointment>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_GetOrderDetails:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:get_Order_Detail>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:orderNumber>"+ xmlText(taskParams.get("orderNo"))+"</join:orderNumber>"+
					"</join:get_Order_Detail>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		case TaskOrMethod_BookHelper_TreatmentCard:
			soapMessage = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:join=\"http://jointjoy.jointjoy.com\">"+
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<join:manageTreatmentCard>"+
					"<join:userName>YOUR_MIM_USERNAME</join:userName>"+
					"<join:passWord>YOUR_MIM_PASSWORD</join:passWord>"+
					"<join:patientCode>"+ xmlText(taskParams.get("patientCode"))+"</join:patientCode>"+
					"<join:hospitalCode>"+ xmlText(taskParams.get("hospCode"))+"</join:hospitalCode>"+
					"<join:treatment_Card>"+ xmlText(taskParams.get("treatmentCard"))+"</join:treatment_Card>"+
					"</join:manageTreatmentCard>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";
			break;
		// No template for other task types: soapMessage stays null, the StringEntity constructor
		// rejects it, and the catch below leaves the method returning null.
		default:
			break;
		}
		try {
			// The charset form of the constructor declares a checked encoding exception, hence the
			// try. UTF-8 keeps non-ASCII names and addresses intact on the wire.
			entityRequest=new StringEntity(soapMessage,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityRequest;
	}

	/**
	 * Returns whatever the matching handler produced on success, or an Error carrying a message.
	 * Callers must tell the two apart by type. The Error message can be the handler's state
	 * description, an exception message or the connect-timeout string resource.
	 */
	public static Object getWebServiceResult(Context context,TaskType taskType, HashMap<String, Object> taskParams){
		Object object = null;
		String content = null;
		StringEntity entity = getSoapMessageEntity(taskType, taskParams);
		try {
			HttpPost httppost = null;
			String url = null;
			// The two member operations go to the agency endpoint and every other listed type goes
			// to the source endpoint. Any other type leaves url null.
			switch (taskType) {
			case TaskOrMethod_BookHelper_SourceWs:
			case TaskOrMethod_BookHelper_SourceDs:
			case TaskOrMethod_BookHelper_RegisterPatient:
			case TaskOrMethod_BookHelper_PatientMsgChange:
			case TaskOrMethod_BookHelper_GetPatientByCard:
			case TaskOrMethod_BookHelper_ApplyAppointment:
			case TaskOrMethod_BookHelper_CancelAppointment:
			case TaskOrMethod_BookHelper_GetOrderDetails:
			case TaskOrMethod_BookHelper_TreatmentCard:
				url = ClientConfigHandler.getInstance().getHospitalServiceSourceWs(context);
				break;
			case TaskOrMethod_BookHelper_MemberIdentify:
			case TaskOrMethod_BookHelper_AgenMenber:
				url = ClientConfigHandler.getInstance().getHospitalServiceAgencyWs(context);
				break;
			default:
				break;
			}
			// If any of these three calls throws, content stays null and object becomes an Error.
			// The check at the next stage then sends control to the timeout branch.
			httppost = BookingContentHelper.httpPost(url,entity);
			HttpResponse response = BookingContentHelper.getHttpResponse(httppost);
			content = BookingContentHelper.getContent(response);
		} catch (Exception e) {
			e.printStackTrace();
			object = new Error(e.getMessage());
		}
		// The raw response is printed only when it is non-empty.
		if (!Utils.isTextEmpty(content)){
			System.out.println("===book==content==== "+content);
		}
		// By default the payload is the escaped text inside the first ns1:out element.
		// MemberIdentify below takes the whole response element instead.
		String result_begin_string = "<ns1:out>";
		String result_end_string ="</ns1:out>";
		// Parsing runs only when no exception occurred and content is non-empty. Otherwise the
		// else branch replaces any earlier Error, so a network exception's message gives way to
		// the connect-timeout string.
		if(object == null && !Utils.isTextEmpty(content)){
			switch (taskType) {
			case TaskOrMethod_BookHelper_MemberIdentify:
				//agentIdentifyUserResponse
				result_begin_string ="<ns1:agentIdentifyUserResponse xmlns:ns1=\"http://agency.webservice.jointjoy.net\">";
				result_end_string ="</ns1:agentIdentifyUserResponse>";
				break;
			default:
				break;
			}
			// Extract the escaped payload between the result tags and unescape it
			int index_b = content.indexOf(result_begin_string);
			// indexOf finds the first occurrence of each tag. If either is absent, s stays null.
			int index_e = content.indexOf(result_end_string);
			String s = null;
			if(index_b !=-1 && index_e !=-1){
				// Worked example: content "xx<ns1:out>&lt;a&gt;1&lt;/a&gt;</ns1:out>" gives
				// index_b 2, and the start is 2 + 9 = 11. The substring runs to index_e, giving
				// "&lt;a&gt;1&lt;/a&gt;", which the replacements below turn into "<a>1</a>".
				s = content.substring(result_begin_string.length()+index_b, index_e);
				// Only &lt;, &gt; and the carriage-return entity are decoded here. Any other
				// entity reaches the SAX parser unchanged.
				if ((s != null) && (!s.equalsIgnoreCase(""))) {
					s = s.replaceAll("&lt;", "<");
					s = s.replaceAll("&gt;", ">");
					s = s.replaceAll("&#xd;", "");					 
					switch (taskType) {
					case TaskOrMethod_BookHelper_MemberIdentify:
						// replaceAll takes a regular expression, but these patterns contain no
						// metacharacters, so each one removes its text literally wherever it
						// appears.
						s= s.replaceAll(" xmlns=\"http://agency.webservice.jointjoy.net\"", "");	
						s= s.replaceAll(" xmlns:ns1=\"http://agency.webservice.jointjoy.net\"", "");
						s= s.replaceAll(" xsi:type=\"xsd:string\"", "");
						s= s.replaceAll(" xsi:type=\"xsd:int\"", "");
						// After its xmlns:ns1 declaration has been removed, this turns ns1:out
						// tags into plain ns1 elements. The namespace-aware parser then sees no
						// prefix for that removed declaration there.
						s= s.replaceAll(":out", "");
						break;
					case TaskOrMethod_BookHelper_AgenMenber:
						if(s!=null){
							// This cleanup and the wrapping run only when the default namespace
							// declaration is present. Otherwise the payload is parsed as returned.
							if(s.contains(" xmlns=\"http://agency.webservice.jointjoy.net\"")){
								s= s.replaceAll(" xmlns=\"http://agency.webservice.jointjoy.net\"", "");
								s= s.replaceAll(" xsi:type=\"xsd:string\"", "");
								s= s.replaceAll(" xsi:type=\"xsd:int\"", "");
								s= s.replaceAll(" xsi:type=\"xsd:long\"", "");
								s= s.replaceAll(" xsi:type=\"xsd:double\"", "");
								s= s.replaceAll(" xsi:type=\"xsd:boolean\"", "");
								// The <xml> root makes a payload with several top-level elements
								// into one well-formed document for SAX.
								s= "<xml>"+s+"</xml>";
							}
						}
						break;
					default:
						break;
					}
				}
			}
			try {
				// When the tags were not found, s is null. new StringReader(null) then throws
				// NullPointerException, which the catch below turns into an Error.
				StringReader read = new StringReader(s);
				InputSource source = new InputSource(read);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// With namespace awareness on, the handlers get namespace URI and local name
				// separately in their element callbacks.
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				String state = null;
				// Each branch uses a fresh handler, parses and treats the state "1" as success,
				// else returns an Error with the handler's description. Branches that call
				// equalsIgnoreCase directly throw on a null state, which ends in the catch below.
				// PatientMsgChange and GetOrderDetails test for null first and fall back to the
				// description.
				switch (taskType) {
				case TaskOrMethod_BookHelper_SourceWs:
					StringHandler xmlHandler_source_ws = new StringHandler();
					xr.setContentHandler(xmlHandler_source_ws);
					xr.parse(source);
					state = xmlHandler_source_ws.getState();
					if(state.equalsIgnoreCase("1")){
						object = xmlHandler_source_ws.getParsedData();
					}else{
						object = new Error(xmlHandler_source_ws.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_SourceDs:
					DoctorDetailsHandler xmlHandler_source_ds = new DoctorDetailsHandler();
					xr.setContentHandler(xmlHandler_source_ds);
					xr.parse(source);
					state = xmlHandler_source_ds.getState();
					if(state.equalsIgnoreCase("1")){
						object = xmlHandler_source_ds.getParsedData();
					}else{
						object = new Error(xmlHandler_source_ds.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_MemberIdentify:
				case TaskOrMethod_BookHelper_AgenMenber:
					// Both member operations share one handler and have no state check. Whatever
					// getParsedData returns, null included, becomes the result.
					MenberIdentifyHandler xmlHandler_MemberIdentify_Agen = new MenberIdentifyHandler();
					xr.setContentHandler(xmlHandler_MemberIdentify_Agen);
					xr.parse(source);
					object = xmlHandler_MemberIdentify_Agen.getParsedData();
					break;
				case TaskOrMethod_BookHelper_RegisterPatient:
					RegisterPatientHandler xmlHandler_RegisterPatient = new RegisterPatientHandler();
					xr.setContentHandler(xmlHandler_RegisterPatient);
					xr.parse(source);
					state = xmlHandler_RegisterPatient.getState();
					if(state.equalsIgnoreCase("1")){
						// On success only the new patient code is returned, not the full parsed
						// reply.
						object = xmlHandler_RegisterPatient.getPatientCode();
					}else{
						object = new Error(xmlHandler_RegisterPatient.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_PatientMsgChange:
					PatientMsgHandler xmlHandler_PatientMsgChange = new PatientMsgHandler();
					xr.setContentHandler(xmlHandler_PatientMsgChange);
					xr.parse(source);
					state = xmlHandler_PatientMsgChange.getState();
					if(null != state && state.equalsIgnoreCase("1")){
						object = xmlHandler_PatientMsgChange.getPatientCode();
					}else{
						object = new Error(xmlHandler_PatientMsgChange.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_GetPatientByCard:
					GetPatientHandler xmlHandler_GetPatientByCard = new GetPatientHandler();
					xr.setContentHandler(xmlHandler_GetPatientByCard);
					xr.parse(source);
					state = xmlHandler_GetPatientByCard.getState();
					if(state.equalsIgnoreCase("1")){
						object = xmlHandler_GetPatientByCard.getObject();
					}else{
						object = new Error(xmlHandler_GetPatientByCard.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_ApplyAppointment:
					ApplyAppointmentHandler xmlHandler_ApplyAppointment = new ApplyAppointmentHandler();
					xr.setContentHandler(xmlHandler_ApplyAppointment);
					xr.parse(source);
					state = xmlHandler_ApplyAppointment.getState();
					if(state.equalsIgnoreCase("1")){
						object = xmlHandler_ApplyAppointment.getParsedData();
					}else{
						object = new Error(xmlHandler_ApplyAppointment.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_CancelAppointment:
					CancelAppointmentHandler xmlHandler_CancelAppointment = new CancelAppointmentHandler();
					xr.setContentHandler(xmlHandler_CancelAppointment);
					xr.parse(source);
					state = xmlHandler_CancelAppointment.getState();
					if(state.equalsIgnoreCase("1")){
						object = xmlHandler_CancelAppointment.getParsedData();
					}else{
						object = new Error(xmlHandler_CancelAppointment.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_GetOrderDetails:
					OrderDetailsHandler xmlHandler_GetOrderDetails = new OrderDetailsHandler();
					xr.setContentHandler(xmlHandler_GetOrderDetails);
					xr.parse(source);
					state = xmlHandler_GetOrderDetails.getState();
					if(null != state && state.equalsIgnoreCase("1")){
						object = xmlHandler_GetOrderDetails.getParsedData();
					}else{
						object = new Error(xmlHandler_GetOrderDetails.getStateDesc());
					}
					break;
				case TaskOrMethod_BookHelper_TreatmentCard:
					TreatmentCardHandler xmlHandler_TreatmentCard = new TreatmentCardHandler();
					xr.setContentHandler(xmlHandler_TreatmentCard);
					xr.parse(source);
					state = xmlHandler_TreatmentCard.getState();
					if(state.equalsIgnoreCase("1")){
						// On success the result is the state description text itself. Callers get
						// a String on success and an Error on failure, both carrying a message.
						object = xmlHandler_TreatmentCard.getStateDesc();
					}else{
						object = new Error(xmlHandler_TreatmentCard.getStateDesc());
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				object = new Error(e.getMessage());
			}
		}else{
			// Reached when the network step failed or the response was empty. Both cases report
			// the same connect-timeout message.
			object = new Error(context.getResources().getString(R.string.service_connect_timeout));
		}
		// Result is the handler's data, or an Error from any failed stage.
		return object;
	}
}
