/*
 * Runs the last step of a marriage appointment booking, where the man's and woman's details are
 * entered and the appointment is submitted. The date, time and place chosen earlier arrive as
 * intent extras and are shown in a message at the top. Two popup selectors store each person's
 * card type as an index into the card_type string array. onCommitClick checks the six text fields,
 * then builds a JSON request, shows progress dialog 1001 and calls DataLoader.inputYyxx.
 * taskFinished receives the MarryType_InputYyxx result, removes the dialog, and either opens
 * MarryResultActivity or shows one of three alert messages.
 */
package com.lorrazo.NZHGD.marry;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;
import com.lorrazo.NZHGD.NewBaseActivity;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.IdcardUtils;
import com.util.Utils;

import org.json.JSONObject;

public class MarryTip3Activity extends NewBaseActivity {

	private MarryBoxView mMarryBoxViewMan;
	private MarryBoxView mMarryBoxViewWoman;
	/**
	 * Labels for the card types; both selectors show these, and the two type fields below index
	 * into it.
	 */
	private String[] mCardType;
	/**
	 * Index into mCardType; it starts at 0 to match the label that initmMarryBox first shows,
	 * mCardType[0], and it is sent as nIDcardtype.
	 */
	private int mManCardType = 0;
	private int mWomanCardType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NZHGDApplication) getApplication()).addActivity(this);
		// Loaded before initmMarryBox runs, because that method reads mCardType[0] straight away;
		// an empty array would throw there.
		mCardType = this.getResources().getStringArray(R.array.card_type);
		setContentView(R.layout.marry_tip3_activity);
		// mainLayout, mTextViewTitle, mViewBackIcon and mTabBarView are inherited from
		// NewBaseActivity; the tab bar is hidden on this screen.
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		mViewBackIcon.setBackgroundResource(R.drawable.btn_alerts_back);
		mTabBarView.setVisibility(View.GONE);

		((TextView) findViewById(R.id.marry_tip3_msg)).setText(String.format(
				getResources().getString(R.string.marry_tip3_light5),
				getIntent().getStringExtra("date"),
				getIntent().getStringExtra("time"),
				getIntent().getStringExtra("place")));

		// Called after setContentView, because it looks up the two MarryBoxView widgets by id.
		initmMarryBox();
	}

	private void initmMarryBox() {
		mMarryBoxViewMan = (MarryBoxView) findViewById(R.id.marry_box_man);
		// The right-hand part of the box is 30dp, converted to pixels for this device.
		mMarryBoxViewMan.changeRightViewSize(Utils.dipToPixels(this, 30));
		mMarryBoxViewMan.changeTextSize(13);
		mMarryBoxViewMan.setText(mCardType[0]);
		mMarryBoxViewMan.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on every tap; its listener is set after showPoupView, and
				// the chosen position is used both as the stored index and to pick the label.
				MarryListPopup popup = new MarryListPopup();
				popup.showPoupView(MarryTip3Activity.this, v, mCardType, 28, 13);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int position) {
						// position is stored as it is, so it must lie inside mCardType; the next
						// line indexes the same array with it.
						mManCardType = position;
						mMarryBoxViewMan.setText(mCardType[position]);
					}
				});
			}
		});
		mMarryBoxViewWoman = (MarryBoxView) findViewById(R.id.marry_box_woman);
		mMarryBoxViewWoman.changeRightViewSize(Utils.dipToPixels(this, 30));
		mMarryBoxViewWoman.changeTextSize(13);
		mMarryBoxViewWoman.setText(mCardType[0]);
		mMarryBoxViewWoman.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarryListPopup popup = new MarryListPopup();
				popup.showPoupView(MarryTip3Activity.this, v, mCardType, 28, 13);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int position) {
						mWomanCardType = position;
						mMarryBoxViewWoman.setText(mCardType[position]);
					}
				});
			}
		});
	}

	/**
	 * Validation stops at the first failure and shows one toast: empty fields, then the mobile
	 * format, then identical ID numbers, then the ID check for type 0.
	 */
	public void onCommitClick(View v) {
		String manName = ((EditText) findViewById(R.id.marry_tip3_man_edit1))
				.getText().toString();
		String manMobile = ((EditText) findViewById(R.id.marry_tip3_man_edit2))
				.getText().toString();
		String manIdCard = ((EditText) findViewById(R.id.marry_tip3_man_edit4))
				.getText().toString();
		String womanName = ((EditText) findViewById(R.id.marry_tip3_woman_edit1))
				.getText().toString();
		String womanMobile = ((EditText) findViewById(R.id.marry_tip3_woman_edit2))
				.getText().toString();
		String womanIdCard = ((EditText) findViewById(R.id.marry_tip3_woman_edit4))
				.getText().toString();
		// If any field is empty, the chain below reports only the first empty one, in the order
		// man name, man mobile, man ID, woman name, woman mobile, woman ID. For example, an empty
		// man mobile and an empty woman ID show only marry_tip3_idcard_null1.
		if (manName == null || manMobile == null || manIdCard == null
				|| manName.equalsIgnoreCase("")
				|| manMobile.equalsIgnoreCase("")
				|| manIdCard.equalsIgnoreCase("") || womanName == null
				|| womanMobile == null || womanIdCard == null
				|| womanName.equalsIgnoreCase("")
				|| womanMobile.equalsIgnoreCase("")
				|| womanIdCard.equalsIgnoreCase("")) {
			if (manName == null || manName.length() == 0) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.marry_tip3_idcard_null5),
						Toast.LENGTH_SHORT).show();
			} else if (manMobile == null || manMobile.length() == 0) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.marry_tip3_idcard_null1),
						Toast.LENGTH_SHORT).show();
			} else if (manIdCard == null || manIdCard.length() == 0) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.marry_tip3_idcard_null3),
						Toast.LENGTH_SHORT).show();
			} else if (womanName == null || womanName.length() == 0) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.marry_tip3_idcard_null6),
						Toast.LENGTH_SHORT).show();
			} else if (womanMobile == null || womanMobile.length() == 0) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.marry_tip3_idcard_null2),
						Toast.LENGTH_SHORT).show();
			} else if (womanIdCard == null || womanIdCard.length() == 0) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.marry_tip3_idcard_null4),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// A mobile that fails Utils.isMobileNO gets the same toast as an empty mobile for that
		// person (null1 for the man, null2 for the woman).
		if (!Utils.isMobileNO(manMobile)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.marry_tip3_idcard_null1),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isMobileNO(womanMobile)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.marry_tip3_idcard_null2),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The two ID numbers are compared ignoring case, so "…x" and "…X" count as the same number
		// and are refused.
		if (manIdCard.equalsIgnoreCase(womanIdCard)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.marry_tip3_idcard_same),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// validateCard runs only when the card type is index 0; numbers of any other type are sent
		// without a format check. The man's check passes 0 as the second argument, the woman's at
		// 181 passes 1.
		if (mManCardType == 0 && !IdcardUtils.validateCard(manIdCard, 0)) {
			Toast.makeText(this,
					getResources().getString(R.string.marry_tip3_idcard),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mWomanCardType == 0 && !IdcardUtils.validateCard(womanIdCard, 1)) {
			Toast.makeText(this,
					getResources().getString(R.string.marry_tip3_idcard),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The keys are the request fields; the card types go in as int indexes, and the other
		// values are strings copied from the intent or the edit fields.
		JSONObject obj = new JSONObject();
		try {
			obj.put("deptid", getIntent().getStringExtra("wdbh"));
			obj.put("yytype", getIntent().getStringExtra("yytype"));
			obj.put("yydate", getIntent().getStringExtra("date"));
			obj.put("yysd", getIntent().getStringExtra("time"));
			obj.put("nname", manName);
			obj.put("nmb", manMobile);
			obj.put("nIDcardtype", mManCardType);
			obj.put("nIDcard", manIdCard);
			obj.put("nhj", getIntent().getStringExtra("nhjName"));
			obj.put("wname", womanName);
			obj.put("wmb", womanMobile);
			obj.put("wIDcardtype", mWomanCardType);
			obj.put("wIDcard", womanIdCard);
			obj.put("whj", getIntent().getStringExtra("whjName"));
		} catch (Exception e) {
			// If building the JSON throws, the method returns with no toast and no dialog, so
			// nothing is sent.
			return;
		}
		// The dialog opens before the request, and only taskFinished removes it, when the
		// MarryType_InputYyxx result comes back.
		showDialog(1001);
		DataLoader.getInstance().inputYyxx(this, obj.toString());
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		// The base class handles the result first; this override acts only on the booking
		// submission.
		super.taskFinished(type, result);
		if (type == TaskType.MarryType_InputYyxx) {
			removeDialog(1001);
			// A null result or an Error leaves the user on the form with no message; the progress
			// dialog has already been removed.
			if (result != null && !(result instanceof Error)) {
				if (result instanceof String) {
					String re = (String) result;
					// Any string other than "0", "2" or "3" counts as success and is passed on as
					// "Slh". For example, a result of "A123" opens MarryResultActivity, and a
					// result of "2" shows marry_input_msg2.
					if (re != null
							&& !(re.equalsIgnoreCase("0")
									|| re.equalsIgnoreCase("2") || re
										.equalsIgnoreCase("3"))) {
						Intent intent = new Intent(this,
								MarryResultActivity.class);
						// The same string that was checked above is passed as the Slh extra. The
						// remaining extras are copied from this activity's own intent, so the
						// results screen gets the same date, branch and type.
						intent.putExtra("Slh", (String) result);
						intent.putExtra("yydate",
								getIntent().getStringExtra("date"));
						intent.putExtra("wdbh",
								getIntent().getStringExtra("wdbh"));
						intent.putExtra("wdmc",
								getIntent().getStringExtra("wdmc"));
						intent.putExtra("wddz",
								getIntent().getStringExtra("wddz"));
						intent.putExtra("yytype",
								getIntent().getStringExtra("yytype"));
						intent.putExtra("title",
								getIntent().getStringExtra("title"));
						startActivity(intent);

					} else if (re != null && re.equalsIgnoreCase("0")) {
						// The three failure alerts differ only in their message; the Yes button
						// has no listener, so it just closes the dialog and the form stays open.
						new AlertDialog.Builder(this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(
										getResources().getString(
												R.string.gps_title))
								.setMessage(
										getResources().getString(
												R.string.marry_input_msg1))
								.setPositiveButton(
										getResources().getString(R.string.yes),
										null).show();
					} else if (re != null && re.equalsIgnoreCase("2")) {
						new AlertDialog.Builder(this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(
										getResources().getString(
												R.string.gps_title))
								.setMessage(
										getResources().getString(
												R.string.marry_input_msg2))
								.setPositiveButton(
										getResources().getString(R.string.yes),
										null).show();
					} else if (re != null && re.equalsIgnoreCase("3")) {
						new AlertDialog.Builder(this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(
										getResources().getString(
												R.string.gps_title))
								.setMessage(
										getResources().getString(
												R.string.marry_input_msg3))
								.setPositiveButton(
										getResources().getString(R.string.yes),
										null).show();
					}
				}

			}
		}
	}
}
