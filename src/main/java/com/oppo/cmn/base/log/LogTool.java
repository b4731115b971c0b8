/*
 * Static pass-throughs from the SDK's levels to android.util.Log: debug to d, info to i, warn to w
 * and error to e; the forms with a Throwable also log its stack trace.
 */
package com.oppo.cmn.base.log;

import android.util.Log;

/**
 * The SDK's log: every level goes to android.util.Log under the caller's tag.
 */
public final class LogTool {

    private LogTool() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
