// Stand-in for the speech SDK's EngineInterface: a speech server engine that takes text or audio.
package com.cyvomex.recognizer.interf;

import com.cyvomex.recognizer.OnEngineListener;

import java.io.ByteArrayOutputStream;

public interface EngineInterface {
	void setListener(OnEngineListener listener);

	void setHost(String host);

	void setParams(String p1, String p2, String p3, String p4, String p5);

	boolean isBusy();

	void release();

	boolean submit(ByteArrayOutputStream data);

	boolean send(ByteArrayOutputStream data);
}
