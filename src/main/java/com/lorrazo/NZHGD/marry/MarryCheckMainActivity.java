/*
 * Lets the user choose a query type from the marry_type list and, for some types, an option from
 * the info_gender list, type one or two ID strings, and load a record through DataLoader.getYyxx.
 * The record comes back asynchronously in taskFinished as a JSONObject, is kept in mObj and shown
 * on screen; from there it can be opened in MarryCheckDetailsActivity or passed to
 * DataLoader.quitYy. mCurrentType picks the mode throughout: values above 2 use one ID field plus
 * the option selector, lower values use two ID fields. Each request opens a progress dialog that
 * taskFinished closes, and both result buttons stay inert until mObj has been loaded.
 */
package com.lorrazo.NZHGD.marry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONObject;

public class MarryCheckMainActivity extends BaseActivity {
    
    /**
     * mMarryBoxView picks the query type from mTypeArr; mMarryBoxView1 picks from mSexArr and is
     * shown only in single-ID mode.
     */
    private MarryBoxView mMarryBoxView, mMarryBoxView1;
    /**
     * mCurrentType is 1-based (popup index + 1), so the default 1 matches the first type shown at
     * start. mCurrentSex is a 0-based index into mSexArr. mResultSex is a snapshot of mCurrentSex
     * taken when a record arrives, so later changes in the selector do not alter what the details
     * screen receives.
     */
    private int mCurrentType = 1, mCurrentSex = 0, mResultSex = 0;
    /**
     * Last record loaded by a successful getYyxx reply; null until then, which is what the check
     * and cancel handlers test before acting.
     */
    private JSONObject mObj;
    private String[] mTypeArr, mSexArr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        XPStatLog.getInstance().initStatStartTime();
        
        // Both arrays must be loaded before initmMarryBox runs, because it reads element 0 of each
        // as the initial text.
        mTypeArr = this.getResources().getStringArray(R.array.marry_type);
        mSexArr = this.getResources().getStringArray(R.array.info_gender);
        // setContentView has to come before any findViewById below, or the lookups would return
        // null.
        setContentView(R.layout.marry_check_tip1);
        // mainLayout and mTextViewTitle are inherited from BaseActivity; the title text is given
        // the same light grey as the background.
        mainLayout.setBackgroundColor(Color.argb(255, 247, 247, 247));
        mTextViewTitle.setTextColor(Color.argb(255, 247, 247, 247));
        initmMarryBox();
        
        findViewById(R.id.marrycheck_tip1_checkview).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Ignore taps until a record has been loaded, since the extras below are
                        // built from mObj.
                        if (mObj == null) {
                            return;
                        }
                        Intent intent = new Intent(MarryCheckMainActivity.this,
                                MarryCheckDetailsActivity.class);
                        // The "type" extra is "0" for single-ID types (mCurrentType above 2) and
                        // "1" otherwise, read from the selector's current value at tap time.
                        intent.putExtra("type",
                                mCurrentType > 2 ? "0" : "1");
                        intent.putExtra("data", mObj.toString());
                        intent.putExtra("title", getResources().getString(
                                R.string.marry_activity_title5));
                        // Sends the option captured when the record arrived, not the one currently
                        // selected.
                        intent.putExtra("sex", mResultSex);
                        startActivity(intent);
                    }
                });
        findViewById(R.id.marrycheck_tip1_cancview).setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first; only the positive button sends a request,
                        // and the negative button just closes the dialog.
                        new AlertDialog.Builder(MarryCheckMainActivity.this)
                                .setIcon(R.drawable.alert_dialog_icon)
                                .setTitle(
                                        getResources()
                                                .getString(R.string.gps_title))
                                .setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.marrycheck_tip1_iscancel))
                                .setPositiveButton(
                                        getResources()
                                                .getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Without a loaded record there are no Slh and ID
                                                // values to send, so a confirmed dialog then does
                                                // nothing. With one, the three fields go to quitYy,
                                                // and the reply arrives in taskFinished as
                                                // MarryType_QuitYy, which also closes the progress
                                                // dialog opened here.
                                                if (mObj != null) {
                                                    showDialogCustom();
                                                    DataLoader
                                                            .getInstance()
                                                            .quitYy(
                                                                    MarryCheckMainActivity.this,
                                                                    mObj.optString("Slh"),
                                                                    mObj.optString("NIDcard"),
                                                                    mObj.optString("WIDcard"));
                                                }
                                                
                                            }
                                        })
                                .setNegativeButton(
                                        getResources()
                                                .getString(R.string.cancels),
                                        null).show();
                    }
                });
        
    }
    
    /**
     * Sets up both selectors. Each tap creates a fresh MarryListPopup whose callback reports the
     * chosen index into the array it was given.
     */
    private void initmMarryBox() {
        mMarryBoxView = (MarryBoxView) findViewById(R.id.marry_box);
        mMarryBoxView.changeRightViewSize(Utils.dipToPixels(this, 30));
        mMarryBoxView.changeTextSize(12);
        mMarryBoxView.setText(mTypeArr[0]);
        mMarryBoxView.setOnListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The popup's int arguments are passed as they stand (30 and 12 for the type list,
                // 25 and 12 for the option list), matching the sizes set on the boxes.
                MarryListPopup popup = new MarryListPopup();
                popup.showPoupView(MarryCheckMainActivity.this, v, mTypeArr,
                        30, 12);
                popup.setMarryListener(new MarryListPopup.MarryPopListener() {
                    
                    @Override
                    public void click(int index) {
                        mMarryBoxView.setText(mTypeArr[index]);
                        // Example: choosing index 2 gives type 3, which switches the form to
                        // single-ID mode; index 0 or 1 gives type 1 or 2 and the two-ID form.
                        mCurrentType = index + 1;
                        // Single-ID mode shows the option selector and the single1 group and hides
                        // single2; the else branch does the reverse. The choice only changes which
                        // views are visible and does not clear already typed text.
                        if (mCurrentType > 2) {
                            mMarryBoxView1.setVisibility(View.VISIBLE);
                            findViewById(R.id.marrycheck_tip1_single1)
                                    .setVisibility(View.VISIBLE);
                            findViewById(R.id.marrycheck_tip1_single2)
                                    .setVisibility(View.GONE);
                        } else {
                            mMarryBoxView1.setVisibility(View.GONE);
                            findViewById(R.id.marrycheck_tip1_single1)
                                    .setVisibility(View.GONE);
                            findViewById(R.id.marrycheck_tip1_single2)
                                    .setVisibility(View.VISIBLE);
                        }
                        
                    }
                });
                
            }
        });
        
        // Second selector, for mSexArr; the type callback above toggles its visibility.
        mMarryBoxView1 = (MarryBoxView) findViewById(R.id.marry_box1);
        mMarryBoxView1.changeRightViewSize(Utils.dipToPixels(this, 30));
        mMarryBoxView1.changeTextSize(12);
        mMarryBoxView1.setText(mSexArr[0]);
        mMarryBoxView1.setOnListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                MarryListPopup popup = new MarryListPopup();
                popup.showPoupView(MarryCheckMainActivity.this, v, mSexArr, 25,
                        12);
                popup.setMarryListener(new MarryListPopup.MarryPopListener() {
                    
                    @Override
                    public void click(int index) {
                        mMarryBoxView1.setText(mSexArr[index]);
                        // Only the index is stored; it decides later whether the single ID goes
                        // into getYyxx's third or fourth argument.
                        mCurrentSex = index;
                        
                    }
                });
                
            }
        });
    }
    
    /**
     * Public handler taking a View that validates the fields for the current mode and, if they
     * pass, starts getYyxx. Failed checks only show a toast. Text from all three fields is read,
     * but each mode uses only its own fields.
     */
    public void onCommitClick(View v) {
        String sId = ((EditText) findViewById(R.id.marrycheck_tip1_edit))
                .getText().toString();
        
        String nId = ((EditText) findViewById(R.id.marrycheck_tip1_edit1))
                .getText().toString();
        String wId = ((EditText) findViewById(R.id.marrycheck_tip1_edit2))
                .getText().toString();
        
        if (mCurrentType > 2) {
            if (sId != null && !sId.equalsIgnoreCase("")) {
                // The keyboard is hidden using the window token of the field being submitted
                // before the progress dialog appears.
                InputMethodManager InputManager = (InputMethodManager) ((EditText) findViewById(R.id.marrycheck_tip1_edit))
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                InputManager
                        .hideSoftInputFromWindow(
                                ((EditText) findViewById(R.id.marrycheck_tip1_edit))
                                        .getWindowToken(), 0);
                // In single-ID mode the same sId fills one slot of getYyxx and the other slot is
                // empty: option index 0 puts it in the third argument, any other index in the
                // fourth. The type is sent as its decimal string, for example "3".
                if (mCurrentSex == 0) {
                    showDialogCustom();
                    DataLoader.getInstance().getYyxx(this,
                            mCurrentType + "", sId, "");
                } else {
                    showDialogCustom();
                    DataLoader.getInstance().getYyxx(this,
                            mCurrentType + "", "", sId);
                }
            } else {
                Toast.makeText(
                        this,
                        this.getResources().getString(
                                R.string.marry_tip3_idcard_all),
                        Toast.LENGTH_SHORT).show();
            }
            
        } else {
            // Two-ID mode needs both fields non-empty and different. The equality check ignores
            // case, so "ab12" and "AB12" are rejected as the same.
            if (nId != null && !nId.equalsIgnoreCase("") && wId != null
                    && !wId.equalsIgnoreCase("")) {
                if (nId.equalsIgnoreCase(wId)) {
                    Toast.makeText(
                            this,
                            this.getResources().getString(
                                    R.string.marry_tip3_idcard_same),
                            Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager InputManager = (InputMethodManager) ((EditText) findViewById(R.id.marrycheck_tip1_edit2))
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    InputManager
                            .hideSoftInputFromWindow(
                                    ((EditText) findViewById(R.id.marrycheck_tip1_edit2))
                                            .getWindowToken(), 0);
                    showDialogCustom();
                    DataLoader.getInstance().getYyxx(this,
                            mCurrentType + "", nId, wId);
                }
            } else {
                // Picks the toast for the missing field: all2 when only the second field is empty,
                // all1 whenever the first one is empty (including when both are).
                if (nId != null && nId.length() != 0) {
                    if (wId == null || wId.length() == 0) {
                        Toast.makeText(
                                this,
                                this.getResources().getString(
                                        R.string.marry_tip3_idcard_all2),
                                Toast.LENGTH_SHORT).show();
                        
                    }
                } else {
                    Toast.makeText(
                            this,
                            this.getResources().getString(
                                    R.string.marry_tip3_idcard_all1),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        
    }
    
    /**
     * Handles replies to both requests. The base class is called first and the progress dialog is
     * removed before the null check, so a null reply still closes it.
     */
    @Override
    public void taskFinished(TaskType taskType, Object data) {
        
        super.taskFinished(taskType, data);
        removeDialogCustom();
        if (data == null) {
            return;
        }
        
        switch (taskType) {
            case MarryType_GetYyxx: {
                
                // A failed lookup hides the result panel. A null or empty message, or one equal to
                // the marrycheck_tip1_null text, is shown as a dialog with that text; any other
                // message is shown as a toast.
                if (data instanceof Error) {
                    findViewById(R.id.marrycheck_tip1_layout2).setVisibility(
                            View.GONE);
                    String msg = ((Error) data).getMessage();
                    if (msg == null
                            || msg.equalsIgnoreCase(getResources().getString(
                                    R.string.marrycheck_tip1_null))
                            || msg.equalsIgnoreCase("")) {
                        new AlertDialog.Builder(this)
                                .setIcon(R.drawable.alert_dialog_icon)
                                .setTitle(
                                        getResources().getString(
                                                R.string.gps_title))
                                .setMessage(
                                        getResources().getString(
                                                R.string.marrycheck_tip1_null))
                                .setPositiveButton(
                                        getResources().getString(R.string.yes),
                                        null).show();
                    } else {
                        Toast.makeText(this, ((Error) data).getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    
                } else if (data instanceof JSONObject) {
                    // The record stays in mObj until the next successful lookup; an error reply
                    // only hides the panel and does not reset it.
                    mObj = (JSONObject) data;
                    if (mObj != null) {
                        findViewById(R.id.marrycheck_tip1_layout2)
                                .setVisibility(View.VISIBLE);
                        String yyDate = mObj.optString("Yydate");
                        // Keeps at most the first 10 characters of Yydate, so a 19-character value
                        // is cut to characters 0 to 9, then joined to Yytime with one space. A
                        // missing or empty value becomes "", leaving just " " plus Yytime.
                        if (yyDate != null && yyDate.length() > 0) {
                            if (yyDate.length() > 10) {
                                yyDate = yyDate.substring(0, 10);
                            }
                        } else {
                            yyDate = "";
                        }
                        ((TextView) findViewById(R.id.marrycheck_tip1_edit4))
                                .setText(mObj.optString("Slh"));
                        ((TextView) findViewById(R.id.marrycheck_tip1_edit5))
                                .setText(yyDate + " "
                                        + mObj.optString("Yytime"));
                        ((TextView) findViewById(R.id.marrycheck_tip1_edit6))
                                .setText(mObj.optString("Blsxmc"));
                        // Single-ID results show one labelled row, chosen by mCurrentSex (row 7
                        // for index 0, row 8 otherwise) and labelled hint12. Both name fields are
                        // still filled. Two-ID results show both rows with their own labels.
                        if (mCurrentType > 2) {
                            if (mCurrentSex == 0) {
                                findViewById(R.id.marrycheck_tip1_8)
                                        .setVisibility(View.GONE);
                                findViewById(R.id.marrycheck_tip1_7)
                                        .setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.marrycheck_tip1_hint7))
                                        .setText(getResources().getString(
                                                R.string.marrycheck_tip1_hint12));
                            } else {
                                findViewById(R.id.marrycheck_tip1_7)
                                        .setVisibility(View.GONE);
                                findViewById(R.id.marrycheck_tip1_8)
                                        .setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.marrycheck_tip1_hint8))
                                        .setText(getResources().getString(
                                                R.string.marrycheck_tip1_hint12));
                            }
                            ((TextView) findViewById(R.id.marrycheck_tip1_edit7))
                                    .setText(mObj.optString("Nname"));
                            ((TextView) findViewById(R.id.marrycheck_tip1_edit8))
                                    .setText(mObj.optString("Wname"));
                        } else {
                            findViewById(R.id.marrycheck_tip1_7).setVisibility(
                                    View.VISIBLE);
                            findViewById(R.id.marrycheck_tip1_8).setVisibility(
                                    View.VISIBLE);
                            ((TextView) findViewById(R.id.marrycheck_tip1_hint8))
                                    .setText(getResources().getString(
                                            R.string.marrycheck_tip1_hint9));
                            ((TextView) findViewById(R.id.marrycheck_tip1_hint7))
                                    .setText(getResources().getString(
                                            R.string.marrycheck_tip1_hint8));
                            ((TextView) findViewById(R.id.marrycheck_tip1_edit7))
                                    .setText(mObj.optString("Nname"));
                            ((TextView) findViewById(R.id.marrycheck_tip1_edit8))
                                    .setText(mObj.optString("Wname"));
                        }
                        
                        // Taken only on a successful record, so mResultSex always matches the
                        // option used for the record in mObj.
                        mResultSex = mCurrentSex;
                    }
                }
                
                break;
            }
            
            // Errors are shown as a toast. A non-empty string code picks the dialog text: "1" also
            // hides the result panel; "0", "2" and "3" only change the text. Any other code leaves
            // msg empty, so the dialog shows with no message. An empty string shows nothing.
            case MarryType_QuitYy: {
                
                if (data instanceof Error) {
                    Toast.makeText(this, ((Error) data).getMessage(),
                            Toast.LENGTH_SHORT).show();
                    
                } else if (data instanceof String) {
                    String result = (String) data;
                    if (result != null && !result.equalsIgnoreCase("")) {
                        String msg = "";
                        if (result.equalsIgnoreCase("1")) {
                            msg = getResources().getString(
                                    R.string.marrycheck_tip1_0);
                            findViewById(R.id.marrycheck_tip1_layout2)
                                    .setVisibility(View.GONE);
                        } else if (result.equalsIgnoreCase("0")) {
                            msg = getResources().getString(
                                    R.string.marrycheck_tip1_1);
                        } else if (result.equalsIgnoreCase("2")) {
                            msg = getResources().getString(
                                    R.string.marrycheck_tip1_null);
                        } else if (result.equalsIgnoreCase("3")) {
                            msg = getResources().getString(
                                    R.string.marrycheck_tip1_3);
                        }
                        new AlertDialog.Builder(this)
                                .setIcon(R.drawable.alert_dialog_icon)
                                .setTitle(
                                        getResources().getString(
                                                R.string.gps_title))
                                .setMessage(msg)
                                .setPositiveButton(
                                        getResources().getString(R.string.yes),
                                        null).show();
                    }
                }
            }
                break;
            
            
        }
        
    }
    
    /**
     * Pairs with initStatStartTime in onCreate and reports the elapsed time through XPStatLog
     * under the key marry_type_5.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        XPStatLog.getInstance().statEventTime(this, "marry_type_5");
    }
    
}
