/*
 * Answers connectivity questions from the active NetworkInfo. When either the ConnectivityManager
 * service or an active network is missing, getActiveNetworkInfo yields null and both tests return
 * false.
 */
package com.oppo.cmn.base.device.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state, read from ConnectivityManager.
 */
public final class NetTool {

    private NetTool() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return null != info && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connected mobile network gives false here, yet true from isNetworkAvailable.
        return null != info && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return null != manager ? manager.getActiveNetworkInfo() : null;
    }
}
