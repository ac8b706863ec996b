/*
 * Stores and reads four independent strings (a user token, an XW token, user info and a config
 * string), each in its own private SharedPreferences file under one fixed key. Every save commits
 * synchronously, and each getter returns null until its matching save has run. The methods declare
 * Exception but keep no state between calls.
 */
package com.lorrarix;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoLoginHandler {

	/**
	 * Preference file names: each names a separate file, so the four values never share storage
	 * and saving one never touches another.
	 */
	static final String STRING_SAVE_CONFIG        = "Config";
	static final String STRING_SAVE_TOKEN         = "userToken";
	static final String STRING_SAVE_XWTOKEN       = "XWToken";
	static final String STRING_SAVE_USERINFO      = "Userinfo";
	
	public static void saveAutoToken(Context con, String token) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE. commit writes to disk before returning, and its boolean
		// result is ignored here.
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_TOKEN, 0); // 创建对象
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("token", token);
		editor.commit(); // 提交修改后的数据
	}
	
	public static String getAutoToken(Context con) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_TOKEN, 0); // 读取对象
		// The null default lets a caller tell a value that was never saved from one saved as an
		// empty string.
		String token = settings.getString("token", null);
		return token;
	}
	
	public static void saveAutoXWToken(Context con, String token) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_XWTOKEN, 0); // 创建对象
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("xwToken", token);
		editor.commit(); // 提交修改后的数据
	}
	
	public static String getAutoXWToken(Context con) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_XWTOKEN, 0); // 读取对象
		String token = settings.getString("xwToken", null);
		return token;
	}
	
	public static void saveUserInfo(Context con, String token) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_USERINFO, 0); // 创建对象
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userInfo", token);
		editor.commit(); // 提交修改后的数据
	}
	
	public static String getUserInfo(Context con) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_USERINFO, 0); // 读取对象
		String userInfo = settings.getString("userInfo", null);
		return userInfo;
	}
	
	/**
	 * Writes the "Config" file, which is separate from the "ClientConfig" file that
	 * ClientConfigHandler uses.
	 */
	public static void saveConfig(Context con, String token) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_CONFIG, 0); // 创建对象
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("config", token);
		editor.commit(); // 提交修改后的数据
	}
	
	public static String getConfig(Context con) throws Exception {
		SharedPreferences settings = con.getSharedPreferences(STRING_SAVE_CONFIG, 0); // 读取对象
		String config = settings.getString("config", null);
		return config;
	}
	
	
}
