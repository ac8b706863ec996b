/*
 * Collects and caches device properties in one shared instance: model, OS version, carrier,
 * network type, screen size with the shorter side as width, and identifiers built from a hardware
 * token. A caller gets the instance with getInstance and stores a Context with init. It then
 * either calls loadDeviceInfo or lets the id getters fill the fields lazily through
 * fillDeviceInfo. fillDeviceInfo is the one place that writes the fields: it asks
 * resolveDeviceToken for a prefixed token and passes it, alone and with the package name, through
 * Digester to form the two ids. Plain getters return whatever the last fill stored.
 */
package com.lorrazo.xlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lorrazo.log.Digester;

import java.lang.reflect.Method;

/**
 * 设备属性类
 *
 * 调用时需先调用init方法
 *
 */
public class XDevice {

    // 设备名称
    private String deviceName;

    // 系统名称
    private String osName = "Android";

    // 系统版本
    private String osVersion;

    // 网络运营商
    private String networkOperator;

    // 网络类型
    private int networkType;

    // 屏幕宽度
    private int screenWidth;

    // 屏幕高度
    private int screenHeight;

    // 设备唯一编号，根据硬件的唯一编号生成
    private String deviceId;

    // 设备应用唯一标识，随设备和应用变化
    private String deviceIdWithApp;

    // 硬件设备号
    private String hardwareId;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static XDevice instance;
    /**
     * Context kept from init and used by the no-argument loadDeviceInfo, the lazy id getters and
     * isWiFiAvailable, so init must run before any of them.
     */
    private Context context;

    public static XDevice getInstance() {
        if (instance == null) {
            instance = new XDevice();
        }

        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean loadDeviceInfo() {
        return this.fillDeviceInfo(this.context);
    }

    /**
     * Fills from the given Context without storing it, so later lazy getters still use the one
     * from init.
     */
    public boolean loadDeviceInfo(Context context) {
        return this.fillDeviceInfo(context);
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * 获取设备操作系统名称
     *
     * @return 操作系统名称
     */
    public String getOsName() {
        return this.osName;
    }

    /**
     * 设置OS名称
     *
     * @param osName
     *            操作系名称
     */
    public void setOsName(String osName) {
        // Null or empty input falls back to "Android", so getOsName never returns null or empty.
        this.osName = (null == osName || osName.length() < 1) ? "Android"
                : osName;
    }

    /**
     * 获取设备操作系统版本号
     *
     * @return 操作系统版本号
     */
    public String getOsVersion() {
        return this.osVersion;
    }

    /**
     * 获取网络运营商
     *
     * @return 网络运营商
     */
    public String getNetworkOperator() {
        return this.networkOperator;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    public int getNetworkType() {
        return this.networkType;
    }

    /**
     * 获取屏幕实际宽度
     *
     * @return 屏幕宽度
     */
    public int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * 获取屏幕实际高度
     *
     * @return 屏幕高度
     */
    public int getScreenHeight() {
        return this.screenHeight;
    }

    /**
     * 获取屏幕输出分辩率
     *
     * @return 分辩率字符串
     */
    public String getScreenSize() {
        // After a fill the width is the shorter side, so a 1080 by 2340 screen gives "1080x2340"
        // in either orientation; before any fill both values are 0 and the result is "0x0".
        return new StringBuilder().append(this.screenWidth).append("x")
                .append(this.screenHeight).toString();
    }

    /**
     * WiFi网络是否已连接
     *
     * @return 是否已连接
     */
    public boolean isWiFiAvailable() {
        ConnectivityManager conn = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            // Walks every network reported by getAllNetworkInfo and returns true on the first one
            // whose type name is exactly "WIFI" and which is connected.
            NetworkInfo info[] = conn.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true; // 无线网已连接
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取设备号
     *
     * @return 设备号字符串
     */
    public String getDeviceId() {
        // A null deviceId triggers a fill with the stored context; if no token can be resolved,
        // the fill leaves it null and this returns null.
        if (null == this.deviceId) {
            this.fillDeviceInfo(this.context);
        }

        return this.deviceId;
    }

    /**
     * 获取设备应用绑定号
     *
     * @return 设备应用号字符串
     */
    public String getDeviceIdWithApp() {
        // The lazy fill is keyed on deviceId, which fillDeviceInfo sets in the same step as
        // deviceIdWithApp, so the two are present or absent together.
        if (null == this.deviceId) {
            this.fillDeviceInfo(this.context);
        }

        return this.deviceIdWithApp;
    }

    /**
     * 获取硬件特征标识
     *
     * @return 设备号字符串
     */
    public String getHardwareId() {
        if (null == this.hardwareId) {
            this.fillDeviceInfo(this.context);
        }

        return this.hardwareId;
    }


    /**
     * 获取设备特征标识
     *
     * @return 设备标识字符串
     */
    private String resolveDeviceToken(Context context) {
        // Tries sources in a fixed order and returns the first one that qualifies, tagged by a
        // prefix for its source: "i." for the telephony device id, "s." for a serial property,
        // "m." for the Wi-Fi MAC. The Android ID comes last and is prefixed "a." only when it is
        // longer than 8 characters.
        String hardwareId = null;
        if (null == context) {
            return null;
        }

        // 手机IMEI号
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (null != manager) {
            try {
                // Reading the telephony id can throw SecurityException when the permission is
                // missing; the exception is swallowed and the next source is tried.
                hardwareId = manager.getDeviceId();
            } catch (SecurityException ex) {
            }
        }

        // Ids of 5 characters or fewer are passed over; a 15-digit id becomes "i." plus those
        // digits, 17 characters in all.
        if (null != hardwareId && hardwareId.length() > 5) {
            hardwareId = new StringBuilder(hardwareId.length() + 3).append("i.")
                    .append(hardwareId).toString();
            return hardwareId;
        }

        // 尝试取硬件信息
        try {
            // SystemProperties is reached by reflection; any failure here, in the class lookup,
            // the method lookup or the call, is caught below and falls through to the MAC step.
            Class<?> spClass = Class.forName("android.os.SystemProperties");

            // 取得get方法
            Method method = spClass.getMethod("get", new Class[] {
                    String.class, String.class });

            // get(key, default) returns "none" for an unset key; that 4-character value fails both
            // length checks, so it never becomes a token.
            hardwareId = (String) method.invoke(spClass, new Object[] {
                    "ril.serialnumber", "none" });
            if (null == hardwareId || hardwareId.length() < 8) {
                hardwareId = (String) method.invoke(spClass, new Object[] {
                        "ro.serialno", "none" });
            }

            // A serial needs at least 8 characters to be accepted.
            if (null != hardwareId && hardwareId.length() > 7) {
                hardwareId = new StringBuilder(hardwareId.length() + 3)
                        .append("s.").append(hardwareId).toString();
                return hardwareId;
            }

        } catch (Exception ex) {
        }

        // wifi地址
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        	if (null != wifiInfo) {
        		hardwareId = wifiInfo.getMacAddress();
        	}

        	// Accepts a MAC longer than 8 characters unless it equals 02:00:00:00:00:00, in which
        	// case the Android ID is tried instead.
        	if (null != hardwareId && hardwareId.length() > 8
        			&& !"02:00:00:00:00:00".equals(hardwareId)) {
        		hardwareId = new StringBuilder(hardwareId.length() + 3)
        				.append("m.").append(hardwareId).toString();
        		return hardwareId;
        	}
        }

        // 获取设备ID，随恢复出厂设置改变
        hardwareId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is returned even when it is 8 characters or shorter, just without the
        // prefix; the result is null only if the setting itself is null.
        if (null != hardwareId && hardwareId.length() > 8) {
        	hardwareId = new StringBuilder(hardwareId.length() + 3)
					.append("a.").append(hardwareId).toString();
        }

        return hardwareId;
    }

    /**
     * 填充设备信息
     *
     * @param context
     *            上下文
     * @return 是否成功
     */
    private boolean fillDeviceInfo(Context context) {
        // Model and release are read again on every fill, so osVersion is reset before the
        // telephony override further down.
        this.deviceName = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;

        // 屏幕宽高
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Keeps the shorter side as width, so a landscape report of 2340x1080 is stored as 1080
        // wide and 2340 high.
        if (null != dm) {
            if (dm.widthPixels < dm.heightPixels) {
                this.screenWidth = dm.widthPixels;
                this.screenHeight = dm.heightPixels;
            } else {
                this.screenWidth = dm.heightPixels;
                this.screenHeight = dm.widthPixels;
            }
        }

        // 填充设备标识
        String hardwareId = this.resolveDeviceToken(context);
        // Identifiers change only when a token is found; otherwise the earlier values, or null,
        // are kept.
        if (null != hardwareId) {
            this.hardwareId = hardwareId;

            // 设备号
            StringBuilder builder = new StringBuilder(64);
            // deviceId digests "xId" plus the token, so it depends only on the hardware source.
            // deviceIdWithApp also inserts the package name and a dash, as in "xIdpkg-i.12345678",
            // so it differs between apps on the same device.
            builder.append("xId").append(hardwareId); // 连接
            this.deviceId = Digester.getInstance().digest(builder.toString());

            // 应用绑定号
            builder.delete(0, builder.length());
            builder.append("xId").append(context.getPackageName()).append('-')
                    .append(hardwareId); // 连接

            this.deviceIdWithApp = Digester.getInstance().digest(
                    builder.toString());
        }

        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without telephony the fill reports failure, yet the model, version, screen and ids set
        // above are kept, and carrier and network type keep their earlier values.
        if (null == telManager) {
            return false;
        }

        // 设备操作系统版本
        String buffer = telManager.getDeviceSoftwareVersion();
        // The telephony software version replaces the release when it is non-empty and one of
        // these holds: the release is empty, the telephony value has a dot after its first
        // character, or the release has no dot. Release "14" with telephony "01" gives "01";
        // release "13.0" with "V12" keeps "13.0".
        if (null != buffer && buffer.length() > 0
                && (null == osVersion || osVersion.length() < 1
                        || buffer.indexOf('.') > 0 || osVersion.indexOf('.') < 0)) {
            this.osVersion = buffer;
        }

        // 运营商
        this.networkOperator = telManager.getNetworkOperator();
        // 网络类型
        this.networkType = telManager.getNetworkType();

        return true;
    }

}
