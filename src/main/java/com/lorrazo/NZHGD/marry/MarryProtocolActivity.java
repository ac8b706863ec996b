/*
 * Shows the protocol screen: it inflates the protocol layout, recolors the base activity's main
 * layout and title view, and sets the protocol title text.
 */
package com.lorrazo.NZHGD.marry;

import android.graphics.Color;
import android.os.Bundle;

import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

public class MarryProtocolActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.marry_protocol_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 237, 237, 237));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setText(getResources().getString(R.string.marry_home_protocol_title));
	}
}
