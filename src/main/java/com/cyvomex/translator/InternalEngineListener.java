package com.cyvomex.translator;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

/**
 * The listener Translator puts on its engine: it passes every event on to the listener the
 * Translator was built with.
 */
class InternalEngineListener implements OnEngineListener {
	private final Translator translator;

	InternalEngineListener(Translator translator) {
		this.translator = translator;
	}

	@Override
	public void onEngineStart() {
		translator.engineListener.onEngineStart();
	}

	@Override
	public void onEngineEnd() {
		translator.engineListener.onEngineEnd();
	}

	@Override
	public void onEngineResult(List result, int code, String tag) {
		translator.engineListener.onEngineResult(result, code, tag);
	}
}
