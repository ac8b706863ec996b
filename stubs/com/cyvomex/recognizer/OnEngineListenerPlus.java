// Stand-in for the speech SDK's OnEngineListenerPlus: an engine listener that also gets the
// recorded samples.
package com.cyvomex.recognizer;

public interface OnEngineListenerPlus extends OnEngineListener {
	void onRecordData(short[] data, int length);
}
