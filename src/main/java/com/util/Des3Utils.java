package com.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding)加解密，密钥为key的UTF-8字节，补零或截断到24字节，密文为Base64文本。
 */
public class Des3Utils {

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 24), "DESede"));
		return cipher;
	}

	public static String encode(String plainText, String key) throws Exception {
		return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decode(String encryptText, String key) throws Exception {
		return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptText.trim(), Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * 解压：str为gzip数据的Base64文本，返回解压后的UTF-8文本
	 */
	public static String unCompress(String str) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str.trim(), Base64.DEFAULT)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) >= 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
