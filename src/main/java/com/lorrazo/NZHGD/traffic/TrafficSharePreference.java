/*
 * Writes each item's name and url into the private preferences file Traffic, with the value itself
 * in the key; for example, name "X" is stored under "name_X". Keys are never removed, and a null
 * list commits no change.
 */
package com.lorrazo.NZHGD.traffic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class TrafficSharePreference
{
	final static String STRING_TRAFFIC = "Traffic";

	public static void saveTrafficItem(Context context, ArrayList<TrafficItem> item) throws Exception
	{
		SharedPreferences settings = context.getSharedPreferences(STRING_TRAFFIC, Context.MODE_PRIVATE);
		if (item == null)
			item = new ArrayList<TrafficItem>();
		SharedPreferences.Editor editor = settings.edit();

		for (int i = 0; i < item.size(); i++)
		{
			editor.putString("name_" + item.get(i).name, item.get(i).name);
			editor.putString("url_" + item.get(i).url, item.get(i).url);
		}
		editor.commit();
	}
}
