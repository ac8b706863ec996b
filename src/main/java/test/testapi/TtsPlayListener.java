/*
 * Shows a toast when TTS playback starts and another when it ends, reporting the elapsed
 * milliseconds between the two callbacks. The other callbacks do nothing.
 */
package test.testapi;

import android.widget.Toast;

import com.cyvomex.recognizer.speak.OnTTSPlayerListener;

final class TtsPlayListener implements OnTTSPlayerListener {
	final ApiTestActivity activity;

	TtsPlayListener(ApiTestActivity Activity) {
		activity=Activity;
	}

	/**
	 * Set in onTtsPlayStart and read in onTtsPlayEnd to compute the playback time.
	 */
	private long startTime;

	@Override
	public final void onTtsPlayEnd() {
		long end = System.currentTimeMillis();
		Toast.makeText(activity.getApplicationContext(),
				"播放耗时" + (end - startTime) + "毫秒", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onTtsPlayError(int errorCode) {
	}

	@Override
	public final void onTtsPlayLoadDataEnd() {
	}

	@Override
	public final void onTtsPlayLoadDataStart() {
	}

	@Override
	public final void onTtsPlayStart() {
		startTime = System.currentTimeMillis();
		Toast.makeText(activity.getApplicationContext(), "开始播放",
				Toast.LENGTH_SHORT).show();
	}

}
