// Stand-in for the speech SDK's OnTTSPlayerListener: what a TTSPlayer reports.
package com.cyvomex.recognizer.speak;

public interface OnTTSPlayerListener {
	void onTtsPlayStart();

	void onTtsPlayEnd();

	void onTtsPlayError(int error);

	void onTtsPlayLoadDataStart();

	void onTtsPlayLoadDataEnd();
}
