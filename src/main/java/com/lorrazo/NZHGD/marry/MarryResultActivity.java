/*
 * Displays the "Slh" extra, and fills the marry_result_hint2 format with the yydate, wdmc, wddz
 * and wddh extras. Each exit path (the back click, the left title button and the back key) calls
 * finishActivityList, so leaving this screen closes the whole tracked activity list.
 */
package com.lorrazo.NZHGD.marry;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

public class MarryResultActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		setContentView(R.layout.marry_result_activity);

		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));

		((TextView) findViewById(R.id.marry_result_yyh))
				.setText(getIntent().getStringExtra("Slh"));
		((TextView) findViewById(R.id.result_cell)).setText(String.format(
				getResources().getString(R.string.marry_result_hint2),
				getIntent().getStringExtra("yydate"), getIntent()
						.getStringExtra("wdmc"), getIntent()
						.getStringExtra("wddz"), getIntent().getStringExtra(
						"wddh")));
	}

	public void onBackClick(View v) {
		((NZHGDApplication) getApplication()).finishActivityList();
	}

	@Override
	public void onBtnLeftClick(View v) {
		super.onBtnLeftClick(v);
		((NZHGDApplication) getApplication()).finishActivityList();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the key-down of back is consumed and triggers finishActivityList; the key-up
			// and all other keys go to the default dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				((NZHGDApplication) getApplication()).finishActivityList();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
