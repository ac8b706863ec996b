// Stand-in for the Umeng push SDK's PushAgent: there is no push server here, so enabling and
// starting push register nothing; deliver() takes a message as the push server would send it
// (its JSON text) and hands it to the app's message handler on the main thread.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class PushAgent {
	private static final PushAgent sAgent = new PushAgent();
	private UmengMessageHandler mHandler;

	public static PushAgent getInstance(Context context) {
		return sAgent;
	}

	public void enable() {
	}

	public void onAppStart() {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mHandler = handler;
	}

	/** A message pushed to this device: JSON text such as {"extra":{"reletype":..}}; unreadable text is dropped. */
	public void deliver(final Context context, String message) {
		final UMessage msg;
		try {
			msg = new UMessage(new JSONObject(message));
		} catch (Exception e) {
			return;
		}
		final UmengMessageHandler handler = mHandler;
		if (handler == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				handler.dealWithCustomMessage(context, msg);
			}
		});
	}
}
