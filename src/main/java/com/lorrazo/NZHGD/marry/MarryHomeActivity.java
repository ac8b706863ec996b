/*
 * Home screen for the marriage-registration service. It starts a stat timer on create and records
 * the elapsed event on destroy. It asks DataLoader for HJ data when none is cached. Clicks on its
 * item views go through onItemClick. A checkbox-style tag sets a read flag, and while it is unset
 * the service entries show an alert instead of opening. Each entry opens its activity with a title
 * and, for the first four, a "yytype" code.
 */
package com.lorrazo.NZHGD.marry;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lorrarix.CacheHandler;
import com.lorrarix.ClientConfigHandler;
import com.model.DataLoader;
import com.model.XPStatLog;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

public class MarryHomeActivity extends BaseActivity {

	/**
	 * Starts true, so the entries open until the user toggles the tag off.
	 */
	private boolean isReaded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with statEventTime in onDestroy, which logs the time since this call.
		XPStatLog.getInstance().initStatStartTime();
		setContentView(R.layout.marry_home_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle
				.setText(getResources().getString(R.string.marry_home_title));
		// The task is started only when the cache holds no HJ object. It runs with the URL stored
		// under the client-config key "url_mzj_hj".
		if (CacheHandler.getHJObj(this) == null) {
			DataLoader.getInstance().hjTask(this, ClientConfigHandler.getInstance().getClientConfigKey(this, "url_mzj_hj"));
		}
	}

	/**
	 * Takes any item view and branches on its id. The tag and protocol views are always handled.
	 * Every other id is blocked while isReaded is false.
	 */
	public void onItemClick(View v) {
		if (v.getId() != R.id.marry_home_tagico
				&& v.getId() != R.id.marry_home_protocol && !isReaded) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getResources().getString(R.string.gps_title))
					.setMessage(
							getResources().getString(
									R.string.marry_home_protocol_null))
					.setPositiveButton(
							getResources().getString(R.string.yes), null)
					.show();
		} else if (v.getId() == R.id.marry_home_item1) {
			// Items 1 and 2 open the same activity, told apart only by yytype "1" or "2".
			Intent intent = new Intent(this, MarryHjActivity.class);
			intent.putExtra("yytype", "1");
			intent.putExtra("title",
					getResources().getString(R.string.marry_activity_title1));
			startActivity(intent);
		} else if (v.getId() == R.id.marry_home_item2) {
			Intent intent = new Intent(this, MarryHjActivity.class);
			intent.putExtra("yytype", "2");
			intent.putExtra("title",
					getResources().getString(R.string.marry_activity_title2));
			startActivity(intent);
		} else if (v.getId() == R.id.marry_home_item3) {
			// Items 3 and 4 share MarryReplacementActivity, with yytype "3" or "4".
			Intent intent = new Intent(this, MarryReplacementActivity.class);
			intent.putExtra("yytype", "3");
			intent.putExtra("title",
					getResources().getString(R.string.marry_activity_title3));
			startActivity(intent);
		} else if (v.getId() == R.id.marry_home_item4) {
			Intent intent = new Intent(this, MarryReplacementActivity.class);
			intent.putExtra("yytype", "4");
			intent.putExtra("title",
					getResources().getString(R.string.marry_activity_title4));
			startActivity(intent);
		} else if (v.getId() == R.id.marry_home_item5) {
			// Item 5 sends only a title and no yytype.
			Intent intent = new Intent(this, MarryCheckMainActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.marry_activity_title5));
			startActivity(intent);
		} else if (v.getId() == R.id.marry_home_protocol) {
			Intent intent = new Intent(this, MarryProtocolActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.marry_home_tagico) {
			// Flips the flag and swaps the drawable. The plain btn_choose3 background means
			// unread, and btn_choose3_press means read.
			if (isReaded) {
				isReaded = false;
				v.setBackgroundResource(R.drawable.btn_choose3);
			} else {
				isReaded = true;
				v.setBackgroundResource(R.drawable.btn_choose3_press);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logs the time since initStatStartTime under the event name "nativeCode_10004".
		XPStatLog.getInstance().statEventTime(this, "nativeCode_10004");
	}
}
