/*
 * Receives translation results from Translator and replaces the result box with the first item of
 * each non-empty result list; the start and end callbacks do nothing.
 */
package test.testapi;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

final class EngineListener implements OnEngineListener {
	final ApiTestActivity activity;

	EngineListener(ApiTestActivity Activity) {
		activity=Activity;
	}

	@Override
	public final void onEngineEnd() {
	}

	@Override
	public final void onEngineResult(List result, int errorCode, String commit) {
		if (result.size() > 0) {
			activity.resultEdit.setText(result.get(0).toString());
		}
	}

	@Override
	public final void onEngineStart() {
	}
}
