/*
 * Forwards recorder and recognizer events to the activity's uiHandler as numbered messages so
 * UiHandler can update views on its own thread. Only a recognizer error carries data, its flag as
 * the message object; the others send empty messages.
 */
package test.testapi;

import android.os.Message;

import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;

final class RecognizerViewListener implements NewRecognizerViewListenerInterface  {
	final ApiTestActivity activity;
	RecognizerViewListener(ApiTestActivity Activity) {
		activity=Activity;
		lastTime=0;
	}
	@Override
	public final void onRecognizerError(int flag) {
		activity.uiHandler.sendMessage(Message.obtain(activity.uiHandler, 15,
				flag));
	}

	@Override
	public final void onRecordBegin() {
		activity.uiHandler.sendEmptyMessage(11);

	}

	@Override
	public final void onRecordEnd() {
		activity.uiHandler.sendEmptyMessage(10);
	}

	/**
	 * errorCode is not forwarded, so the handler shows the same message for every recorder error.
	 */
	@Override
	public final void onRecorderError(int errorCode) {
		activity.uiHandler.sendEmptyMessage(12);
	}

	@Override
	public final void onWaitBegin() {
		activity.uiHandler.sendEmptyMessage(13);
	}

	long lastTime;

	@Override
	public final void onVoiceValue(int value) {
		if (null != activity.uiHandler) {
			activity.uiHandler.sendEmptyMessage(18);
		}
	}

	@Override
	public final void onWaitEnd() {
		activity.uiHandler.sendEmptyMessage(14);
	}

	@Override
	public final void setListView(String[] data) {
	}
}
