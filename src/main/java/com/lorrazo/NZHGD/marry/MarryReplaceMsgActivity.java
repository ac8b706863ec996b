/*
 * Collects one applicant's name, mobile number, ID card type and ID number, validates them, and
 * sends them with appointment details from the launching Intent as a JSON request. The intent's
 * mCurrentType extra decides which set of JSON keys (n* or w*) gets the values, and the other set
 * is sent as empty strings. onCommitClick shows a progress dialog and starts the DataLoader
 * request. taskFinished then handles the result: an Error is shown as a toast, status strings 0, 2
 * and 3 each show an alert, and any other string opens MarryResultActivity with the appointment
 * extras. The activity registers with the application in onCreate and unregisters in onDestroy.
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

import com.model.DataLoader;
import com.model.TaskType;
import com.util.IdcardUtils;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.NZHGDApplication;

import org.json.JSONObject;

public class MarryReplaceMsgActivity extends BaseActivity {
	private MarryBoxView mMarryBox1;
	/**
	 * Index into mCardType of the chosen card type, sent as the IDcardtype value; it starts at 0
	 * to match the mCardType[0] text the box first shows.
	 */
	private int mCurrentType = 0;
	// 0: applicant is the man, 1: applicant is the woman
	private int mSex = 1;
	private String[] mCardType;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		((NZHGDApplication) getApplication()).addActivity(this);
		mCardType = getResources().getStringArray(R.array.card_type);
		setContentView(R.layout.marry_replacement_tip3_activity);
		mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
		mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
		// Read from the extra named mCurrentType with a default of 0, so a missing extra selects
		// the man's keys even though the field starts at 1.
		mSex = getIntent().getIntExtra("mCurrentType", 0);
		TextView msg = (TextView) findViewById(R.id.marry_tip3_msg);
		// Inserts the date, time and place extras into the format string; a missing extra is
		// printed as the text null.
		msg.setText(String.format(getResources().getString(R.string.marry_tip3_light5), getIntent().getStringExtra("date"), getIntent().getStringExtra("time"), getIntent().getStringExtra("place")));
		initmMarryBox();
	}

	private void initmMarryBox() {
		mMarryBox1 = (MarryBoxView) findViewById(R.id.marry_box1);
		mMarryBox1.changeRightViewSize(Utils.dipToPixels(this, 30));
		mMarryBox1.changeTextSize(13);
		mMarryBox1.setText(mCardType[0]);
		mMarryBox1.setOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarryListPopup popup = new MarryListPopup();
				// Card type list rows are 28 dp high with text size 13; the listener is attached
				// right after showing, before a tap can reach it.
				popup.showPoupView(MarryReplaceMsgActivity.this, v, mCardType, 28, 13);
				popup.setMarryListener(new MarryListPopup.MarryPopListener() {

					@Override
					public void click(int pos) {
						mCurrentType = pos;
						mMarryBox1.setText(mCardType[pos]);
					}
				});
			}
		});
	}

	public void onCommitClick(View v) {
		EditText nname = (EditText) findViewById(R.id.marry_tip3_man_edit1);
		EditText nmb = (EditText) findViewById(R.id.marry_tip3_man_edit2);
		EditText nIDcard = (EditText) findViewById(R.id.marry_tip3_man_edit4);
		String name = nname.getText().toString();
		String mb = nmb.getText().toString();
		String IDcard = nIDcard.getText().toString();
		// All three fields must be non-empty before the mobile number and ID number checks run.
		if (name == null || mb == null || IDcard == null || name.equalsIgnoreCase("") || mb.equalsIgnoreCase("") || IDcard.equalsIgnoreCase("")) {
			Toast.makeText(this, getResources().getString(R.string.marry_replace_tip3_msg3), Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNO(mb)) {
			Toast.makeText(this, getResources().getString(R.string.marry_replace_tip3_msg4), Toast.LENGTH_SHORT).show();
		} else if (mCurrentType == 0 && !IdcardUtils.validateCard(IDcard, mSex)) {
			Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard), Toast.LENGTH_SHORT).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("deptid", getIntent().getStringExtra("wdbh"));
				json.put("yytype", getIntent().getStringExtra("yytype"));
				json.put("yydate", getIntent().getStringExtra("date"));
				json.put("yysd", getIntent().getStringExtra("time"));
				// For mSex 0 the n* keys get the entered values and the w* keys are empty strings;
				// for mSex 1 it is the other way round. The household value comes from the nhjName
				// or whjName extra.
				json.put("nname", mSex == 0 ? name : "");
				json.put("nmb", mSex == 0 ? mb : "");
				json.put("nIDcardtype", mSex == 0 ? mCurrentType : "");
				json.put("nIDcard", mSex == 0 ? IDcard : "");
				json.put("nhj", mSex == 0 ? getIntent().getStringExtra("nhjName") : "");

				json.put("wname", mSex == 1 ? name : "");
				json.put("wmb", mSex == 1 ? mb : "");
				json.put("wIDcardtype", mSex == 1 ? mCurrentType : "");
				json.put("wIDcard", mSex == 1 ? IDcard : "");
				json.put("whj", mSex == 1 ? getIntent().getStringExtra("whjName") : "");
			} catch (Exception e) {
				return;
			}
			// The dialog stays up until taskFinished receives the MarryType_InputYyxx result.
			showDialogCustom();
			DataLoader.getInstance().inputYyxx(MarryReplaceMsgActivity.this, json.toString());
		}
	}

	@Override
	public void taskFinished(TaskType task, Object o) {
		super.taskFinished(task, o);
		if (task == TaskType.MarryType_InputYyxx) {
			// The dialog is removed for every result of this task, including null, which shows
			// nothing else.
			removeDialogCustom();
			if (o != null) {
				if (o instanceof Error) {
					Toast.makeText(this, ((Error) o).getMessage(), Toast.LENGTH_SHORT).show();
				} else if (o instanceof String) {
					String status = (String) o;
					// Any string other than 0, 2 or 3 counts as success and is forwarded as Slh;
					// for example, a status of 5 opens the result screen, while 0 shows the first
					// alert below.
					if (status != null && !status.equalsIgnoreCase("0") && !status.equalsIgnoreCase("2") && !status.equalsIgnoreCase("3")) {
						Intent intent = new Intent(MarryReplaceMsgActivity.this, MarryResultActivity.class);
						intent.putExtra("Slh", (String) o);
						intent.putExtra("yydate", getIntent().getStringExtra("date"));
						intent.putExtra("wdbh", getIntent().getStringExtra("wdbh"));
						intent.putExtra("wdmc", getIntent().getStringExtra("wdmc"));
						intent.putExtra("wddz", getIntent().getStringExtra("wddz"));
						intent.putExtra("yytype", getIntent().getStringExtra("yytype"));
						intent.putExtra("title", getIntent().getStringExtra("title"));
						intent.putExtra("wddh", getIntent().getStringExtra("wddh"));
						intent.putExtra("title", getIntent().getStringExtra("title"));
						startActivity(intent);
					} else if (status != null && status.equalsIgnoreCase("0")) {
						// Each of these alerts has a single button with no handler, so tapping it
						// only closes the dialog and the user stays on this form.
						new AlertDialog.Builder(MarryReplaceMsgActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(getResources().getString(R.string.gps_title))
								.setMessage(getResources().getString(R.string.marry_input_msg1)).setPositiveButton(getResources().getString(R.string.yes), null).show();
					} else if (status != null && status.equalsIgnoreCase("2")) {
						new AlertDialog.Builder(MarryReplaceMsgActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(getResources().getString(R.string.gps_title))
								.setMessage(getResources().getString(R.string.marry_input_msg2)).setPositiveButton(getResources().getString(R.string.yes), null).show();
					} else if (status != null && status.equalsIgnoreCase("3")) {
						new AlertDialog.Builder(MarryReplaceMsgActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(getResources().getString(R.string.gps_title))
								.setMessage(getResources().getString(R.string.marry_input_msg3)).setPositiveButton(getResources().getString(R.string.yes), null).show();
					}

				}
			}
		}
	}

	public void onDestroy() {
		// The removeActivity call below pairs with addActivity in onCreate, so the application
		// stops holding this activity once it is destroyed.
		super.onDestroy();
		((NZHGDApplication) getApplication()).removeActivity(this);
	}
}
