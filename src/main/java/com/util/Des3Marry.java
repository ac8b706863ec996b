package com.util;

/**
 * 预约结婚接口的3DES编解码，使用本类自带的密钥(此处为占位值)，格式同Des3Utils。
 */
public class Des3Marry {

	private static final String KEY = "MARRY_DES3_KEY_PLACEHOLDER";

	public static String encode(String plainText) throws Exception {
		return Des3Utils.encode(plainText, KEY);
	}

	public static String decode(String encryptText) throws Exception {
		return Des3Utils.decode(encryptText, KEY);
	}
}
