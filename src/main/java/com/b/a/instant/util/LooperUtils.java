/*
 * Checks whether the calling thread is running the main looper.
 */
package com.b.a.instant.util;

import android.os.Looper;

public final class LooperUtils {

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
