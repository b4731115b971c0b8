package com.oppo.mobad.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.mobad.BuildConfig;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.proto.DevId;

import java.security.MessageDigest;

/**
 * SDK state and shared helpers. The app calls init once; until then isSdkReady() is false and
 * every ad does nothing.
 */
public final class AdUtils {

    private static final String TAG = "AdUtils";

    private static volatile Context appContext;
    private static volatile String appId;

    private AdUtils() {
    }

    /**
     * Initialises the SDK with the app's id, as given by the ad service. Only the application
     * context is kept.
     */
    public static void init(Context context, String id) {
        LogTool.info(TAG, "init appId=" + id);
        appId = id;
        appContext = context.getApplicationContext();
    }

    public static boolean isSdkReady() {
        return null != appContext;
    }

    /**
     * The application context given to init, or null before it.
     */
    public static Context getContext() {
        return appContext;
    }

    static String getAppId() {
        return appId;
    }

    /**
     * The fetch for one ad position: app id, pos id, ad type, SDK version and the device id.
     */
    public static AdRequest buildAdRequest(Context context, String posId, int adType) {
        DevId devId = new DevId.Builder()
                .imei(getImei(context))
                .anId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .build();
        return new AdRequest(appId, posId, adType, BuildConfig.SDK_VER_CODE, BuildConfig.SDK_VER_NAME,
                DevId.ADAPTER.encode(devId));
    }

    /**
     * The device's IMEI when the app holds READ_PHONE_STATE and the system gives it out, else
     * null.
     */
    private static String getImei(Context context) {
        String imei = null;
        if (PackageManager.PERMISSION_GRANTED
                == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    imei = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
                LogTool.debug(TAG, "getImei", e);
            }
        }
        return imei;
    }

    /**
     * The label of an installed app, or "" when the package is not installed.
     */
    public static String getAppName(Context context, String pkgName) {
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            name = String.valueOf(packageManager.getApplicationLabel(info));
        } catch (Exception e) {
            LogTool.debug(TAG, "getAppName pkgName=" + pkgName, e);
        }
        return name;
    }

    /**
     * Opens targetUrl in the app pkgName when it is given and the app handles it, else starts the
     * app's launcher activity. False when neither can be started.
     */
    public static boolean launchApp(Context context, String targetUrl, String pkgName) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = null;
            if (!StringTool.isNullOrEmpty(targetUrl)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                intent.setPackage(pkgName);
                if (null == intent.resolveActivity(packageManager)) {
                    intent = null;
                }
            }
            if (null == intent && !StringTool.isNullOrEmpty(pkgName)) {
                intent = packageManager.getLaunchIntentForPackage(pkgName);
            }
            if (null != intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "launchApp pkgName=" + pkgName, e);
        }
        LogTool.debug(TAG, "launchApp pkgName=" + pkgName + ",targetUrl=" + targetUrl + ",result=" + result);
        return result;
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static int getSdkVerCode() {
        return BuildConfig.SDK_VER_CODE;
    }

    public static String getSdkVerName() {
        return BuildConfig.SDK_VER_NAME;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
