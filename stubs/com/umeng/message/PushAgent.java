// Stand-in for the Umeng push SDK's PushAgent: there is no push server here, so enabling and
// starting push register nothing and no message ever arrives by push.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent sAgent = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return sAgent;
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
