/*
 * Test screen for speech recognition, text translation and text-to-speech. onCreate builds a
 * recognizer dialog, a Translator and a TTS player, each with a listener object that holds this
 * activity and writes into its package-private fields. Clicks start and stop recording, translate
 * typed text, speak the result, flip direction and clear the text boxes. chToEn and translateFlag
 * together pick one of four recognizer engines through updateEngine. Listener callbacks arriving
 * off the UI thread go through uiHandler as numbered messages.
 */
package test.testapi;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.speak.OnTTSPlayerListener;
import com.cyvomex.recognizer.speak.TTSPlayer;
import com.cyvomex.recognizerDialog.UnisayRecognizerDialog;
import com.cyvomex.translator.Translator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ApiTestActivity extends Activity implements View.OnClickListener {
	Button startButton = null;
	private Button stopButton = null;
	private Button speakButton = null;
	private Button spareButton = null;
	private Button modeButton = null;
	EditText translateInput = null;
	private Button translateButton = null;
	private Button clearButton = null;
	EditText resultEdit = null;
	private EditText speedEdit = null;
	private Button playFileButton = null;
	UnisayRecognizerDialog recognizerDialog = null;
	private Translator translator = null;
	private TTSPlayer ttsPlayer = null;
	/**
	 * True selects the translation engines in updateEngine, false the plain Chinese or English
	 * recognizers; chToEn picks the direction.
	 */
	boolean translateFlag = true;
	private boolean chToEn = true;
	/**
	 * Set by the stop button and cleared on start; UiHandler reads it so a record-end message does
	 * not overwrite the cleared status text.
	 */
	boolean closed = false;
	private CheckBox directionCheck;
	private CheckBox continuousCheck;
	private CompoundButton.OnCheckedChangeListener checkListener =new CheckChangeListener(this);
	
	private OnEngineListener translatorListener = new EngineListener(
			this);
	private OnTTSPlayerListener ttsListener = new TtsPlayListener(
			this);
	/**
	 * Audio from the last recognition, stored by RecordingListener.onEngineEnd and played by the
	 * play-file button.
	 */
	InputStream audioStream = null;
	private OnEngineListenerPlus recognizerListener = new RecordingListener(
			this);
	/**
	 * Collects every PCM chunk from RecordingListener.onRecordData; 65536 is only the starting
	 * capacity and the stream grows as needed.
	 */
	ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream(65536);
	private NewRecognizerViewListenerInterface viewListener = new RecognizerViewListener(
			this);
	Handler uiHandler = new UiHandler(this);


	/**
	 * Converts 16-bit samples to little-endian bytes, low byte first, so the result is twice as
	 * long. For example, 0x1234 becomes 0x34, 0x12 and -2 (0xFFFE) becomes 0xFE, 0xFF. Null or
	 * empty input returns null.
	 */
	public static final byte[] shortsToBytes(short[] data) {
		if (null == data) {
			return null;
		}
		int dataLen = data.length;
		if (0 == dataLen) {
			return null;
		}
		byte[] bytes = new byte[dataLen * 2];
		int byteDex = 0;
		int shortDex = 0;
		while (shortDex < dataLen) {
			short s = data[shortDex];
			bytes[byteDex++] = (byte) (s & 0xff);
			s = (short) (s >> 8);
			bytes[byteDex++] = (byte) (s & 0xff);
			shortDex++;
		}
		return bytes;
	}

	/**
	 * Maps the two flags to one of four dialog engines: translate with chToEn gives
	 * Chinese-to-English, translate without it gives English-to-Chinese, and otherwise plain
	 * Chinese or English recognition.
	 */
	final void updateEngine(boolean btranslate) {
		if (btranslate) {
			if (chToEn)
				recognizerDialog.setToCH2ENEngine();
			else
				recognizerDialog.setToEN2CHEngine();
		} else {
			if (chToEn)
				recognizerDialog.setToChineseEngine();
			else
				recognizerDialog.setToEnglishEngine();
		}
	}

	private Toast toast;

	/**
	 * Reuses one Toast, so a quick series of calls replaces the shown text rather than stacking
	 * several toasts.
	 */
	public final void showToast(String string) {
		if (null == toast) {
			toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		}
		toast.setText(string);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	TextView statusText;

	/**
	 * Start and stop buttons are shown one at a time: while recording only stop is visible.
	 */
	public final void setRecordingState(boolean bRecording) {
		if (bRecording) {
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
		}
	}

	private EditText inputEdit;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stop button: sets closed before closing the dialog so the later record-end message
		// leaves the status text empty.
		case R.array.gov_blog_tabname:
			if (null != recognizerDialog) {
				closed = true;
				setRecordingState(false);
				recognizerDialog.close();
				statusText.setText("");
			}
			break;
		// Plays the audio kept from the last recognition; before any recognition ends the stream
		// is null and nothing happens.
		case R.array.basket_order_hit4_cell:
			if (null != audioStream) {
				ttsPlayer.play(audioStream);
			}
			break;
		// Translate button: passes false, so Translator sends the text with send rather than
		// submit, and the result arrives in EngineListener.
		case R.array.gov_blog_url:
			if (chToEn) {
				translator.transCH2EN(translateInput.getText().toString(), false);
			} else {
				translator.transEN2CH(translateInput.getText().toString(), false);
			}
			break;
		// Speak button. The result is Chinese when chToEn is false, so the voice language follows
		// the direction. Non-numeric speed text is ignored and the current speed is kept.
		case R.array.tab_res_selected: {
			Editable editable = resultEdit.getEditableText();
			String content = editable.toString() + "";
			if (content.length() == 0) {
				content = resultEdit.getText().toString() + "";
			}
			if (content.length() > 0) {
				String str_speed = speedEdit.getText().toString();
				if (null != str_speed && str_speed.length() > 0) {
					try {
						ttsPlayer.setTTSVoiceSpeedLevel(Float.parseFloat(str_speed));
					} catch (NumberFormatException e) {
						// keep the current speed
					}
				}
				if (!chToEn) {
					ttsPlayer.setLanguageToChinese();
					ttsPlayer.setGender(1);
					ttsPlayer.play(content);
				} else {
					ttsPlayer.setLanguageToEnglish();
					ttsPlayer.setGender(2);
					ttsPlayer.play(content);
				}
			}
		}
			break;
		// Direction toggle: flips chToEn, relabels the button and reapplies the engine for the
		// current translate setting.
		case R.array.sms_arr:
			chToEn=!chToEn;
			if (chToEn) {
				modeButton.setText(R.style.AnimBottom);
			} else {
				modeButton.setText(R.style.FadeShowAnimation);
			}
			updateEngine(translateFlag);
			break;
		// Start button: the host text is applied to both the recognizer, as bytes, and the TTS
		// player before the dialog is shown, so a changed host takes effect on the next recording.
		case R.array.list_menu_logout: {
			String str = inputEdit.getText().toString();
			recognizerDialog.setServer(str.getBytes());
			ttsPlayer.setTTSHost(str);
			String str_speed = speedEdit.getText().toString();
			if (null != str_speed && str_speed.length() > 0) {
				try {
					ttsPlayer.setTTSVoiceSpeedLevel(Float.parseFloat(str_speed));
				} catch (NumberFormatException e) {
					// keep the current speed
				}
			}
			closed = false;
			setRecordingState(true);
			recognizerDialog.show();
			break;
		}
		// Clear button: empties both the source and result boxes that the recognition and
		// translation listeners append to.
		case R.array.info_gender:
			resultEdit.setText("");
			translateInput.setText("");
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_committeedetails);

		// The dialog and the translator exist before any view lookup because the checkbox setup
		// below already calls into the dialog.
		recognizerDialog = new UnisayRecognizerDialog(this, "",
				recognizerListener, viewListener);
		recognizerDialog.setUserInfo("demo", 0, 0);
		translator = new Translator(this, translatorListener);
		ttsPlayer = new TTSPlayer(this, ttsListener);
		speakButton = (Button) findViewById(R.array.tab_res_selected);
		statusText = (TextView) findViewById(R.array.list_menu_login);
		translateInput = (EditText) findViewById(R.array.new_enshrine_tab_name);
		translateButton = (Button) findViewById(R.array.gov_blog_url);
		spareButton = (Button) findViewById(R.array.info_birth);
		modeButton = (Button) findViewById(R.array.sms_arr);
		clearButton = (Button) findViewById(R.array.info_gender);
		continuousCheck=(CheckBox)this.findViewById(R.array.activitys_state);
		directionCheck = (CheckBox) this.findViewById(R.array.item_menu);
		inputEdit=(EditText)findViewById(R.array.group_info_tab_name);
		inputEdit.setText("s2s11.speechserver.example");
		speedEdit = (EditText) this.findViewById(R.array.com_info_tab_name);
		resultEdit = (EditText) this.findViewById(R.array.tab_res);
		playFileButton = (Button) this.findViewById(R.array.basket_order_hit4_cell);
		continuousCheck.setOnCheckedChangeListener(checkListener);
		// Continuous mode is applied at start only if the box is already checked; later changes go
		// through CheckChangeListener.
		if (continuousCheck.isChecked()) {
			recognizerDialog.setToContinuous(2);
		}
		directionCheck.setOnCheckedChangeListener(checkListener);
		// translateFlag already starts true, so an unchecked box leaves the dialog's own default
		// engine in place.
		if (directionCheck.isChecked()) {
			translateFlag = true;
			updateEngine(translateFlag);
		}

		startButton = (Button) findViewById(R.array.list_menu_logout);
		stopButton = (Button) findViewById(R.array.gov_blog_tabname);
		speakButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		translateButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		spareButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		playFileButton.setOnClickListener(this);

		// Connection, timing and voice-detection settings for the recognizer dialog, applied once
		// at start-up.
		recognizerDialog.setHttpPort(80);
		recognizerDialog.setDebug(false);
		recognizerDialog.setPath("/speechtrans/servlet?");
		recognizerDialog.setAppID("YOUR_APP_ID");
		recognizerDialog.setCustomParam("csi=333");
		recognizerDialog.setCheckHeadSwitch(true);
		recognizerDialog.setMaxStallTime(700);
		recognizerDialog.setVADParam(5, 10);
		recognizerDialog.setVADParam(2, 400);
		recognizerDialog.setVADParam(1, 6000);
		recognizerDialog.setVADParam(4, 1500);
		recognizerDialog.setVADParam(3, 35);
		recognizerDialog.setReadTimeout(30 * 1000);
		recognizerDialog.setMinPostSize(1700);

		DisplayMetrics dis = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dis);
	}
	
}
