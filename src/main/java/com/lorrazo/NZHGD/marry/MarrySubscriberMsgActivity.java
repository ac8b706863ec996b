/*
 * Collects both applicants' names, phones, ID card types and ID numbers for a booking whose date,
 * time and place arrive as intent extras, then submits them. onCreate fills the summary line, and
 * initmMarryBox sets up the two card-type selectors; their chosen indexes and lock flags live in
 * fields that onCommitClick also reads. onCommitClick checks the input, builds a JSON payload from
 * the fields and further extras, shows a progress dialog and calls DataLoader.inputYyxx. The reply
 * comes back through taskFinished, which either shows an alert or opens MarryResultActivity with
 * the returned string.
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

/**
 * 结婚预约三填写姓名页面
 *
 */
public class MarrySubscriberMsgActivity extends BaseActivity {
    /**
     * Card type labels from R.array.card_type. Both selectors start on index 0, and the chosen
     * index, not the label, is what gets submitted.
     */
    private String[] mCardType;
    private  MarryBoxView mMarryBoxViewMan;
    private  MarryBoxView mMarryBoxViewWoman;
    /**
     * Selected index into mCardType for each applicant. Index 0 means the ID number must pass
     * IdcardUtils.validateCard in onCommitClick; any other index skips that check.
     */
    private int mManCardType = 0;
    private int mWomanCardType = 0;
    /**
     * Lock flags set in initmMarryBox from the nhj and whj extras. While a flag is true the
     * matching selector refuses changes, so that applicant's card type stays at index 0 and the ID
     * is always validated.
     */
    private boolean isManHjGz = false;
    private boolean isWoManHjGz = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NZHGDApplication) getApplication()).addActivity(this);
        // Loaded before initmMarryBox runs, because both boxes read mCardType[0] for their initial
        // text.
        mCardType = getResources().getStringArray(R.array.card_type);
        setContentView(R.layout.marry_tip3_activity);

        mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
        mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));

        ((TextView) findViewById(R.id.marry_tip3_msg)).setText(String.format(
                getResources().getString(R.string.marry_tip3_light5), getIntent().getStringExtra("date"),
                getIntent().getStringExtra("time"), getIntent().getStringExtra("place")));
        initmMarryBox();
    }

    /**
     * Sets the lock flags first so the click listeners created below see them. It then configures
     * the man's and woman's boxes the same way, except for which fields each one writes.
     */
    private void initmMarryBox(){
        // An applicant is locked when the extra starts with the prefix 4401. For example, nhj
        // 440106 locks the man's selector, while nhj 440300 leaves it open.
        if(getIntent().getStringExtra("nhj").startsWith("4401"))
        {
            isManHjGz = true;
        }
        if(getIntent().getStringExtra("whj").startsWith("4401"))
        {
            isWoManHjGz =true;
        }
        mMarryBoxViewMan = (MarryBoxView) findViewById(R.id.marry_box_man);
        // The right-hand view is widened to 30dp and the text size set to 13 before the default
        // label is shown.
        mMarryBoxViewMan.changeRightViewSize(Utils.dipToPixels(this, 30));
        mMarryBoxViewMan.changeTextSize(13);
        mMarryBoxViewMan.setText(mCardType[0]);
        mMarryBoxViewMan.setOnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A fresh popup listing every card type is built on each tap, and its listener is
                // attached after it is shown.
                MarryListPopup popup = new MarryListPopup();
                popup.showPoupView(MarrySubscriberMsgActivity.this, v, mCardType, 28, 13);
                popup.setMarryListener(new MarryListPopup.MarryPopListener(){
                    @Override
                    public void click(int position) {
                        // For a locked applicant the tap is rejected with a toast, and
                        // mManCardType keeps its previous value of 0.
                        if(isManHjGz)
                        {
                            Toast.makeText(MarrySubscriberMsgActivity.this, getResources().getString
                                    (R.string.marry_tip3_idcard_gz), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Index and label are updated together so the submitted type always
                            // matches what the box shows.
                            mManCardType = position;
                            mMarryBoxViewMan.setText(mCardType[position]);
                        }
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
                popup.showPoupView(MarrySubscriberMsgActivity.this, v, mCardType, 28, 13);
                popup.setMarryListener(new MarryListPopup.MarryPopListener(){
                    @Override
                    public void click(int position) {
                        // Same rule as the man's box, driven by isWoManHjGz and writing
                        // mWomanCardType.
                        if(isWoManHjGz)
                        {
                            Toast.makeText(MarrySubscriberMsgActivity.this, getResources().getString
                                    (R.string.marry_tip3_idcard_gz), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            mWomanCardType = position;
                            mMarryBoxViewWoman.setText(mCardType[position]);
                        }
                    }
                });
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: all six fields
     * filled, each phone accepted by Utils.isMobileNO, the two ID numbers different, then each ID
     * checked according to its card type. Only after every check passes does it build the payload,
     * show the progress dialog and start the request, whose result reaches taskFinished.
     */
    public void onCommitClick(View view) {
        String manName = ((EditText) findViewById(R.id.marry_tip3_man_edit1)).getText().toString();
        String manPhone = ((EditText) findViewById(R.id.marry_tip3_man_edit2)).getText().toString();
        String manIdCard = ((EditText) findViewById(R.id.marry_tip3_man_edit4)).getText().toString();
        String womanName = ((EditText) findViewById(R.id.marry_tip3_woman_edit1)).getText().toString();
        String womanPhone = ((EditText) findViewById(R.id.marry_tip3_woman_edit2)).getText().toString();
        String womanIdCard = ((EditText) findViewById(R.id.marry_tip3_woman_edit4)).getText().toString();

        // If any field is empty, the nested checks below walk the fields in the order man name,
        // man phone, man ID, woman name, woman phone, woman ID, and toast only for the first empty
        // one. For example, a filled name with an empty man phone shows marry_tip3_idcard_null1.
        if ((manName == null || manPhone == null || manIdCard == null || manName.equalsIgnoreCase("")
                || manPhone.equalsIgnoreCase("") || manIdCard.equalsIgnoreCase(""))
                || (womanName == null || womanPhone == null || womanIdCard == null || womanName.equalsIgnoreCase("")
                || womanPhone.equalsIgnoreCase("") || womanIdCard.equalsIgnoreCase(""))) {
            if (manName != null && manName.length() != 0) {
                if (manPhone != null && manPhone.length() != 0) {
                    if (manIdCard != null && manIdCard.length() != 0) {
                        if (womanName != null && womanName.length() != 0) {
                            if (womanPhone != null && womanPhone.length() != 0) {
                                // Reached only when the other five fields are filled, so here the
                                // woman's ID is the empty one.
                                if (womanIdCard == null || womanIdCard.length() == 0)
                                    Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null4),
                                            Toast.LENGTH_SHORT).show();

                            } else
                                Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null2),
                                        Toast.LENGTH_SHORT).show();

                        } else
                            Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null6),
                                    Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null3),
                                Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null1),
                            Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null5), Toast.LENGTH_SHORT)
                        .show();

        } else {
            // Reuses the empty-phone messages, so an invalid phone and a missing phone show the
            // same text.
            if (Utils.isMobileNO(manPhone) == false) {
                Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null1), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (Utils.isMobileNO(womanPhone) == false) {
                Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_null2), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Compared ignoring case, so numbers that differ only in a trailing x versus X count
            // as the same.
            if (manIdCard.equalsIgnoreCase(womanIdCard)) {
                Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard_same), Toast.LENGTH_SHORT)
                        .show();
                return;
            }


            // Validation runs only for card type index 0; for example, mManCardType 2 accepts any
            // non-empty ID. The second argument is 0 for the man and 1 for the woman.
            if((mManCardType != 0) || IdcardUtils.validateCard(manIdCard,0)) {


                if ((mWomanCardType != 0) || IdcardUtils.validateCard(womanIdCard,1)) {

                    // Card types are sent as their integer indexes. nhj and whj are filled from
                    // the nhjName and whjName extras, not from the extras tested in initmMarryBox.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("deptid", getIntent().getStringExtra("wdbh"));
                        obj.put("yytype", getIntent().getStringExtra("yytype"));
                        obj.put("yydate", getIntent().getStringExtra("date"));
                        obj.put("yysd", getIntent().getStringExtra("time"));
                        obj.put("nname", manName);
                        obj.put("nmb", manPhone);
                        obj.put("nIDcardtype", mManCardType);
                        obj.put("nIDcard", manIdCard);
                        obj.put("nhj", getIntent().getStringExtra("nhjName"));
                        obj.put("wname", womanName);
                        obj.put("wmb", womanPhone);
                        obj.put("wIDcardtype", mWomanCardType);
                        obj.put("wIDcard", womanIdCard);
                        obj.put("whj", getIntent().getStringExtra("whjName"));

                    } catch (Error | Exception er) {
                        return;
                    }
                    // The dialog goes up before the request so that taskFinished can remove it
                    // when MarryType_InputYyxx completes.
                    showDialogCustom();
                    DataLoader.getInstance().inputYyxx(this, obj.toString());
                } else {
                    Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.marry_tip3_idcard), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles only the booking submission and removes the dialog first. A String reply of 0, 2 or
     * 3 shows the matching marry_input_msg alert, and any other String is passed on to
     * MarryResultActivity. Null, Error and non-String replies only dismiss the dialog.
     */
    @Override
    public void taskFinished(TaskType task, Object taskObj) {
        super.taskFinished(task, taskObj);

        if (task == TaskType.MarryType_InputYyxx) {
            removeDialogCustom();
            if (taskObj != null && !(taskObj instanceof Error)) {
                if(taskObj instanceof String) {
                    String str = (String) taskObj;
                    if (str == null || str.equalsIgnoreCase("0") || str.equalsIgnoreCase("2")
                            || str.equalsIgnoreCase("3")) {
                        if (str != null && str.equalsIgnoreCase("0")) {
                            new AlertDialog.Builder(this)
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle(getResources().getString(R.string.gps_title))
                                    .setMessage(getResources().getString(R.string.marry_input_msg1))
                                    .setPositiveButton(getResources().getString(R.string.yes), null).show();
                        } else if (str != null && str.equalsIgnoreCase("2")) {
                            new AlertDialog.Builder(this)
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle(getResources().getString(R.string.gps_title))
                                    .setMessage(getResources().getString(R.string.marry_input_msg2))
                                    .setPositiveButton(getResources().getString(R.string.yes), null).show();
                        } else if (str != null && str.equalsIgnoreCase("3")) {
                            new AlertDialog.Builder(this)
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle(getResources().getString(R.string.gps_title))
                                    .setMessage(getResources().getString(R.string.marry_input_msg3))
                                    .setPositiveButton(getResources().getString(R.string.yes), null).show();
                        }
                    } else {


                        // The reply string goes out as Slh. The remaining extras are copied from
                        // this screen's intent, with date renamed to yydate.
                        Intent intent = new Intent(this, MarryResultActivity.class);
                        intent.putExtra("Slh", (String) taskObj);
                        intent.putExtra("yydate", getIntent().getStringExtra("date"));
                        intent.putExtra("wdbh", getIntent().getStringExtra("wdbh"));
                        intent.putExtra("wdmc", getIntent().getStringExtra("wdmc"));
                        intent.putExtra("wddz", getIntent().getStringExtra("wddz"));
                        intent.putExtra("yytype", getIntent().getStringExtra("yytype"));
                        intent.putExtra("title", getIntent().getStringExtra("title"));
                        intent.putExtra("wddh", getIntent().getStringExtra("wddh"));
                        intent.putExtra("title", getIntent().getStringExtra("title"));

                        startActivity(intent);
                    }

                }
            }


        }
    }

    @Override
    public void onDestroy() {
        // Undoes the addActivity registration made in onCreate.
        super.onDestroy();
        ((NZHGDApplication) getApplication()).removeActivity(this);
    }
}
