package com.model;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Message bus between screens: sendMessage delivers a Message (what, obj = the Object[] of
 * arguments) to every registered Handler.
 */
public class ActionControler {

	private static ActionControler mInstance;
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public static synchronized ActionControler getInstance() {
		if (mInstance == null) {
			mInstance = new ActionControler();
		}
		return mInstance;
	}

	public synchronized void setHandlerListenner(Handler handler) {
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void removeHandlerListenner(Handler handler) {
		mHandlers.remove(handler);
	}

	public synchronized void sendMessage(int what, Object... objs) {
		for (Handler handler : mHandlers) {
			handler.obtainMessage(what, objs).sendToTarget();
		}
	}

	public synchronized void release() {
		mHandlers.clear();
		mInstance = null;
	}
}
