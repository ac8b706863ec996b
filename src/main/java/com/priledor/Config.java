/*
 * Holds app-wide constants and shared static maps, and runs the version check against a server
 * config object. getVersionCompare compares the installed version name with the config's
 * minversion and currversion. It stores an outcome code in versionCompares: 1 for a forced update,
 * 2 for an optional update, 3 for up to date. It then passes that code to showVersionDialog.
 * showVersionDialog shows the matching dialog or, when currentActivity is 0, moves on to
 * MainActivity.
 */
package com.priledor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.MainActivity;
import com.lorrazo.NZHGD.NZHGDApplication;

import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class Config {

    public static int screenWidth;
    public static final String startupPicName = "startup.jpg";
    public static final String weatherPicName = "weather.jpg";
    public static final String weatherBgPicName = "weatherbg.jpg";
    public static boolean isFavoriteUpdate = false;
    // 数据分类Map集合
    public static HashMap<String, String> dataTypeMap = new HashMap<String, String>();
    // 城市Code编号Map集合
    public static HashMap<String, String> cityCodeMap = new HashMap<String, String>();

    /**
     * Outcome of the latest getVersionCompare: 1 below minversion, 2 below currversion, 3 equal to
     * or newer than currversion. It stays 0 until the first check. It is static and
     * package-visible, so every caller shares the same value.
     */
    static int versionCompares = 0;

    /**
     * These codes are all distinct values from 10001 to 10024, with gaps. A new code must avoid
     * every value already listed here.
     */
    public static final int VOICE_SEARCH_REQUESTCODE = 10001;
    public static final int DB_CODE_REQUESTCODE = 10002;
    public static final int CITY_LIST_REQUESTCODE = 10003;
    public static final int MORE_NOTIFI_REQUESTCODE = 10004;
    public static final int GPS_REQUESTCODE = 10005;
    public static final int BTN_SEARCH_REQUESTCODE = 10006;
    public static final int BTN_ARROW_REQUESTCODE = 10007;
    public static final int BTN_LOGIN_REQUESTCODE = 10008;
    public static final int BTN_GOTO_LOGIN_OR_INFO = 10009;
    public static final int BTN_BANNER_IMAGE_ID = 10010;
    public static final int NOTIFY_INFO_READ_REQUESTCODE = 10011;
    public static final int CITY_FEEDBACK_REQUESTCODE = 10012;
    public static final int BTN_LOGIN_RESULTCODE = 10013;
    public static final int CAMERA_REQUEST_CODE = 10014;
    public static final int IMAGE_REQUEST_CODE = 10015;
    public static final int RESULT_REQUEST_CODE = 10016;
    public static final int Traffic_LOGIN_REQUESTCODE = 10023;
    public static final int Person_LOGIN_REQUESTCODE = 10022;
    public static final int REGISTER_REQUESTCODE = 10024;

    public static void getVersionCompare(final Context context, final JSONObject configObject,
                                         final int currentActivity, final boolean isStartImg) {

        // Delegates to the layout Config's compareVersion. Only the sign of its result (negative,
        // zero or positive) is used below.
        Comparator<String> cmp = new Comparator<String>() {
            public int compare(String a, String b) {
                return com.lorrazo.NZHGD.layout.Config.compareVersion(a, b);
            }
        };

        // The minversion check comes first, so an installed version below it forces the update
        // dialog no matter what currversion says. optString always returns a string, so no null
        // reaches the comparator.
        if (cmp.compare(Utils.getVersionName(context), configObject.optString("minversion")) < 0) {
            versionCompares = 1;
            showVersionDialog(context, versionCompares, configObject, currentActivity, isStartImg);
        } else {
            // Installed below currversion gives code 2, while equal or greater both give 3, so a
            // local build newer than the server's counts as current. For example, if
            // compareVersion orders 2.1 below 2.3, installed 2.1 with currversion 2.3 gives 2.
            if (cmp.compare(Utils.getVersionName(context), configObject.optString("currversion")) != 0) {
                if (cmp.compare(Utils.getVersionName(context), configObject.optString("currversion")) > 0) {
                    versionCompares = 3;
                } else {
                    versionCompares = 2;
                }
            } else {
                versionCompares = 3;
            }
            showVersionDialog(context, versionCompares, configObject, currentActivity, isStartImg);
        }
    }

    public static void showVersionDialog(final Context context, final int versionCompare, final JSONObject configObject,
                                         final int currentActivity, final boolean isStartImg) {

        // Each code maps to one UI path. Any other value, including the initial 0, does nothing.
        switch (versionCompare) {
            // Forced update: the dialog can't be cancelled and both buttons leave the activity, so
            // the user can't continue on this version.
            case 1:
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setCancelable(false)
                        .setTitle(context.getResources().getString(R.string.version_title_update))
                        .setMessage(context.getResources().getString(R.string.version_please_update))
                        .setPositiveButton(context.getResources().getString(R.string.version_update),
                                new DialogInterface.OnClickListener() {
                                    // Opens the upgrade URL with whatever app handles ACTION_VIEW,
                                    // then finishes this activity and calls the application's
                                    // exit. The context must be an Activity, or these casts throw
                                    // ClassCastException.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String upgradeStr = configObject.optString("url_upgrade");
                                        if (!Utils.isTextEmpty(upgradeStr)) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeStr));
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                            ((NZHGDApplication) ((Activity) context).getApplication()).exit();
                                        } else {
                                            // With an empty upgrade URL, only this activity
                                            // finishes; the application's exit is not called.
                                            Toast.makeText(context, context.getResources().getString(R.string.notify_valid), Toast.LENGTH_SHORT).show();
                                            ((Activity) context).finish();
                                        }
                                    }
                                })
                        .setNegativeButton(context.getResources().getString(R.string.version_exit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ((Activity) context).finish();
                                        // System.exit(0) ends the whole process right after
                                        // finishing, so other activities get no normal lifecycle
                                        // callbacks.
                                        System.exit(0);
                                    }
                                }).show();


                break;
            // Optional update: the message is the server-supplied description rather than a fixed
            // string, and the negative button keeps the app running.
            case 2:
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setCancelable(false)
                        .setTitle(context.getResources().getString(R.string.version_title_update))
                        .setMessage(configObject.optString("description"))
                        .setPositiveButton(context.getResources().getString(R.string.version_update),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String upgradeStr = configObject.optString("url_upgrade");
                                        if (!Utils.isTextEmpty(upgradeStr)) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeStr));
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                            ((NZHGDApplication) ((Activity) context).getApplication()).exit();
                                        } else {
                                            Toast.makeText(context, context.getResources().getString(R.string.notify_valid), Toast.LENGTH_SHORT).show();
                                            ((Activity) context).finish();
                                        }
                                    }
                                })
                        .setNegativeButton(context.getResources().getString(R.string.version_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // Declining moves on to MainActivity only from screen 0;
                                        // from any other screen the dialog just closes.
                                        if (currentActivity == 0) {
                                            Intent intent = new Intent(context, MainActivity.class);
                                            ((Activity) context).startActivity(intent);
                                            ((Activity) context).finish();
                                            ((Activity) context).overridePendingTransition(R.anim.push_right_in,
                                                    R.anim.push_left_out);
                                        }

                                    }
                                }).show();

                break;
            case 3:
                // Up to date: screen 0 goes straight to MainActivity with no dialog, while other
                // screens get a confirmation that the version is current.
                if (currentActivity == 0) {
                    Intent intent = new Intent(context, MainActivity.class);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                } else {
                    // The positive button has a null listener, so pressing it only dismisses the
                    // dialog.
                    new AlertDialog.Builder(context)
                            .setIcon(R.drawable.alert_dialog_icon)
                            .setCancelable(false)
                            .setTitle(context.getResources().getString(R.string.version_title))
                            .setMessage(context.getResources().getString(R.string.version_already_now))
                            .setPositiveButton(context.getResources().getString(R.string.yes),
                                    null).show();
                }

                break;
            default:
                break;
        }

    }

}
