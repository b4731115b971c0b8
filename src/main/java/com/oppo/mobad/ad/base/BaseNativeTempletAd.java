/*
 * Shared base for native template ads. The listener and the requested size are fixed at
 * construction. There is no view and no permission check here. Subclasses call notifyAdSuccess
 * with the ad data and the built template views, or notifyAdFailed with an error object. Each call
 * reports a statistic, then forwards to the listener, and exceptions are caught and logged.
 */
package com.oppo.mobad.ad.base;

import android.content.Context;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdSize;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.utils.AdStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseNativeTempletAd extends BaseAd {
    private static final String LOG_TAG = "InterBaseNativeTempletAd";

    protected NativeAdSize adSize;
    /**
     * Private and set only in the constructor, so subclasses reach it through getListener.
     */
    private INativeTempletAdListener listener;

    public BaseNativeTempletAd(int adType, Context context, String posId, NativeAdSize nativeAdSize, INativeTempletAdListener listener) {
        super(adType, context, posId);
        adSize = nativeAdSize;
        this.listener = listener;
    }

    /**
     * Public, unlike the other bases, and returns INativeTempletAdListener.NONE when no listener
     * was given.
     */
    public final INativeTempletAdListener getListener() {
        if (listener != null) {
            return listener;
        } else {
            return INativeTempletAdListener.NONE;
        }
    }

    protected final void notifyAdSuccess(AdData adData, List<INativeTempletAdView> list) {
        try {
            LogTool.debug(LOG_TAG, "notifyOnAdReady");
            // Both the ad data and the view list must be non-null; an empty list still passes and
            // is handed to onAdSuccess.
            if ((adData != null) && (list != null)) {
                AdStatistics.report(context, getStatAdId(adData), posId, "1", getStatExtra(adData), null);
                getListener().onAdSuccess(list);
            }
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }

    protected final void notifyAdFailed(NativeAdError nativeAdError) {
        try {
            // A null nativeAdError throws here inside the try, so it is only logged: no report is
            // sent and the listener is not called.
            LogTool.debug(LOG_TAG, "notifyOnAdFailed nativeAdError=" + nativeAdError.toString());
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put("rsCode", String.valueOf(nativeAdError.code));
            AdStatistics.report(context, "", posId, "2", "", extraData);
            getListener().onAdFailed(nativeAdError);
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }
}
