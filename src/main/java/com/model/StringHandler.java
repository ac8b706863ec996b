/*
 * SAX handler that collects each record element into a map and gathers the maps into a list, also
 * keeping the state and state_desc texts. startDocument creates the list, each record start
 * creates a new map, and leaf tags store their trimmed text under their local name in that map. A
 * closing record appends the map to the list.
 */
package com.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringHandler extends DefaultHandler {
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
		// Appends rather than replaces, since one text node may come in several calls.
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
		// A fresh map per record keeps entries already in the list from being changed by the next
		// record's fields.
		if (localName.equalsIgnoreCase("record")) {
			map = new HashMap<String, Object>();
		}
	}

}
