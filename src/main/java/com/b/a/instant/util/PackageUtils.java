package com.b.a.instant.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.b.a.instant.BuildInfo;

import java.util.List;

public final class PackageUtils {

    /**
     * Name of the current process, null if it is not found.
     */
    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether the router app ({@link BuildInfo#getRouterPackage()}) is installed.
     */
    public static boolean isInstalled(Context context) {
        return getApplicationInfo(context, BuildInfo.getRouterPackage()) != null;
    }

    /**
     * The enabled flag of the package; false when it is not installed.
     */
    public static boolean isEnabled(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return info != null && info.enabled;
    }

    /**
     * Whether the package is a system app; false when it is not installed.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
