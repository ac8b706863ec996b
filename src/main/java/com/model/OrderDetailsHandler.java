/*
 * SAX handler that flattens an XML reply into one map. After resultOut opens, every closing
 * element other than state and state_desc stores its trimmed text under its local name. The
 * JSONObject is created empty alongside the map and is not filled here.
 */
package com.model;

import java.util.HashMap;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class OrderDetailsHandler extends DefaultHandler {
	private HashMap<String, Object> map;
	private JSONObject obj;
	private String temp = "";
	private String localName = "";
	private String state;
	private String stateDesc;

	public HashMap<String, Object> getParsedData() {
		return map;
	}

	public JSONObject getObject(){
		return obj;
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
		if (localName.equalsIgnoreCase("state")) {
			state = temp.trim();
		} else if (localName.equalsIgnoreCase("state_desc")) {
			stateDesc = temp.trim();
		} else if (map != null) {
			map.put(localName, temp.trim());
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
			map = new HashMap<String, Object>();
			obj = new JSONObject();
		}
	}

}
