/*
 * SAX handler that turns an XML reply into a list of maps, one per record element, and also keeps
 * the state and state_desc texts. startElement clears the text buffer, characters appends to it,
 * and endElement stores the trimmed text under the element's local name in the current record map.
 * Read the getters only after parsing ends.
 */
package com.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DoctorDetailsHandler extends DefaultHandler {
	private HashMap<String, Object> map;
	private ArrayList<HashMap<String, Object>> maps;
	private String temp = "";
	private String localName = "";
	private String state;
	private String stateDesc;
	private String count;

	public ArrayList<HashMap<String, Object>> getParsedData() {
		return maps;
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
		// Text can arrive in several chunks, so it is appended; null marks the first chunk after a
		// start tag.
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
		if (localName.equalsIgnoreCase("state")) {
			state = temp.trim();
		} else if (localName.equalsIgnoreCase("state_desc")) {
			stateDesc = temp.trim();
		} else if (localName.equalsIgnoreCase("record")) {
			if (maps != null) {
				maps.add(map);
			}
		} else if(map != null){
			map.put(localName, temp.trim());
		}
	}

	@Override
	public void startDocument() throws SAXException {
		maps = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		temp = null;
		if (localName.equalsIgnoreCase("record")) {
			map = new HashMap<String, Object>();
		}
	}

}
