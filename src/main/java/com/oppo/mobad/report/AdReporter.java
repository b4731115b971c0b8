/*
 * Builds the landing page's download statistics event and hands it to AdStatistics.report, through
 * one process-wide instance that holds only the application context.
 */
package com.oppo.mobad.report;

import android.content.Context;

import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.utils.AdStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 落地页内的统计上报
 */
public final class AdReporter {

    public static final String EVENT_DOWNLOAD = "download";

    /**
     * Volatile so the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile AdReporter sInstance;

    private final Context mContext;

    private AdReporter(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first call's context is the one kept; contexts given in later calls are ignored.
     */
    public static AdReporter getInstance(Context context) {
        if (null == sInstance) {
            synchronized (AdReporter.class) {
                if (null == sInstance) {
                    sInstance = new AdReporter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 落地页发起的应用下载
     *
     * @param timestamp 下载发起时间
     */
    public void reportDownload(String posId, String adId, long timestamp, AdItemData adItemData) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("downloadTime", String.valueOf(timestamp));
        // Without adItemData the event carries only downloadTime beside the fields report adds;
        // requestId and traceId are left out.
        if (null != adItemData) {
            extras.put("requestId", adItemData.getRequestId());
            extras.put("traceId", adItemData.getTraceId());
        }
        AdStatistics.report(mContext, adId, posId, EVENT_DOWNLOAD, null, extras);
    }
}
