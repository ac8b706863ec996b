/*
 * Saves and reads one URL string under the key dbUrl in the private DBS shared-preferences file.
 */
package com.lorrazo.NZHGD.booking;

import android.content.Context;
import android.content.SharedPreferences;

public class DBSharePreference {

	private final static String DATABASE_URL = "dbUrl";

	static final String STRING_SAVE_DB = "DBS";

	/**
	 * 保存dbURL
	 */
	public static void saveDBUrl(Context context, String pTerminalSave) throws Exception{
		SharedPreferences settings = context.getSharedPreferences(STRING_SAVE_DB, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DATABASE_URL, pTerminalSave);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static String getDBUrl(Context context) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(STRING_SAVE_DB, Context.MODE_PRIVATE);
		// Returns null if no URL has been saved yet.
		String st = settings.getString(DATABASE_URL, null);
		return st;
	}
	

}
