/*
 * Decides whether the installed version must, may or need not be upgraded, and holds the app's
 * request codes and shared static state. getVersionCompare ranks the installed version name
 * against the minversion and currversion strings of a config JSONObject using compareVersion. It
 * stores the outcome (1, 2 or 3) in versionCompares and passes it to showVersionDialog. That
 * method shows a forced-update dialog, an optional-update dialog, or moves on to MainActivity or
 * confirms the version is current. The context must be an Activity, since the handlers cast it to
 * finish or start screens.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrazo.NZHGD.MainActivity;
import com.lorrazo.NZHGD.NotificationManager.DownloadFileService;
import com.util.Utils;

import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 配置文件 </br>
 * 
 */
public class Config {


	/** 语音搜索的请求码 */
	public static final int VOICE_SEARCH_REQUESTCODE = 10001;
	/** 获取DBCode传值的请求码 */
	public static final int DB_CODE_REQUESTCODE = 10002;

	/**
	 * Codes here run from 10001 to 10016 and then 10022 to 10024, each distinct; a new code should
	 * reuse none of them.
	 */
	public static final int CITY_LIST_REQUESTCODE = 10003;

	/** 新闻查看更多是做传值的请求码 */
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
	public static final int Person_LOGIN_REQUESTCODE = 10022;
	public static final int Traffic_LOGIN_REQUESTCODE = 10023;
	public static final int REGISTER_REQUESTCODE = 10024;
	public static HashMap<String, String> dataTypeMap = new HashMap<String, String>();

	/** 存放系统城市配置文件 */
	public static HashMap<String, String> cityCodeMap = new HashMap<String, String>();

	public static final String weatherPicName = "weather.jpg";
	public static final String startupPicName = "startup.jpg";
	public static final String weatherBgPicName = "weatherbg.jpg";
	public static int screenWidth;
	/**
	 * Package-private and overwritten on every getVersionCompare call, so it reflects only the
	 * latest check.
	 */
	static int versionCompares = 0;

	/** 城市是否需要更新 */
	public static boolean isFavoriteUpdate = false;

	/*
	 * 版本比较
	 * 
	 * @param Context context
	 * 
	 * @param JSONObject configObject
	 * 
	 * versionCompares: 1,below min;2,can cancel;3,already now
	 */
	public static void getVersionCompare(Context context, JSONObject configObject, final int currentActivity, boolean isStartImg) {
		// Version names are compared part by part, with the numeric parts compared as numbers.
		Comparator<String> cmp = new Comparator<String>() {
			public int compare(String a, String b) {
				return compareVersion(a, b);
			}
		};
		// optString gives an empty string when minversion is absent, and compareVersion ranks that
		// lowest: 2.1 against it is positive, so no forced update follows.
		if (cmp.compare(Utils.getVersionName(context), configObject.optString("minversion")) < 0) { // 当前版本小地更新时
			versionCompares = 1;
			showVersionDialog(context, versionCompares, configObject, currentActivity, isStartImg);
		} else {
			// Equal or newer than currversion both yield 3; only older yields 2, e.g. 1.9 against
			// 1.10 compares negative and the optional update is offered.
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

	/**
	 * Splits both names on dots and walks the longer list, treating missing parts as empty. Each
	 * part splits into a leading digit run, stripped of leading zeros, and a text suffix. Digit
	 * runs compare by length, then as text, so numbers of any size order correctly without
	 * parsing; suffixes then compare as text. Returns the first nonzero difference, not just -1 or
	 * 1, or 0 when all parts match.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "";
			String q = i < y.length ? y[i] : "";
			int ip = 0;
			while (ip < p.length() && p.charAt(ip) >= '0' && p.charAt(ip) <= '9') ip++;
			int iq = 0;
			while (iq < q.length() && q.charAt(iq) >= '0' && q.charAt(iq) <= '9') iq++;
			// Stripping turns 0 into an empty string, so 1.0 and 1 compare equal, and 010 equals
			// 10.
			String np = p.substring(0, ip).replaceFirst("^0+", "");
			String nq = q.substring(0, iq).replaceFirst("^0+", "");
			// A longer digit run is the larger number: 10 against 9 returns 2 - 1 = 1.
			if (np.length() != nq.length()) return np.length() - nq.length();
			int c = np.compareTo(nq);
			if (c != 0) return c;
			// Equal numbers fall to the suffix, so 1.2 sorts before 1.2b because an empty string
			// is smaller.
			c = p.substring(ip).compareTo(q.substring(iq));
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * Show Dialog
	 * 
	 * @param Context
	 *            context
	 * @param int versionCompare
	 * @param JSONObject
	 *            configObject
	 * @param int currentActivity
	 */
	public static void showVersionDialog(final Context context, int versionCompare, final JSONObject configObject, final int currentActivity, boolean isStartImg) {
		// Only 1, 2 and 3 are handled; any other value shows nothing and does not move on.
		switch (versionCompare) {
		case 1: // 当前版本小地更新时
			// Not cancelable, so the user must choose update or exit, and both choices close the
			// activity.
			new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon).setCancelable(false).setTitle(context.getResources().getString(R.string.version_title_update))
					.setMessage(context.getResources().getString(R.string.version_please_update)).setPositiveButton(context.getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With a url the download goes to DownloadFileService via the url
							// extra and the activity finishes; with none it still finishes and a
							// toast is shown.
							String upgradeStr = configObject.optString("url_upgrade");
							if (upgradeStr != null && upgradeStr.length() > 0) {
								Intent intent = new Intent(context, DownloadFileService.class);
								intent.putExtra("url", upgradeStr);
								context.startService(intent);
								((Activity) context).finish();
							} else {
								((Activity) context).finish();
								Toast.makeText(context, context.getResources().getString(R.string.notify_valid), Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(context.getResources().getString(R.string.version_exit), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
							// finish closes only the activity; this ends the whole process.
							System.exit(0);
						}
					}).show();
			break;
		case 2: // 当前版本比否小和大，可以更新
			new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon).setCancelable(false).setTitle(context.getResources().getString(R.string.version_title_update)).setMessage(configObject.optString("description"))
					.setPositiveButton(context.getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String upgradeStr = configObject.optString("url_upgrade");
							if (upgradeStr != null && upgradeStr.length() > 0) {
								Intent intent = new Intent(context, DownloadFileService.class);
								intent.putExtra("url", upgradeStr);
								context.startService(intent);
								((Activity) context).finish();
							} else {
								((Activity) context).finish();
								Toast.makeText(context, context.getResources().getString(R.string.notify_valid), Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(context.getResources().getString(R.string.version_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only when currentActivity is 0 does cancelling continue to
							// MainActivity; otherwise the dialog just closes.
							if (currentActivity == 0) {
								Intent intent = new Intent(context, MainActivity.class);
								((Activity) context).startActivity(intent);
								((Activity) context).finish();
								((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
					}).show();
			break;
		case 3: // 版本一致或更高时
			// With 0 the app goes straight to MainActivity without a dialog; any other value
			// reports the version is already current.
			if (currentActivity == 0) {
				Intent intent = new Intent(context, MainActivity.class);
				((Activity) context).startActivity(intent);
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon).setCancelable(false).setTitle(context.getResources().getString(R.string.version_title)).setMessage(context.getResources().getString(R.string.version_already_now))
						.setPositiveButton(context.getResources().getString(R.string.yes), null).show();
			}
			break;
		}
	}

}
