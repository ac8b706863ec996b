// Stand-in for the JD Kepler SDK's timing Logger (used by the SDK's TimeTracker in the tree):
// writes to the framework log.
package com.kepler.jd.sdk.timing;

import android.util.Log;

public class Logger {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
