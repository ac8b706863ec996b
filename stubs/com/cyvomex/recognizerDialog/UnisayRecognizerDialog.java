// Stand-in for the speech SDK's UnisayRecognizerDialog: no speech server or recognizer is here,
// so show() opens a plain dialog with a text field. While it is open the recognizer counts as
// recording; OK hands the typed sentence, ended with a full stop as a recognized sentence is, to
// the engine listener as the one recognized text; cancel gives no result. No audio is recorded,
// so getObject() gives empty PCM, and the server and recording settings change nothing.
package com.cyvomex.recognizerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;

import java.util.ArrayList;
import java.util.List;

public class UnisayRecognizerDialog {
	private final Context mContext;
	private final OnEngineListenerPlus mEngineListener;
	private final NewRecognizerViewListenerInterface mViewListener;
	private boolean mEnglish;
	private AlertDialog mDialog;

	public UnisayRecognizerDialog(Context context, String title, OnEngineListenerPlus engineListener,
			NewRecognizerViewListenerInterface viewListener) {
		mContext = context;
		mEngineListener = engineListener;
		mViewListener = viewListener;
	}

	public void show() {
		final EditText input = new EditText(mContext);
		input.setSingleLine();
		mDialog = new AlertDialog.Builder(mContext).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish(input.getText().toString().trim());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish("");
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish("");
					}
				}).show();
		mViewListener.onRecordBegin();
	}

	private void finish(String text) {
		mViewListener.onRecordEnd();
		mEngineListener.onEngineStart();
		if (text.length() > 0) {
			if (!text.matches(".*[.?!。？！]$")) {
				text += mEnglish ? "." : "。";
			}
			List<String> result = new ArrayList<String>();
			result.add(text);
			mEngineListener.onEngineResult(result, 0, "");
		}
		mEngineListener.onEngineEnd();
	}

	public void close() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public Object getObject() {
		return new byte[0];
	}

	public void setToChineseEngine() {
		mEnglish = false;
	}

	public void setToCH2ENEngine() {
		mEnglish = false;
	}

	public void setToEnglishEngine() {
		mEnglish = true;
	}

	public void setToEN2CHEngine() {
		mEnglish = true;
	}

	public void setUserInfo(String user, int a, int b) {
	}

	public void setToContinuous(int mode) {
	}

	public void setServer(byte[] host) {
	}

	public void setHttpPort(int port) {
	}

	public void setDebug(boolean debug) {
	}

	public void setPath(String path) {
	}

	public void setAppID(String appId) {
	}

	public void setCustomParam(String param) {
	}

	public void setCheckHeadSwitch(boolean on) {
	}

	public void setMaxStallTime(int ms) {
	}

	public void setVADParam(int key, int value) {
	}

	public void setReadTimeout(int ms) {
	}

	public void setMinPostSize(int size) {
	}
}
