/*
 * Login screen. The user picks one of three account types, types an account and password, and
 * commit_btn sends them through DataLoader as a TaskOrMethod_UserLogin task, with this activity
 * receiving the reply in taskFinished. The chosen type lives in the shared static
 * Configs.userType: onCreate resets it to 2, the radio handlers change it, and it is read when
 * each request is built. The register and forget-password flows open WebViewActivity with request
 * code 10024. onActivityResult parses the credentials that page returns and logs in with them. A
 * successful login sets Configs.isLoginTemp, broadcasts BROADCAST_LOGIN_STATUS_CHANGED and closes
 * the screen.
 */
package com.lorrazo.NZHGD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    
    /**
     * Holds the three account-type buttons, indexed 0 to 2 to match radio_view1 to radio_view3 and
     * the position passed to seleteUser; it is filled in initView.
     */
    private View radioBtn[] = new View[3];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
        mTextViewBack.setTextColor(Color.WHITE);
        mTextViewTitle.setTextColor(Color.WHITE);
        mTextViewTitle.setText(getResources().getString(R.string.login_title));
        // Matches the first radio button, since position 0 maps to 2 in seleteUser. Because the
        // value is static and shared, every fresh screen restarts at this type even if an earlier
        // visit chose another.
        Configs.userType = 2;
        initView();
    }

    /**
     * Sets the password field's masked input type in code, focuses the username field, then opens
     * the keyboard on that field.
     */
    private void initView() {
        
        ((EditText) findViewById(R.id.edit_password)).setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        radioBtn[0] = findViewById(R.id.radio_btn1);
        radioBtn[1] = findViewById(R.id.radio_btn2);
        radioBtn[2] = findViewById(R.id.radio_btn3);
        
        ((EditText) findViewById(R.id.edit_username)).setFocusable(true);
        ((EditText) findViewById(R.id.edit_username)).requestFocus();
        // The keyboard request is posted 200 ms later on this thread's handler instead of being
        // made directly, so it runs only after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = 
                        (InputMethodManager) ((EditText) findViewById(R.id.edit_username)).getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(((EditText) findViewById(R.id.edit_username)), 0);
            }
        }, 200);
    }
    
    /**
     * Each of the three click handlers passes its fixed position (0, 1 or 2) to seleteUser.
     */
    public void radio_view1(View v) {
        seleteUser(0);
    }
    
    public void radio_view2(View v) {
        seleteUser(1);
    }
    
    public void radio_view3(View v) {
        seleteUser(2);
    }
    
    /**
     * Resets all three buttons to the unselected drawable, then highlights the chosen one and
     * stores its type. Positions map to Configs.userType as 0 to 2, 1 to 1, and anything else to
     * 3; for example, position 2 stores 3.
     */
    private void seleteUser(int position) {
        for (int i = 0; i < 3; i++) {
            radioBtn[i].setBackgroundResource(R.drawable.landing_choose_img);
        }
        if (radioBtn[position] != null)
            radioBtn[position].setBackgroundResource(R.drawable.landing_choose_imgh);
        if (position == 0) {
            Configs.userType = 2;
        } else if (position == 1) {
            Configs.userType = 1;
        } else {
            Configs.userType = 3;
        }
    }
    
    /**
     * The register and forget-password flows share request code 10024, so onActivityResult handles
     * them alike. Only the title and the loadType extra ("register" here, "forgrt" below) tell
     * them apart.
     */
    public void register(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.login_user_register));
        intent.putExtra("loadType", "register");
        startActivityForResult(intent, 10024);
    }
    
    public void forgetPassword(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.login_user_lost_pass));
        intent.putExtra("loadType", "forgrt");
        startActivityForResult(intent, 10024);
    }
    
    /**
     * Checks input before any request. An empty account shows the name prompt and stops; otherwise
     * an empty password shows the password prompt. Whitespace-only text counts as filled in. Only
     * when both fields are non-empty is the progress dialog shown and the login task started.
     */
    public void commit_btn(View v) {
        String account = ((EditText) findViewById(R.id.edit_username)).getText().toString();
        String userPass = ((EditText) findViewById(R.id.edit_password)).getText().toString();
        if (account == null || account.equalsIgnoreCase("")) {
            Toast.makeText(this, getResources().getString(R.string.login_insert_name), Toast.LENGTH_SHORT).show();
        } else if (userPass == null || userPass.equalsIgnoreCase("")) {
            Toast.makeText(this, getResources().getString(R.string.login_insert_pass), Toast.LENGTH_SHORT).show();
        } else {
            showDialogCustom();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // usertype is read from the shared Configs value at send time, so the server receives
            // the last radio choice, or 2 if none was made.
            params.put("usertype", Configs.userType);
            params.put("account", account);
            params.put("password", userPass);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
        }
    }
    
    /**
     * Closes with the same slide-down animation used by the back key and by a successful login.
     */
    @Override
    public void onBtnLeftClick(View v) {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Every reply first hides the progress dialog. A null result does nothing more, and an Error
     * result only shows its message, which leaves the screen open for another try.
     */
    @Override
    public void taskFinished(TaskType type, Object result) {
        removeDialogCustom();
        if (type == TaskType.TaskOrMethod_UserLogin) {
            if (result != null) {
                if (result instanceof Error) {
                    Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Configs.isLoginTemp = true;
                    // The same intent is used for the broadcast and, below, as the result data.
                    Intent intent = new Intent();
                    intent.setAction("BROADCAST_LOGIN_STATUS_CHANGED");
                    sendBroadcast(intent);
                    // RESULT_OK with that intent is set only when the screen was opened with tab
                    // "person" (in any letter case) or with isFromThirdWeb true; otherwise it
                    // finishes with the default cancelled result.
                    String tab = getIntent().getStringExtra("tab");
                    if((tab != null && tab.equalsIgnoreCase("person")) || getIntent().getBooleanExtra("isFromThirdWeb", false))
                        setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Acts only on RESULT_OK with non-null data whose extras contain a "result" string; any
        // other outcome leaves the fields untouched.
        case 10024:
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The web page returns the credentials as "user=...&...pwd=..."
                    String msg = bundle.getString("result");
                    if (msg != null && !msg.equalsIgnoreCase("") && msg.contains("user=")) {
                        // Example: "user=abc&pwd=123" gives "abc". The +5 skips the "user=" key,
                        // and the value ends at the first '&', or at the end when there is none.
                        String originalStr = msg.substring(msg.indexOf("user=") + 5, msg.contains("&") ? msg.indexOf("&") : msg.length());
                        ((EditText) findViewById(R.id.edit_username)).setText(originalStr);
                        // Auto-login happens only when the string also carries "pwd=". The
                        // password runs from just after the first "pwd=" to the end, so
                        // "user=abc&pwd=123" gives "123". Without "pwd=", only the username field
                        // is filled.
                        if (msg.contains("pwd=")) {
                            String pwdStr = msg.substring(msg.indexOf("pwd=") + 4, msg.length());
                            ((EditText) findViewById(R.id.edit_password)).setText(pwdStr);
                            // Sends the same request as commit_btn, but with the parsed values, so
                            // the reply goes through taskFinished in the same way.
                            showDialogCustom();
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("usertype", Configs.userType);
                            params.put("account", originalStr);
                            params.put("password", pwdStr);
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
                        }
                        
                    }
                }
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Id 0 builds a progress dialog with the logging-in text that neither the back key nor an
     * outside touch can dismiss; other ids fall through to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            ProgressDialog progressDialog = new ProgressDialog(this); 
            dialog = progressDialog;
            progressDialog.setMessage(getResources().getString(R.string.login_insert_doing));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * The back key finishes the screen with the slide-down animation and consumes the event by
     * returning true; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
