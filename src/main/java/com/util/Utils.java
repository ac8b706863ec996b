package com.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用静态方法
 */
public class Utils {

	public static boolean isInternetAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int dipToPixels(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按屏幕宽度缩放设计稿(720px宽)上的高度
	 */
	public static int realHeight(Context context, int height) {
		return context.getResources().getDisplayMetrics().widthPixels * height / 720;
	}

	/**
	 * 应用详情截图的宽度(dp)：与屏幕同比例，高度为height(dp)
	 */
	public static int realAppDeatailHeight(Context context, int height) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return height * Math.min(dm.widthPixels, dm.heightPixels) / Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isTextEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 联通号段 */
	public static boolean isUNICOM(String mobile) {
		return mobile != null && mobile.matches("^1(3[0-2]|45|5[56]|66|7[56]|8[56])\\d{8}$");
	}

	/** 车辆类型(A1大型/A2小型)转号牌种类 */
	public static String getplatetype(String kind) {
		return "A1".equalsIgnoreCase(kind) ? "01" : "02";
	}

	public static boolean isDayTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 6 && hour < 18;
	}

	public static String friendly_time(Context context, String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			long diff = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (diff < 1) {
				return "刚刚";
			} else if (diff < 60) {
				return diff + "分钟前";
			} else if (diff < 24 * 60) {
				return diff / 60 + "小时前";
			} else if (diff < 3 * 24 * 60) {
				return diff / (24 * 60) + "天前";
			}
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** 时间字符串(或毫秒/秒数)格式化为 yyyy-MM-dd HH:mm */
	public static String strToDate(String str) {
		try {
			Date date = str.matches("\\d{10,13}") ? new Date(Long.parseLong(str) * (str.length() == 10 ? 1000 : 1))
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} catch (Exception e) {
			return str;
		}
	}

	/** 羊城通余额时间 yyyyMMddHHmmss 转 yyyy-MM-dd HH:mm:ss */
	public static String getYctTimeformat(String time) throws Exception {
		Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time.trim());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** 距离(米)转文字 */
	public static String getSpeedDistance(Context context, long distance) {
		if (distance < 1000) {
			return distance + "米";
		}
		return String.format("%.1f公里", distance / 1000.0);
	}

	/** 两点距离，单位为千米的10^7分之一 */
	public static String DistanceOfTwoPoints2(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2, b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return String.valueOf(Math.round(s * 6378.137 * 10000000));
	}

	public static int stringToInt(String str) {
		return Integer.parseInt(str);
	}

	public static String getIMEI(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (isTextEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static Bitmap getBitMapByBase64(String str) {
		byte[] bytes = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** 分享落地页地址 */
	public static String getShareContentUrl(Context context, String id, String type) {
		return "http://share.example/nzhgd2/mobile/gzt/index.do?uncheckshare=true&type=" + type + "&id=" + id;
	}

	public static void removeSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
