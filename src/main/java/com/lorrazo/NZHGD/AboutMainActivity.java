/*
 * Shows an about screen whose first three rows are filled from a server-supplied list and whose
 * sixth row triggers a client-config check. onCreate shows a progress dialog and asks DataLoader
 * for the About task; taskFinished dismisses the dialog, stores the "abouts" array in mAboutArr
 * and sets the row titles. Tapping a row opens AboutActivity with that entry's title and content,
 * and its index as "type". Taps made before the array arrives do nothing. The activity registers
 * itself with the application in onCreate and unregisters in onDestroy.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.layout.Config;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutMainActivity extends BaseActivity {

	/**
	 * Null until the About task succeeds, and replaced on each success; rows 3, 4 and 5 read
	 * indices 0, 1 and 2 of it.
	 */
	private JSONArray mAboutArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main_activity);
		((NZHGDApplication) getApplication()).addActivityPCenter(this);

		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.findViewById(R.id.baeselayout_back_iconview)
				.setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		mViewBottomLine.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getResources().getString(R.string.menu_5));
		mTextViewRight.setVisibility(View.GONE);

		((TextView) findViewById(R.id.aboutmain_2)).setText(Utils
				.getVersionName(this));

		// Row 3 maps to entry 0, and the index is also passed on as "type" so AboutActivity can
		// tell the entries apart.
		findViewById(R.id.aboutmain_3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAboutArr != null && mAboutArr.length() != 0) {
							JSONObject obj = mAboutArr.optJSONObject(0);
							if (obj != null) {
								Intent intent = new Intent(
										AboutMainActivity.this,
										AboutActivity.class);
								intent.putExtra("title",
										obj.optString("title"));
								intent.putExtra("type", 0);
								intent.putExtra("content",
										obj.optString("content"));
								startActivity(intent);
							}
						}
					}
				});
		findViewById(R.id.aboutmain_4).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAboutArr != null && mAboutArr.length() != 0) {
							// optJSONObject returns null for an index past the end, so with a
							// one-entry array this tap falls through the null check.
							JSONObject obj = mAboutArr.optJSONObject(1);
							if (obj != null) {
								Intent intent = new Intent(
										AboutMainActivity.this,
										AboutActivity.class);
								intent.putExtra("title",
										obj.optString("title"));
								intent.putExtra("type", 1);
								intent.putExtra("content",
										obj.optString("content"));
								startActivity(intent);
							}
						}
					}
				});
		findViewById(R.id.aboutmain_5).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAboutArr != null && mAboutArr.length() != 0) {
							JSONObject obj = mAboutArr.optJSONObject(2);
							if (obj != null) {
								Intent intent = new Intent(
										AboutMainActivity.this,
										AboutActivity.class);
								intent.putExtra("title",
										obj.optString("title"));
								intent.putExtra("type", 2);
								intent.putExtra("content",
										obj.optString("content"));
								startActivity(intent);
							}
						}
					}
				});
		// The config result reaches taskFinished, which hands a JSONObject to
		// Config.getVersionCompare.
		findViewById(R.id.aboutmain_6).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogCustom();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("city", "gzt");
						DataLoader.getInstance().startTaskForResult(
								TaskType.TaskOrMethod_ClientConfig, params,
								AboutMainActivity.this);
					}
				});

		// Dialog shown here is dismissed in taskFinished, whichever task finishes.
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("city", "gzt");
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_About, params, this);
	}

	/**
	 * Takes a View visibility constant and applies it to the three content rows together.
	 */
	private void setItemStatus(int status) {
		findViewById(R.id.aboutmain_3).setVisibility(status);
		findViewById(R.id.aboutmain_4).setVisibility(status);
		findViewById(R.id.aboutmain_5).setVisibility(status);
	}

	@Override
	public void taskStarted(TaskType task) {
		super.taskStarted(task);
	}

	@Override
	public void taskFinished(TaskType task, Object result) {
		super.taskFinished(task, result);
		removeDialogCustom();
		// A null result only dismisses the dialog; rows keep their current visibility.
		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(AboutMainActivity.this,
						((Error) result).getMessage(), Toast.LENGTH_SHORT)
						.show();
				// Only a failed About load hides the rows; a failed config check leaves them as
				// they are.
				if (task == TaskType.TaskOrMethod_About) {
					setItemStatus(View.GONE);
				}
			} else {
				switch (task) {
				case TaskOrMethod_ClientConfig:
					if (result instanceof JSONObject) {
						Config.getVersionCompare(AboutMainActivity.this,
								(JSONObject) result, 1, false);
					}
					break;
				case TaskOrMethod_About:
					if (result instanceof JSONObject
							&& ((JSONObject) result).has("abouts")) {
						mAboutArr = ((JSONObject) result).optJSONArray("abouts");
						if (mAboutArr == null || mAboutArr.length() == 0) {
							setItemStatus(View.GONE);
							break;
						}
						// All three rows become visible even when fewer entries exist; e.g. with
						// one entry, rows 4 and 5 keep their layout text and ignore taps.
						setItemStatus(View.VISIBLE);
						// Entries past index 2 have no row, so a four-entry array fills three
						// titles and skips the last.
						for (int i = 0; i < mAboutArr.length(); i++) {
							JSONObject obj = mAboutArr.optJSONObject(i);
							if (obj != null) {
								switch (i) {
								case 0:
									((TextView) findViewById(R.id.aboutmain_3_left))
											.setText(obj.optString("title"));
									break;
								case 1:
									((TextView) findViewById(R.id.aboutmain_4_left))
											.setText(obj.optString("title"));
									break;
								case 2:
									((TextView) findViewById(R.id.aboutmain_5_left))
											.setText(obj.optString("title"));
									break;
								}
							}
						}
					} else {
						setItemStatus(View.GONE);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((NZHGDApplication) getApplication())
				.removeActivityPCenter(AboutMainActivity.this);
	}
}
