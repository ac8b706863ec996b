/*
 * Error value passed to onAdFailed: a numeric code plus a message. The 1000-range constants cover
 * server and ID validation, and 9001 covers network failure.
 */
package com.lorrazo.ads;

public class XAdError {
	public static final int SERVER_ERROR 	= 1000;
	public static final int INVALID_APPID 	= 1001;
	public static final int INVALID_UNITID 	= 1002;
	
	public static final int NETWORK_ERROR 	= 9001;
	
	private int code;
	private String message;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public XAdError(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

}
