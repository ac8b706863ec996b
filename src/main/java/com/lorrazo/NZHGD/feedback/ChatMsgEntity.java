package com.lorrazo.NZHGD.feedback;

/**
 * One feedback message. msgType true is a reply from the service side, false the user's own;
 * ctype "1" is text and "2" an image sent as Base64 text.
 */
public class ChatMsgEntity {

	private String name;
	private String date;
	private String text;
	private String ctype;
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
