// Stand-in for the speech SDK's NewRecognizerViewListenerInterface: the recording and waiting
// states a recognizer reports to its view.
package com.cyvomex.recognizer.interf;

public interface NewRecognizerViewListenerInterface {
	void onRecordBegin();

	void onRecordEnd();

	void onRecorderError(int errorCode);

	void onWaitBegin();

	void onWaitEnd();

	void onRecognizerError(int error);

	void onVoiceValue(int value);

	void setListView(String[] items);
}
