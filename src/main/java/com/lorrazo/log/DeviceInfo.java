/*
 * Holds device facts for the process: model, OS version, screen size as short side by long side,
 * network operator and digested device ids. loadDeviceInfo fills them, either through init or
 * lazily from getDeviceId using the context stored by setContext. The raw id comes from the first
 * usable source among telephony id, system serial property, Wi-Fi MAC and ANDROID_ID, tagged by
 * source. It is then hashed with Digester. isWifi reads live connectivity on each call instead of
 * a stored value.
 */
package com.lorrazo.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;


public class DeviceInfo {

    private static DeviceInfo instance = null;
    /**
     * Needed by isWifi and by the lazy load inside getDeviceId; setContext must run before either.
     */
    private Context context;

    private String model;
    private String osName = "Android";
    private String osVersion;
    private String networkOperator;
    private String rawDeviceId;
    /**
     * deviceId digests "xId" + raw id. appDeviceId also mixes in the package name, so it differs
     * from app to app on one device.
     */
    private String deviceId;
    private String appDeviceId;

    private int networkType;
    /**
     * Stored independent of orientation; both stay 0 until a load finds metrics.
     */
    private int screenShortSide;
    private int screenLongSide;


    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean init(Context dcontext) {
        return loadDeviceInfo(dcontext);
    }

    public String getModel() {
        return model;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    /**
     * Formats as "short x long", for example "1080x2400", or "0x0" before any load.
     */
    public String getScreenSize() {
        return new StringBuilder(String.valueOf(screenShortSide)).append("x").append(screenLongSide).toString();
    }

    /**
     * Scans every network reported by ConnectivityManager and returns true on the first one whose
     * type name is "WIFI" and which is connected.
     */
    public boolean isWifi() {
        boolean isWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return isWifi;
    }

    /**
     * Retries the full load on every call while the id is still null, since loadDeviceInfo sets it
     * only when some source yields a value.
     */
    public String getDeviceId() {
        if (deviceId == null) {
            loadDeviceInfo(context);
        }
        return deviceId;
    }

    private String resolveDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String szImeiID = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // A SecurityException, for example when the phone-state permission is not granted,
                // is swallowed so the next source is tried.
                szImeiID = tm.getDeviceId();
            } catch (SecurityException e) {
            }
        }
        if (szImeiID != null && szImeiID.length() > 5) {
            return "i." + szImeiID;
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Reflection on the static get(key, default). The class object passed as receiver is
            // ignored for a static call. Any reflection failure skips to the MAC source.
            szImeiID = (String) (get.invoke(c, "ril.serialnumber", "none"));
            // The "none" default has only 4 characters, so it never passes the length checks and
            // an unset property falls through.
            if (szImeiID == null || szImeiID.length() < 8) {
                szImeiID = (String) (get.invoke(c, "ro.serialno", "none"));
            }
            if (szImeiID != null && szImeiID.length() > 7) {
                return "s." + szImeiID;
            }
        } catch (Exception e) {
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                szImeiID = info.getMacAddress();
            }
            // A MAC address must be longer than 8 characters and differ from the fixed
            // all-zero-but-02 value to be used.
            if (szImeiID != null && szImeiID.length() > 8 && !"02:00:00:00:00:00".equals(szImeiID)) {
                return "m." + szImeiID;
            }
        }

        szImeiID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (szImeiID != null && szImeiID.length() > 8) {
            return "a." + szImeiID;
        }
        // Reached when ANDROID_ID is null or 8 characters or fewer: it is returned as-is, with no
        // source prefix.
        return szImeiID;
    }

    /**
     * Returns false only when no telephony service exists. Model, screen size and device ids are
     * set before that check, while operator and network type are left unchanged.
     */
    private boolean loadDeviceInfo(Context context) {
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        DisplayMetrics metrics = AppUtils.getDisplayMetrics2(context);
        if (metrics != null) {
            // Width below height means portrait, so width is the short side; otherwise height is,
            // giving one value in either orientation.
            if (metrics.widthPixels < metrics.heightPixels) {
                screenShortSide = metrics.widthPixels;
                screenLongSide = metrics.heightPixels;
            } else {
                screenShortSide = metrics.heightPixels;
                screenLongSide = metrics.widthPixels;
            }
        }

        String devId = resolveDeviceId(context);
        if (devId != null) {
            rawDeviceId = devId;
            StringBuilder sb = new StringBuilder(64);
            sb.append("xId");
            sb.append(rawDeviceId);
            // Example: a raw id "a.<androidId>" is hashed as "xIda.<androidId>".
            deviceId = Digester.getInstance().digest(sb.toString());

            sb.delete(0, sb.length());
            sb.append("xId");
            sb.append(context.getPackageName());
            sb.append('-');
            sb.append(rawDeviceId);
            appDeviceId = Digester.getInstance().digest(sb.toString());
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }

        String rawOs = tm.getDeviceSoftwareVersion();
        if (rawOs != null && rawOs.length() > 0) {
            // The telephony software version replaces the release when the release is empty or has
            // no '.', or when the telephony value has a '.' past index 0. Example: release "12"
            // and telephony "01" give osVersion "01".
            if (osVersion == null || osVersion.length() < 1 || rawOs.indexOf('.') > 0 || osVersion.indexOf('.') < 0) {
                osVersion = rawOs;
            }
        }

        networkOperator = tm.getNetworkOperator();
        networkType = tm.getNetworkType();

        return true;
    }
}
