package com.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES(ECB/PKCS5Padding)加解密，密钥取key的前8个字节，密文为Base64文本。
 */
public class DesUtils {

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encrypt(String data, String key) throws Exception {
		return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String data, String key) throws Exception {
		return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), "UTF-8");
	}
}
