package com.oppo.mobad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.oppo.cmn.base.log.LogTool;

/**
 * Permission, URL and device checks of the ad base.
 */
public final class CommonUtils {

    private static final String TAG = "CommonUtils";

    private static final String OPPO = "oppo";

    private CommonUtils() {
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens url with the activity that handles it (a deeplink or a web page). False when no
     * activity handles it.
     */
    public static boolean openUrl(Context context, String url) {
        boolean result = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // context may be the application context, which starts activities only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != intent.resolveActivity(context.getPackageManager())) {
                context.startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "openUrl url=" + url, e);
        }
        LogTool.debug(TAG, "openUrl url=" + url + ",result=" + result);
        return result;
    }

    /**
     * The maker or the brand is {@link #OPPO}.
     */
    public static boolean isOppoPhone() {
        return OPPO.equalsIgnoreCase(Build.MANUFACTURER) || OPPO.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * The build's display id contains {@link #OPPO}.
     */
    public static boolean isOppoRom() {
        return null != Build.DISPLAY && Build.DISPLAY.toLowerCase().contains(OPPO);
    }

    /**
     * The model name contains {@link #OPPO}.
     */
    public static boolean isOppoModel() {
        return null != Build.MODEL && Build.MODEL.toLowerCase().contains(OPPO);
    }
}
