/*
 * Turns each statistics event into one JSON object and queues its POST to the statistics URL.
 * report and reportLaunchApp fill in the event's own fields. send then adds the app id, SDK
 * version and queuing time and hands the POST to ThreadTool. A JSON error drops the event with a
 * warning, and a failed POST is only logged, never retried.
 */
package com.oppo.mobad.utils;

import android.content.Context;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.mobad.biz.net.RequestManager;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends statistics events to the statistics server: one JSON object per event, POSTed off the
 * calling thread. Events of an ad load: "1" ready, "2" failed, "3" exposed, "4" render failed.
 */
public final class AdStatistics {

    private static final String TAG = "AdStatistics";

    private static final int TIMEOUT_MS = 10 * 1000;

    private AdStatistics() {
    }

    public static void report(Context context, String adId, String posId, String event, String extra,
                              Map<String, String> extraData) {
        try {
            JSONObject stat = new JSONObject();
            stat.put("event", event);
            stat.put("adId", adId);
            stat.put("posId", posId);
            // With extra null, org.json's put removes the key, so the event has no extra field.
            stat.put("extra", extra);
            // Extras go in after the fixed fields, so an extras key such as event or adId
            // overrides them; send runs afterwards, so appId, sdkVerCode, sdkVerName and timestamp
            // cannot be overridden.
            putAll(stat, extraData);
            send(stat);
        } catch (JSONException e) {
            LogTool.warn(TAG, "report event=" + event, e);
        }
    }

    /**
     * The reward video's launch of the advertised app and whether it started.
     */
    public static void reportLaunchApp(Context context, AdItemData adItemData, MaterialData materialData,
                                       boolean success, int[] coordinates) {
        try {
            JSONObject stat = new JSONObject();
            stat.put("event", "launchApp");
            // adItemData and materialData must not be null: only JSONException is caught, so a
            // NullPointerException reaches the caller and nothing is sent.
            stat.put("adId", adItemData.getAdId());
            stat.put("posId", adItemData.getPosId());
            stat.put("requestId", adItemData.getRequestId());
            stat.put("pkgName", materialData.getPkgName());
            stat.put("result", success ? "1" : "0");
            // Coordinates are added only when exactly four are given; null or any other length
            // adds none.
            StatUtils.putCoordinates(stat, coordinates);
            send(stat);
        } catch (JSONException e) {
            LogTool.warn(TAG, "reportLaunchApp", e);
        }
    }

    static void putAll(JSONObject stat, Map<String, String> extras) throws JSONException {
        if (null != extras) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                stat.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Adds the app id, SDK version and time to the event and POSTs it to the statistics server.
     */
    static void send(final JSONObject stat) throws JSONException {
        stat.put("appId", AdUtils.getAppId());
        stat.put("sdkVerCode", AdUtils.getSdkVerCode());
        stat.put("sdkVerName", AdUtils.getSdkVerName());
        // The timestamp is taken when the event is queued, not when the POST goes out, and stat is
        // read later by the queued task, so callers must not change it after send.
        stat.put("timestamp", System.currentTimeMillis());
        ThreadTool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestManager.post(RequestManager.getStatUrl(), stat.toString(), TIMEOUT_MS);
                    LogTool.debug(TAG, "sent stat=" + stat);
                } catch (Exception e) {
                    LogTool.warn(TAG, "send failed stat=" + stat, e);
                }
            }
        });
    }
}
