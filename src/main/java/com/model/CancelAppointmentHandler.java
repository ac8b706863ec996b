package com.model;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the cancel_Appointment reply: state and state_desc, and every element
 * under resultOut keyed by its local name. As in OrderDetailsHandler, resultOut itself is stored
 * too, so a reply with resultOut gives a non-empty map.
 */
class CancelAppointmentHandler extends DefaultHandler {
	private HashMap<String, Object> map;
	private String temp = "";
	private String state;
	private String stateDesc;

	public HashMap<String, Object> getParsedData() {
		return map;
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
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (temp == null) {
			temp = "";
		}
		if (localName.equalsIgnoreCase("state")) {
			state = temp.trim();
		} else if (localName.equalsIgnoreCase("state_desc")) {
			stateDesc = temp.trim();
		} else if (map != null) {
			map.put(localName, temp.trim());
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		temp = null;
		if (localName.equalsIgnoreCase("resultOut")) {
			map = new HashMap<String, Object>();
		}
	}

}
