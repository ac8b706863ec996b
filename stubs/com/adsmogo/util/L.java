// Stand-in for the AdsMogo ad SDK's log helper L: writes to the framework log while debug is on.
package com.adsmogo.util;

import android.util.Log;

public class L {
	public static boolean debug;

	public static void v(String tag, String msg) {
		if (debug) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}
}
