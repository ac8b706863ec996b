/*
 * Turns the numbered messages from RecognizerViewListener and RecordingListener into view updates
 * on the activity: 10 record end, 11 record begin, 12 recorder error, 13 wait begin, 14 wait end,
 * 15 recognizer error. Errors and wait end also restore the start button through
 * setRecordingState(false).
 */
package test.testapi;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class UiHandler extends Handler {
	final ApiTestActivity activity;

	UiHandler(ApiTestActivity Activity) {
		// The no-argument Handler binds to the looper of the constructing thread, here the thread
		// that creates the activity, so handleMessage runs where its views can be touched.
		super();
		activity=Activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			activity.startButton.setEnabled(true);
			if (!activity.closed) {
				activity.statusText.setText("获取内容");
			}
			activity.showToast("ON_RECORD_END");
			break;
		case 11:
			activity.startButton.setEnabled(true);
			activity.statusText.setVisibility(View.VISIBLE);
			activity.statusText.setText("正在录音");
			activity.showToast("ON_RECORD_BEGIN");
			break;
		case 13:
			// While waiting for the result, start is disabled; any later message enables it again.
			activity.startButton.setEnabled(false);
			activity.statusText.setText("获取内容");
			activity.showToast("ON_WAIT_BEGIN");
			break;
		case 12:
			activity.startButton.setEnabled(true);
			activity.statusText.setText("正在录音");
			activity.showToast("ON_RECORDER_ERROR");
			activity.setRecordingState(false);
			break;
		case 14:
			activity.startButton.setEnabled(true);
			activity.statusText.setText("");
			activity.showToast("ON_WAIT_END");
			activity.setRecordingState(false);
			break;
		case 15:
			activity.startButton.setEnabled(true);
			Integer flag = (Integer) msg.obj;
			// A flag of -1 asks the user to speak again; any other value is shown as a network
			// error, for example 3 gives "(3)网络错误！".
			if (-1 == flag) {
				activity.statusText.setText("请再说一遍");
			} else {
				activity.statusText.setText("(" + flag + ")网络错误！");
			}
			activity.showToast("ON_RECOGNIZER_ERROR flag =" + flag);
			activity.setRecordingState(false);
			break;
		default:
			break;
		}
	}
}
