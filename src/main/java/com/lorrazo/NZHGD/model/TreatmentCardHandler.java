/*
 * SAX handler that keeps the trimmed text of the last state and state_desc elements, matched
 * case-insensitively, for getState and getStateDesc.
 */
package com.lorrazo.NZHGD.model;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TreatmentCardHandler extends DefaultHandler {

	private JSONObject obj;
	
	private String temp = "";
	private String localName = "";
	
	private String treatmentCard;
	private String state;
	private String stateDesc;
	
	public JSONObject getObject() {
		return obj;
	}
	
	public String getState() {
		return state;
	}
	
	public String getStateDesc()
	{
		return stateDesc;
	}
	public void characters(char[] ch, int start, int end) throws SAXException {
		// The parser may deliver one text node in several calls, so the chunks are appended; the
		// third argument is used as a character count.
		temp = temp == null ? new String(ch, start, end) : temp + (new String(ch, start, end));
		
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// An element with no text leaves temp null, and setting it to an empty string lets trim
		// run.
		if (temp == null || temp.equalsIgnoreCase("")) {
			temp = "";
		}

		if (localName.equalsIgnoreCase("state")) {
			this.state = temp.trim();
		}
		else if(localName.equalsIgnoreCase("state_desc")){
			this.stateDesc = temp.trim();
		}

		
	}

	public void startDocument() throws SAXException {
		
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared at every start tag, so text read earlier does not carry into this element.
		temp = null;
	
		if (localName.equalsIgnoreCase("resultOut")) {
			obj = new JSONObject();
		}
		
	}
}
