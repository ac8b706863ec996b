/*
 * Adds client identity and signing headers to Apache HttpClient requests, and can append shared
 * query parameters to URLs. Call init, directly or through the Context constructor, before the
 * first getUserAgent call: the user agent is built once from the app version and the DeviceInfo
 * singleton, then cached. setKeys turns on signing. setHeaders then adds XPS-KEY, a timestamp plus
 * the app id, and XPS-SIGN, a Digester hash of the sign key, XPS-KEY and either the POST body or
 * the request path. The language string is also built lazily and cached.
 */
package com.lorrazo.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorrazo.log.DeviceInfo;
import com.lorrazo.log.Digester;
import com.lorrazo.log.Logger;

import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpHeaders {
    /**
     * Set from the package versionName by init, and stays null when init never runs or the package
     * lookup fails.
     */
    String appVersion;
    String userAgent;
    String language;
    private String params;
    private String authorization;
    private String userToken;
    private String appId;
    private String signKey;
    private String extraKey;

    /**
     * The shared instance is made through the private constructor, so it has no app version until
     * init(context) is called on it.
     */
    private static HttpHeaders instance = null;

    public static HttpHeaders getInstance() {
        if (instance == null) {
            instance = new HttpHeaders();
        }
        return instance;
    }

    private HttpHeaders() {
    }

    public HttpHeaders(Context context) {
        init(context);
    }


    /**
     * Points the DeviceInfo singleton at this context, loads device data only when no device id
     * exists yet, then reads versionName. A NameNotFoundException is logged and leaves appVersion
     * unchanged.
     */
    public void init(Context context) {
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            deviceInfo.setContext(context);
            // getDeviceId already attempts a load while the id is null, so the explicit init below
            // only runs when that attempt still produced no id.
            if (deviceInfo.getDeviceId() == null) {
                deviceInfo.init(context);
            }
            PackageInfo apk = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = apk.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error("XHttpParams init error: ", e);
        }
    }

    /**
     * A null or empty appId turns off both XPS-KEY and XPS-SIGN in setHeaders; an empty signKey
     * turns off XPS-SIGN only.
     */
    public void setKeys(String appId, String signKey) {
        this.appId = appId;
        this.signKey = signKey;
    }

    public String getUserAgent() {
        if (userAgent == null) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance();

            //[Model]/[AppVersion] ([OS];[OSVersion];[Resolution];[Source];[Carrier];[Nettype])
            StringBuilder sb = new StringBuilder(128);
            // Example result: "M1/2.3 (Android;12;1080x2400;s;31026;wwan)". Each part comes from
            // DeviceInfo except the version.
            sb.append(deviceInfo.getModel());
            sb.append('/');
            sb.append(appVersion);
            sb.append(" (");
            sb.append(deviceInfo.getOsName());
            sb.append(';');
            sb.append(deviceInfo.getOsVersion());
            sb.append(';');
            sb.append(deviceInfo.getScreenSize());
            sb.append(";s;");
            sb.append(deviceInfo.getNetworkOperator());
            sb.append(';');
            // Wi-Fi state is sampled only on the first build, so the cached string keeps it after
            // the network changes.
            if (deviceInfo.isWifi()) {
                sb.append("wifi");
            } else {
                sb.append("wwan");
            }
            sb.append(')');
            userAgent = sb.toString();
        }
        return userAgent;
    }

    public String getLanguage2() {
        if (language == null) {
            StringBuilder sb = new StringBuilder(8);
            sb.append(Locale.getDefault().getLanguage());
            sb.append('-');
            sb.append(Locale.getDefault().getCountry());
            // Language and country joined by a dash and lower-cased, so a default locale of en_US
            // gives "en-us"; an empty country gives "en-".
            language = sb.toString().toLowerCase(Locale.getDefault());
        }
        return language;
    }


    public String appendParams(String url) {
        if (url != null) {
            if (params == null) {
                url = url.trim();
            } else {
                StringBuilder sb = new StringBuilder(256);
                sb.append(url.trim());
                if (url.indexOf('?') > 0) {
                    sb.append('&');
                } else {
                    sb.append('?');
                }
                sb.append(params);
                url = sb.toString();
            }
        }
        return url;
    }


    public void setHeaders(HttpRequestBase httpRequest) {
        httpRequest.addHeader("User-Agent", getUserAgent());
        if (authorization != null) {
            httpRequest.addHeader("Authorization", authorization);
        }
        if (userToken != null) {
            httpRequest.addHeader("XPS-Usertoken", userToken);
        }
        // Accept-Language is the cached value from getLanguage2, in "ll-cc" form.
        httpRequest.addHeader("Accept-Language", getLanguage2());

        httpRequest.addHeader("XPS-ID", DeviceInfo.getInstance().getDeviceId());
        if (appId != null && appId.length() > 0) {
            StringBuilder sb = new StringBuilder(128);
            // Fourteen digits in the device's local time zone; Locale.US keeps the digits ASCII
            // whatever the default locale is.
            SimpleDateFormat timeBuilder = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            sb.append(timeBuilder.format(new Date()));
            sb.append('-');
            sb.append(appId);
            if (extraKey != null && extraKey.length() > 0) {
                sb.append('-');
                sb.append(extraKey);
            }
            // xKey is "timestamp-appId", or "timestamp-appId-extraKey" when extraKey is non-empty.
            // The same string is sent as XPS-KEY and feeds the signature, so the signature ties
            // the digest to that timestamp.
            String xKey = sb.toString();
            sb.delete(0, sb.length());
            httpRequest.addHeader("XPS-KEY", xKey);

            if (signKey != null && signKey.length() > 0) {
                // Exact class comparison: only plain HttpPost instances are signed over their
                // body, while subclasses and every other method take the path branch below.
                if (httpRequest.getClass() == HttpPost.class) {

                    sb.append(signKey);
                    sb.append(xKey);
                    String sSrc = sb.toString();
                    HttpPost post = (HttpPost) httpRequest;
                    HttpEntity entity = post.getEntity();
                    // With a body, the digest covers signKey + xKey and then the entity's content
                    // stream. If getContent throws, the error is logged and is stays null before
                    // being handed to the digest.
                    if (entity != null) {
                        InputStream is = null;
                        try {
                            is = entity.getContent();
                        } catch (Exception e) {
                            Logger.getInstance().error("XHttpHeaders.setHeader", e);
                        }
                        String sSign = Digester.getInstance().digest(sSrc, is);
                        httpRequest.addHeader("XPS-SIGN", sSign);
                    } else {
                        String sSign = Digester.getInstance().digest(sSrc);
                        httpRequest.addHeader("XPS-SIGN", sSign);
                    }
                    sb.delete(0, sb.length());
                } else {
                    // For requests other than POST, the signed text is signKey + xKey + the URI
                    // path. The query string and host are not part of it.
                    URI uri = httpRequest.getURI();
                    sb.append(signKey);
                    sb.append(xKey);
                    sb.append(uri.getPath());
                    String sSign = Digester.getInstance().digest(sb.toString());
                    httpRequest.addHeader("XPS-SIGN", sSign);
                    sb.delete(0, sb.length());
                }
            }
        }
    }
}
