// Stand-in for the speech SDK's TTSPlayer: speaks text through the framework's TextToSpeech
// (its language and rate as set) and reports start, end or error to the listener on the main
// thread. The speech server's host and voice gender have no counterpart there. Recorded audio
// comes only from the stand-in recognizer, which records none, so a stream has nothing to play.
package com.cyvomex.recognizer.speak;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.InputStream;
import java.util.Locale;

public class TTSPlayer implements TextToSpeech.OnInitListener {
	private final OnTTSPlayerListener mListener;
	private final TextToSpeech mTts;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mReady;
	private String mPending;
	private Locale mLocale;

	public TTSPlayer(Context context, OnTTSPlayerListener listener) {
		mListener = listener;
		mTts = new TextToSpeech(context, this);
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				report(0);
			}

			@Override
			public void onDone(String utteranceId) {
				report(1);
			}

			@Override
			public void onError(String utteranceId) {
				report(TextToSpeech.ERROR);
			}
		});
	}

	// 0 start, 1 end, otherwise an error code.
	private void report(final int what) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (what == 0) {
					mListener.onTtsPlayStart();
				} else if (what == 1) {
					mListener.onTtsPlayEnd();
				} else {
					mListener.onTtsPlayError(what);
				}
			}
		});
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			mPending = null;
			report(status);
			return;
		}
		mReady = true;
		if (mPending != null) {
			speak(mPending);
			mPending = null;
		}
	}

	public void play(String text) {
		if (mReady) {
			speak(text);
		} else {
			mPending = text;
		}
	}

	private void speak(String text) {
		if (mLocale != null) {
			mTts.setLanguage(mLocale);
		}
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
	}

	public void play(InputStream audio) {
		mListener.onTtsPlayStart();
		mListener.onTtsPlayEnd();
	}

	public void setTTSHost(String host) {
	}

	public void setTTSVoiceSpeedLevel(float level) {
		mTts.setSpeechRate(level);
	}

	public void setLanguageToChinese() {
		mLocale = Locale.CHINESE;
	}

	public void setLanguageToEnglish() {
		mLocale = Locale.ENGLISH;
	}

	public void setGender(int gender) {
	}
}
