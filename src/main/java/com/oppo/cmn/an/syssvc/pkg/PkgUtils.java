package com.oppo.cmn.an.syssvc.pkg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.oppo.cmn.base.log.LogTool;

/**
 * Facts about installed packages, read from PackageManager.
 */
public final class PkgUtils {

    private static final String TAG = "PkgUtils";

    private PkgUtils() {
    }

    /**
     * The launcher icon of the package, or null when it is not installed.
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.warn(TAG, "getAppIcon " + pkgName, e);
            return null;
        }
    }
}
