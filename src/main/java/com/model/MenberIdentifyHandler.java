/*
 * SAX handler that collects pairs of key and value elements into one map. The map is created when
 * an ns1 element opens. The text of each key element is held and paired with the text of the next
 * value element.
 */
package com.model;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MenberIdentifyHandler extends DefaultHandler {
	private HashMap<String, Object> map;
	private String temp = "";
	private String localName = "";
	String key = null;
	String value = null;

	public HashMap<String, Object> getParsedData() {
		return map;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		temp = (temp == null) ? new String(ch, start, length) : temp + new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String inLocalName, String qName)
			throws SAXException {
		if (temp == null || temp.equalsIgnoreCase("")) {
			temp = "";
		}

		// A value closing before any key is stored under a null key, and a repeated key overwrites
		// the earlier pair. A value closing before ns1 opened throws, because map is still null.
		if (inLocalName.equalsIgnoreCase("key")) {
			key = temp.trim();
		} else if (inLocalName.equalsIgnoreCase("value")) {
			value = temp.trim();
			map.put(key, value);
		}
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String inLocalName, String qName,
			Attributes attributes) throws SAXException {
		temp = null;
		if (inLocalName.equalsIgnoreCase("ns1")) {
			map = new HashMap<String, Object>();
		}

		if (inLocalName.equalsIgnoreCase("entry")) {
		}
	}

}
