/*
 * SAX handler that builds one patient JSONObject from an XML reply. Patient tags are stored under
 * renamed JSON keys, and each record becomes a treatment object in a JSONArray. That array is
 * attached as treatArr when data closes. Containers open in startElement: resultOut creates the
 * patient object, data creates the array, and record creates each treatment object. Tags must
 * therefore close inside their container. State and state_desc are kept as plain strings.
 */
package com.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class GetPatientHandler extends DefaultHandler {
	private HashMap<String, Object> map;
	private JSONObject patientObj,treatmentObj;
	private JSONArray treatmentArr;
	private String temp = "";
	private String localName = "";
	private String state;
	private String stateDesc;

	public JSONObject getObject() {
		return patientObj;
	}
	
	public JSONArray getTreatArr(){
		return treatmentArr;
	}

	public String getState() {
		return state;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		temp = (temp == null) ? new String(ch, start, length) : temp+ new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (temp == null || temp.equalsIgnoreCase("")) {
			temp = "";
		}
		
		// Any exception here is swallowed and only that one value is lost. This includes a null
		// container when a tag appears outside its parent.
		try {
			if (localName.equalsIgnoreCase("state")) {
				state = temp.trim();
			} else if (localName.equalsIgnoreCase("state_desc")) {
				stateDesc = temp.trim();
			} else if(localName.equalsIgnoreCase("patient_Code")){
				patientObj.put("patientCode", temp.trim());
			} else if(localName.equalsIgnoreCase("patient_Name")){
				patientObj.put("name", temp.trim());
			} else if(localName.equalsIgnoreCase("sex")){
				patientObj.put("sex", temp.trim());
			} else if(localName.equalsIgnoreCase("card_Type")){
				patientObj.put("cardType", temp.trim());
			} else if(localName.equalsIgnoreCase("card")){
				patientObj.put("card", temp.trim());
			} else if(localName.equalsIgnoreCase("birthday")){
				patientObj.put("birthday", temp.trim());
			} else if(localName.equalsIgnoreCase("patient_Mobile")){
				patientObj.put("phone", temp.trim());
			} else if(localName.equalsIgnoreCase("address")){
				patientObj.put("address", temp.trim());
			} else if(localName.equalsIgnoreCase("guarDian_Person")){
				patientObj.put("guarDianPerson", temp.trim());
			} else if(localName.equalsIgnoreCase("hosp_code")){
				treatmentObj.put("hospCode", temp.trim());
			} else if(localName.equalsIgnoreCase("treatment_Cards")){
				treatmentObj.put("treatmentCards", temp.trim());
			} else if(localName.equalsIgnoreCase("record")){
				// Each closing record adds its current object, even one with no fields set.
				treatmentArr.put(treatmentObj);
			} else if(localName.equalsIgnoreCase("data")){
				// Links the array into the patient object under treatArr. Records closed after
				// this still land in the same array reference, because data is not reopened.
				patientObj.put("treatArr", treatmentArr);
			}
			
		} catch(Exception e) {
			
		}
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		temp = null;
		// These are separate ifs, each creating the container whose child tags will be written
		// into it.
		if (localName.equalsIgnoreCase("resultOut")) {
			patientObj = new JSONObject();
		}
		if (localName.equalsIgnoreCase("data")) {
			treatmentArr = new JSONArray();
		}
		if (localName.equalsIgnoreCase("record")) {
			treatmentObj = new JSONObject();
		}
		
	}

}
