/*
 * SAX handler that keeps only three trimmed texts from an XML reply: state, state_desc and
 * patient_Code. Any other element is ignored. A tag that never appears leaves its getter returning
 * null, and a repeated tag keeps its last value.
 */
package com.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class PatientMsgHandler extends DefaultHandler {
	private String patientCode;	
	private String temp = "";
	private String localName = "";
	private String state;
	private String stateDesc;

	public String getPatientCode() {
		return patientCode;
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
		// Chunks are appended because the parser may split one text node across calls.
		temp = (temp == null) ? new String(ch, start, length) : temp+ new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// An element with no text yields an empty string rather than null, because the buffer was
		// reset when it opened.
		if (temp == null || temp.equalsIgnoreCase("")) {
			temp = "";
		}
		if (localName.equalsIgnoreCase("state")) {
			state = temp.trim();
		} else if (localName.equalsIgnoreCase("state_desc")) {
			stateDesc = temp.trim();
		} else if(localName.equalsIgnoreCase("patient_Code")){
			patientCode = temp.trim();
		}
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		temp = null;
		if (localName.equalsIgnoreCase("resultOut")) {

		}
	}

}
