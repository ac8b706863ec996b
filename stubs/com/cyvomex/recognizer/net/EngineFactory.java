// Stand-in for the speech SDK's EngineFactory: the speech server is not here, so the engine it
// makes answers every submit or send at once through its listener with an empty result (no
// translation).
package com.cyvomex.recognizer.net;

import android.content.Context;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.interf.EngineInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EngineFactory {
	public static EngineInterface create(Context context) {
		return new EngineInterface() {
			private OnEngineListener mListener;

			public void setListener(OnEngineListener listener) {
				mListener = listener;
			}

			public void setHost(String host) {
			}

			public void setParams(String p1, String p2, String p3, String p4, String p5) {
			}

			public boolean isBusy() {
				return false;
			}

			public void release() {
				mListener = null;
			}

			public boolean submit(ByteArrayOutputStream data) {
				if (mListener != null) {
					mListener.onEngineStart();
					mListener.onEngineResult(new ArrayList<String>(), 0, "");
					mListener.onEngineEnd();
				}
				return true;
			}

			public boolean send(ByteArrayOutputStream data) {
				return submit(data);
			}
		};
	}
}
