/*
 * Voice search screen. onCreate configures a speech recognizer dialog, translator and TTS player,
 * then shows the recognizer at once; tapping the mic view repeats that setup and shows it again.
 * Recognizer view callbacks post message codes to the handler, which updates the mic view's
 * enabled state, the status text and a volume-driven background. When a result arrives, its first
 * entry is either returned to the caller or passed to SearchActivity, and the screen finishes.
 * Recorded samples are collected in memory as bytes and written to a PCM file in the cache when
 * the engine ends.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lorrarix.CacheHandler;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.xpstat.XPStat;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.speak.OnTTSPlayerListener;
import com.cyvomex.recognizer.speak.TTSPlayer;
import com.cyvomex.recognizerDialog.UnisayRecognizerDialog;
import com.cyvomex.translator.Translator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ZDActivity extends Activity {
	private UnisayRecognizerDialog mRecognizer = null;// 短语听写引擎
	private Translator mTranslator = null;
	private TTSPlayer mTtsPlayer = null;
	/**
	 * setTransMode reads this to choose the Chinese or English engines; nothing in this class
	 * changes it from true.
	 */
	private boolean mIsCH2EN = true;
	/**
	 * Reset to false before each show; ON_RECORD_END shows the recognizing text only while this is
	 * false.
	 */
	private boolean isCancel = false;

	/**
	 * Message codes the handler switches on; any code without a case falls to default and is
	 * ignored.
	 */
	private static final int ON_RECORD_END = 10;
	private static final int ON_RECORD_BEGIN = 11;
	private static final int ON_RECORDER_ERROR = 12;
	private static final int ON_WAIT_BEGIN = 13;
	private static final int ON_WAIT_END = 14;
	private static final int ON_RECOGNIZER_ERROR = 15;
	private static final int ON_VOICE_VALUE = 16;
	private static final int SET_LIST_VIEW = 17;
	private static final int VOICE_VOLUME = 18;

	private InputStream insRecord = null;// 翻译的声音记录；
	/**
	 * onRecordData appends to this buffer, and onEngineEnd writes all of it out. Nothing here
	 * resets it, so each written file holds all audio recorded since the activity was created.
	 */
	private ByteArrayOutputStream mPcmBuffer = new ByteArrayOutputStream(65536);

	private View mCloseView;
	private View mMicView;
	private TextView mTopView;

	private OnEngineListener mTranslatorlaterListener = new OnEngineListener() {

		@Override
		public void onEngineResult(List list, int EngineType, String EngineTag) {
			list.size();
		}

		@Override
		public void onEngineStart() {
		}

		@Override
		public void onEngineEnd() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// While this screen is shown, the hardware volume keys adjust the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.zd_layout);

		mRecognizer = new UnisayRecognizerDialog(ZDActivity.this, "",
				mRecognizerListener, recognizerViewListener);

		mRecognizer.setUserInfo("demo", 0, 0);
		mTranslator = new Translator(this, mTranslatorlaterListener);
		mTtsPlayer = new TTSPlayer(ZDActivity.this, onTTSPlayerListener);

		mRecognizer.setToContinuous(0);

		mTopView = (TextView) findViewById(R.id.zd_searching_text);
		mCloseView = findViewById(R.id.zd_finish_view);
		mMicView = findViewById(R.id.zd_progress_view);
		mMicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disables the mic until the handler re-enables it on record end, wait end or an
				// error.
				changeBtnSpeakState(true);
				mRecognizer.setServer("s2s11.simutalk.com".getBytes());
				mTtsPlayer.setTTSHost("s2s11.simutalk.com");

				String TTSspeed = "1.0";
				if (TTSspeed != null && TTSspeed.length() > 0) {
					mTtsPlayer.setTTSVoiceSpeedLevel(Float.parseFloat(TTSspeed));
				}
				isCancel = false;
				mRecognizer.show();
			}
		});
		mCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRecognizer != null) {
					mRecognizer.close();
				}
				finish();
			}
		});

		// false selects plain recognition; with mIsCH2EN true this is the Chinese engine.
		setTransMode(false);

		mRecognizer.setHttpPort(80);
		mRecognizer.setDebug(false);
		mRecognizer.setPath("/speechtrans/servlet?");
		mRecognizer.setAppID("YOUR_APP_ID");
		mRecognizer.setCustomParam("csi=333");
		mRecognizer.setCheckHeadSwitch(true);

		mRecognizer.setMaxStallTime(800);
		mRecognizer.setVADParam(5, 10);
		mRecognizer.setVADParam(2, 400);
		mRecognizer.setVADParam(1, 6000);
		mRecognizer.setVADParam(4, 1500);
		mRecognizer.setVADParam(3, 35);

		mRecognizer.setReadTimeout(30000);
		mRecognizer.setMinPostSize(1700);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Same setup as the mic click, so the recognizer opens as soon as the screen appears.
		changeBtnSpeakState(true);
		mRecognizer.setServer("s2s11.simutalk.com".getBytes());
		mTtsPlayer.setTTSHost("s2s11.simutalk.com");

		String TTSspeed = "1.0";
		if (TTSspeed != null && TTSspeed.length() > 0) {
			mTtsPlayer.setTTSVoiceSpeedLevel(Float.parseFloat(TTSspeed));
		}
		isCancel = false;
		mRecognizer.show();
	}

	/*
	 * is_auto_trans is true : use the translating engines; is_auto_trans is
	 * false : use the plain recognition engines;
	 */
	private void setTransMode(boolean is_auto_trans) {
		// Four cases: translating Chinese to English or English to Chinese, or plain Chinese or
		// English recognition.
		if (is_auto_trans) {
			if (mIsCH2EN == true) {
				mRecognizer.setToCH2ENEngine();
			} else {
				mRecognizer.setToEN2CHEngine();
			}
		} else {
			if (mIsCH2EN == true) {
				mRecognizer.setToChineseEngine();
			} else {
				mRecognizer.setToEnglishEngine();
			}
		}
	}

	/**
	 * true disables the mic view while a session runs; false re-enables it.
	 */
	public void changeBtnSpeakState(boolean isClicked) {
		if (isClicked) {
			mMicView.setEnabled(false);
		} else {
			mMicView.setEnabled(true);
		}
	}

	public void showToast(String text) {
	}

	private NewRecognizerViewListenerInterface recognizerViewListener = new NewRecognizerViewListenerInterface() {
		long count = 0;

		@Override
		public void onVoiceValue(int signalEMA) {

			// Posts volume through the handler so the view update runs on the thread that owns the
			// handler.
			if (handler != null) {
				Message msg = new Message();
				msg.what = VOICE_VOLUME;
				msg.arg1 = signalEMA;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onRecordEnd() {
			handler.sendEmptyMessage(ON_RECORD_END);
		}

		@Override
		public void onRecordBegin() {
			handler.sendEmptyMessage(ON_RECORD_BEGIN);
		}

		@Override
		public void onRecorderError(int errorCode) {
			handler.sendEmptyMessage(ON_RECORDER_ERROR);
		}

		@Override
		public void onWaitBegin() {
			handler.sendEmptyMessage(ON_WAIT_BEGIN);
		}

		@Override
		public void onWaitEnd() {
			handler.sendEmptyMessage(ON_WAIT_END);
		}

		@Override
		public void onRecognizerError(int arg) {
			// The error code is boxed into msg.obj as an Integer, and the handler unboxes it for
			// the -1 and -2 checks.
			handler.sendMessage(Message.obtain(handler, ON_RECOGNIZER_ERROR,
					arg));
		}

		@Override
		public void setListView(String[] itemList) {
		}
	};

	private OnTTSPlayerListener onTTSPlayerListener = new OnTTSPlayerListener() {

		@Override
		public void onTtsPlayStart() {
		}

		@Override
		public void onTtsPlayError(int error_type) {
		}

		@Override
		public void onTtsPlayLoadDataStart() {
		}

		@Override
		public void onTtsPlayLoadDataEnd() {
		}

		@Override
		public void onTtsPlayEnd() {
		}
	};

	private OnEngineListenerPlus mRecognizerListener = new OnEngineListenerPlus() {

		@SuppressWarnings({ "rawtypes" })
		@Override
		public void onEngineResult(List cs, int size, String f) {

			// An empty or missing result is ignored and the screen stays open.
			if (cs == null || cs.size() == 0) {
				return;
			}
			String string = cs.get(0).toString();

			// Drops the last character only when there are at least two; for example "abcd"
			// becomes "abc", while a single character is kept as it is.
			if (string != null && !string.equalsIgnoreCase("")
					&& string.length() > 1) {
				string = string.substring(0, string.length() - 1);
			}

			mTopView.setText(string);

			Intent intent = null;
			// A missing "type" extra reads as 0 and takes the default branch.
			switch (ZDActivity.this.getIntent().getIntExtra("type", 0)) {
			case 1:
			case 2:
				// Types 1 and 2 hand the keyword back to the caller as the activity result instead
				// of opening a search.
				intent = new Intent();
				intent.putExtra("keyword", string);
				setResult(RESULT_OK, intent);
				break;
			default:
				intent = new Intent(ZDActivity.this, SearchActivity.class);
				intent.putExtra("keyword", string);
				intent.putExtra("datatype", "all");
				startActivity(intent);
				break;
			}

			// Runs on both branches, so a result always ends this screen.
			finish();

		}

		@Override
		public void onEngineStart() {

		}

		@Override
		public void onEngineEnd() {
			handler.sendEmptyMessage(ON_WAIT_END);

			// The recognizer's bytes are wrapped in insRecord, but the file below is written from
			// mPcmBuffer.
			byte[] tmp = (byte[]) mRecognizer.getObject();
			insRecord = new ByteArrayInputStream(tmp);

			File dir = new File(CacheHandler.getCacheDir(ZDActivity.this)
					+ "/mic/pcm");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String fileName = CacheHandler.getCacheDir(ZDActivity.this)
					+ "/mic/pcm/wave.pcm";
			File pcmfile = new File(fileName);
			// Any file from an earlier session is removed before the new one is written.
			if (pcmfile.exists()) {
				pcmfile.delete();
			}

			try {
				FileOutputStream fos = new FileOutputStream(fileName);
				byte[] buffer = new byte[32768];
				int count = 0;
				InputStream is = new ByteArrayInputStream(
						mPcmBuffer.toByteArray());
				// Copies in 32 KiB chunks; read returns -1 once the buffer is drained, which ends
				// the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRecordData(short[] words, int length) {
			// Each short becomes two bytes via getBytes before it is appended to the buffer.
			byte[] tmp = getBytes(words);
			try {
				mPcmBuffer.write(tmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	private void updateDisplay_2(int signalEMA) {

		// 0 shows the idle background, 1–19 press1, 20–39 press2, 40–59 press3, 60–79 press4, and
		// 80 or more idle again; a negative value fails the first two tests and lands on press2.
		if (signalEMA == 0) {
			mMicView.setBackgroundResource(R.drawable.mic_bg);
		} else if (signalEMA > 0 && signalEMA < 20) {
			mMicView.setBackgroundResource(R.drawable.mic_press1);
		} else if (signalEMA < 40) {
			mMicView.setBackgroundResource(R.drawable.mic_press2);
		} else if (signalEMA < 60) {
			mMicView.setBackgroundResource(R.drawable.mic_press3);
		} else if (signalEMA < 80) {
			mMicView.setBackgroundResource(R.drawable.mic_press4);
		} else {
			mMicView.setBackgroundResource(R.drawable.mic_bg);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VOICE_VOLUME: {
				// The remainder keeps non-negative volumes within 0–9; for example 57 gives 7,
				// which shows mic_press1.
				updateDisplay_2(msg.arg1 % 10);
				break;
			}
			case ON_RECORD_BEGIN:
				mMicView.setEnabled(false);
				mTopView.setText(getResources().getString(R.string.zd_luing));
				break;
			case ON_RECORD_END:
				mMicView.setEnabled(true);
				if (!isCancel) {
					mTopView.setText(getResources().getString(
							R.string.zd_shibieing));
				}
				updateDisplay_2(0);
				break;
			case ON_RECORDER_ERROR:
				mMicView.setEnabled(true);
				mTopView.setText(getResources().getString(
						R.string.zd_shibieing_retry));
				updateDisplay_2(0);
				break;
			case ON_WAIT_BEGIN:
				mMicView.setEnabled(false);
				mTopView.setText(getResources().getString(
						R.string.zd_shibieing));
				break;
			case ON_WAIT_END:
				mMicView.setEnabled(true);
				updateDisplay_2(0);
				break;
			case ON_RECOGNIZER_ERROR:
				mMicView.setEnabled(true);
				Integer arg = (Integer) msg.obj;
				// Codes -1 and -2 show the retry text. Any other code is shown in brackets before
				// the network message, for example 5 gives "(5)" followed by that text. Either way
				// the mic view is re-enabled.
				if (-1 == arg) {
					mTopView.setText(getResources().getString(
							R.string.zd_shibieing_retry));
				} else if (-2 == arg) {
					mTopView.setText(getResources().getString(
							R.string.zd_shibieing_retry));
				} else {
					mTopView.setText("(" + arg
							+ ")"
							+ getResources().getString(
									R.string.zd_shibieing_net));
				}
				updateDisplay_2(0);
				changeBtnSpeakState(false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Packs samples low byte first (little-endian), so {0x1234} becomes {0x34, 0x12}, and the
	 * output is twice the input length. A null or empty input returns null; the do-while(false)
	 * lets each check break to the single return.
	 */
	public static final byte[] getBytes(short[] s) {

		byte[] buf = null;

		do {
			if (s == null)
				break;

			int nLen = s.length;

			if (nLen == 0)
				break;

			buf = new byte[nLen + nLen];

			short sh;

			int nIndex = 0;

			for (int i = 0; i < nLen; ++i) {

				sh = s[i];

				buf[nIndex++] = (byte) (sh & 0xff); // 从低位开始

				buf[nIndex++] = (byte) ((sh >> 8) & 0xff);

			}

		} while (false);

		return buf;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// XPStat.onPause here and XPStat.onResume below are called as a pair on every pause and
		// resume.
		XPStat.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XPStat.onResume(this);
	}
}
