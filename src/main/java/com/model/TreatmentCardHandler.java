/*
 * SAX handler that gathers the trimmed text of state and state_desc elements. Each startElement
 * clears the text buffer, characters appends to it, and endElement copies it into the matching
 * field, so the value read is the text since the last start tag. When a resultOut element opens,
 * obj is set to an empty JSONObject, and nothing in this class fills it.
 */
package com.model;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TreatmentCardHandler extends DefaultHandler {

	private JSONObject obj;

	private String state;
	private String stateDesc;
	private String treatmentCard;

	private String temp = "", localName = "";

	public JSONObject getObject() {
		return obj;
	}
	
	public String getState(){
		return state;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One text node may arrive in several characters calls, so chunks are joined; temp is null
		// right after a start tag.
		if (temp == null)
			temp = new String(ch, start, length);
		else {
			temp += new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// An element with no text gives an empty string rather than null, so trim never sees null.
		if (temp == null || temp.equalsIgnoreCase(""))
			temp = "";
		if (localName.equalsIgnoreCase("state")) {
			state = temp.trim();
		} else if (localName.equalsIgnoreCase("state_desc")) {
			stateDesc = temp.trim();
		}
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		temp = null;
		if (localName.equalsIgnoreCase("resultOut")) {
			obj = new JSONObject();;
		}
	}

}
