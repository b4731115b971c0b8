package com.oppo.mobad.utils;

import android.content.Context;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.mobad.biz.ui.data.AdItemData;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Statistics events of one ad item (expose, click and the click actions, close, video) and the
 * firing of the item's tracking URLs.
 */
public final class StatUtils {

    private static final String TAG = "StatUtils";

    private static final int TIMEOUT_MS = 10 * 1000;

    private StatUtils() {
    }

    /**
     * A click and the result of its action: "1" done, "0" failed, another code or null.
     */
    public static void reportClickEvent(Context context, String posId, AdItemData adItemData, boolean valid,
                                        int[] coordinates, String pkgChannel, String result) {
        report(posId, "click", adItemData, valid, coordinates, pkgChannel, result, null);
    }

    public static void reportMiddlePageEvent(Context context, String posId, AdItemData adItemData, boolean valid,
                                             int[] coordinates, String pkgChannel) {
        report(posId, "middlePage", adItemData, valid, coordinates, pkgChannel, null, null);
    }

    public static void reportDeeplinkEvent(Context context, String posId, AdItemData adItemData, boolean valid,
                                           int[] coordinates) {
        report(posId, "deeplink", adItemData, valid, coordinates, null, null, null);
    }

    public static void reportExposeEvent(Context context, String posId, boolean valid, AdItemData adItemData) {
        report(posId, "expose", adItemData, valid, null, null, null, null);
    }

    public static void reportViewEvent(Context context, String posId, boolean valid, AdItemData adItemData) {
        report(posId, "view", adItemData, valid, null, null, null, null);
    }

    public static void reportTrackingEvent(Context context, String posId, AdItemData adItemData, boolean valid) {
        report(posId, "tracking", adItemData, valid, null, null, null, null);
    }

    /**
     * The ad closed; userClose tells a close by the user (close button, back key, skip) from the
     * ad's own end.
     */
    public static void reportCloseEvent(Context context, String posId, AdItemData adItemData, boolean userClose,
                                        Map<String, String> extras) {
        report(posId, "close", adItemData, userClose, null, null, null, extras);
    }

    /**
     * A reward video event (launch, start, progress, completion, play result, close, click) with
     * its extras (vPrs, vDrt, vPlyPos, vPlyRet).
     */
    public static void reportVideoEvent(Context context, String posId, AdItemData adItemData, String event,
                                        boolean valid, int[] coordinates, Map<String, String> extras) {
        report(posId, event, adItemData, valid, coordinates, null, null, extras);
    }

    private static void report(String posId, String event, AdItemData adItemData, boolean valid,
                               int[] coordinates, String pkgChannel, String result, Map<String, String> extras) {
        try {
            JSONObject stat = new JSONObject();
            stat.put("event", event);
            stat.put("posId", posId);
            stat.put("adId", adItemData.getAdId());
            stat.put("requestId", adItemData.getRequestId());
            stat.put("traceId", adItemData.getTraceId());
            stat.put("valid", valid);
            putCoordinates(stat, coordinates);
            stat.put("pkgChannel", pkgChannel);
            stat.put("result", result);
            AdStatistics.putAll(stat, extras);
            AdStatistics.send(stat);
        } catch (JSONException e) {
            LogTool.warn(TAG, "report event=" + event, e);
        }
    }

    /**
     * Fires each tracking URL with a GET. With four coordinates (downX, downY, upX, upY) they are
     * added to each URL as query parameters, as click URLs need.
     */
    public static void reportUrls(Context context, List<String> urls, int[] coordinates) {
        if (null == urls || urls.isEmpty()) {
            return;
        }
        final List<String> targets = new ArrayList<String>();
        String query = null != coordinates && 4 == coordinates.length
                ? "downX=" + coordinates[0] + "&downY=" + coordinates[1]
                + "&upX=" + coordinates[2] + "&upY=" + coordinates[3]
                : null;
        for (String url : urls) {
            if (null != url) {
                targets.add(null == query ? url : url + (url.contains("?") ? "&" : "?") + query);
            }
        }
        ThreadTool.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : targets) {
                    get(url);
                }
            }
        });
    }

    private static void get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                LogTool.debug(TAG, "tracking url=" + url + ",status=" + connection.getResponseCode());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "tracking failed url=" + url, e);
        }
    }

    /**
     * Adds downX, downY, upX and upY when there are exactly four coordinates.
     */
    static void putCoordinates(JSONObject stat, int[] coordinates) throws JSONException {
        if (null != coordinates && 4 == coordinates.length) {
            stat.put("downX", coordinates[0]);
            stat.put("downY", coordinates[1]);
            stat.put("upX", coordinates[2]);
            stat.put("upY", coordinates[3]);
        }
    }
}
