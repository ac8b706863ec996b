// Stand-in for the speech SDK's PhoneInfo: the device details a speech server would be sent;
// there is no speech server here, so nothing is gathered.
package com.cyvomex.recognizer;

import android.content.Context;

public class PhoneInfo {
	private static final PhoneInfo sInstance = new PhoneInfo();

	public static PhoneInfo getInstance() {
		return sInstance;
	}

	public void initData(Context context) {
	}
}
