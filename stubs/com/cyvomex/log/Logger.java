// Stand-in for the speech SDK's Logger: writes to the framework log.
package com.cyvomex.log;

import android.util.Log;

public class Logger {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
