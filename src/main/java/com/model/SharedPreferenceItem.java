/*
 * Reads and writes small app settings through Android SharedPreferences. Each value lives in its
 * own preferences file, named by a constant here, under a fixed key. Writes use commit, which
 * saves synchronously, and mode 0 keeps the file private to the app. The vehicle map is stored as
 * Java-serialized bytes in Base64 text, so getVehicleMsg can only read back what saveVehicleMsg
 * wrote.
 */
package com.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.util.Base64;
import com.lorrazo.NZHGD.traffic.VehicleType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SharedPreferenceItem {
	/**
	 * Preferences file names, one per stored value.
	 */
	static final String STRING_SAVEPUSH = "PushMsg";
	static final String STRING_SAVEVEHICLE = "Vehicle";
	static final String STRING_SAVEUmengRegistrar = "UmengRegistrar";
	static final String STRING_SAVEClientNum = "ClientNum";
	static final String STRING_SAVEYCTQueryHistory = "YCTQueryHistory";
	static final String STRING_GuidePage = "GuidePage";
	static final String Save_JDProtocol = "JDProtocol";

	/**
	 * Overwrites any earlier push text stored under the key push.
	 */
	public static void savePushMsg(Context context, String objStr)
			throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEPUSH, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 用putString的方法保存数据
		editor.putString("push", objStr);
		// 提交当前数据
		editor.commit();
	}

	public static String getPushMsg(Context context) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEPUSH, 0);
		// Returns null, not an empty string, when nothing has been saved.
		String push = settings.getString("push", null);
		return push;
	}

	/**
	 * Writes the whole map with Java serialization, so the key type and list contents must be
	 * Serializable or writeObject throws. The bytes are then Base64-encoded, because preferences
	 * hold only strings.
	 */
	public static void saveVehicleMsg(Context context,
			HashMap<VehicleType, ArrayList<String>> map) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEVEHICLE, 0);
		ByteArrayOutputStream toByte = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(toByte);
		oos.writeObject(map);
		String mapBase64 = new String(Base64.encode(toByte.toByteArray()));
		SharedPreferences.Editor editor = settings.edit();
		// 用putString的方法保存数据
		editor.putString("vehicle", mapBase64);
		// 提交当前数据
		editor.commit();
	}

	public static HashMap<VehicleType, ArrayList<String>> getVehicleMsg(
			Context context) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEVEHICLE, 0);
		// Reverses saveVehicleMsg: Base64 text back to bytes, then deserialization. When nothing
		// was saved, the stored string passed to decode is null.
		byte[] base64Bytes = Base64.decode(settings.getString("vehicle", null));
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		// Only the HashMap type is checked at runtime; the key and list element types are not, so
		// a mismatch shows up only when entries are used.
		return (HashMap<VehicleType, ArrayList<String>>) ois.readObject();
	}
	
	public static void saveUmengRegistrar(Context context, String device_token)
			throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEUmengRegistrar, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 用putString的方法保存数据
		editor.putString("device_token", device_token);
		// 提交当前数据
		editor.commit();
	}
	/**
	 * Only ever writes true, so once set the flag stays set. getJDProtocol returns false until
	 * this is called.
	 */
	public static void saveJDProtocol(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				Save_JDProtocol, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 用putBoolean的方法保存数据
		editor.putBoolean("JDProtocol", true);
		// 提交当前数据
		editor.commit();
	}
	public static boolean getJDProtocol(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Save_JDProtocol, 0);
		boolean JDProtocol = settings.getBoolean("JDProtocol", false);
		return JDProtocol;
	}
	/**
	 * Returns an empty string when no token has been saved.
	 */
	public static String getUmengRegistrar(Context context) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEUmengRegistrar, 0);
		String device_token = settings.getString("device_token", "");
		return device_token;
	}
	
	public static void saveClientNum (Context context,String clientNum) throws Exception{
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEClientNum, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 用putString的方法保存数据
		editor.putString("clientNum", clientNum);
		// 提交当前数据
		editor.commit();
	}
	/**
	 * Returns an empty string when no client number has been saved.
	 */
	public static String getClientNum (Context context) throws Exception{
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEClientNum, 0);
		String clientNum = settings.getString("clientNum", "");
		return clientNum;
	}
	
	/**
	 * Stores the whole history as one string, replacing the previous one.
	 */
	public static void saveYCTQueryHistory (Context context,String data) {
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEYCTQueryHistory, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 用putString的方法保存数据
		editor.putString("yctQueryHistory", data);
		// 提交当前数据
		editor.commit();
	}
	public static String getYCTQueryHistory (Context context) throws Exception{
		SharedPreferences settings = context.getSharedPreferences(
				STRING_SAVEYCTQueryHistory, 0);
		String yctQueryHistory = settings.getString("yctQueryHistory", "");
		return yctQueryHistory;
	}
	
	/**
	 * Unlike the protocol flag, this can store false as well as true.
	 */
	public static void saveGuidePage (Context context,boolean guidePage){
		SharedPreferences settings = context.getSharedPreferences(
				STRING_GuidePage, 0);
		SharedPreferences.Editor editor = settings.edit();
		// 用putBoolean的方法保存数据
		editor.putBoolean("guidepage", guidePage);
		// 提交当前数据
		editor.commit();
	}
	/**
	 * Returns false until saveGuidePage has stored a value.
	 */
	public static boolean getGuidePage (Context context) throws Exception{
		SharedPreferences settings = context.getSharedPreferences(
				STRING_GuidePage, 0);
		boolean guidePage = settings.getBoolean("guidepage", false);
		return guidePage;
	}

}
