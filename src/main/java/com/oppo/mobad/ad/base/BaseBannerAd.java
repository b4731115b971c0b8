/*
 * Shared base for banner ads. The constructor builds a BannerViewImpl that calls back into this
 * object, then checks permissions against the same activity. Subclasses set listener and call
 * notifyAdReady or notifyAdFailed. Each of these sends a statistics report before forwarding to
 * the listener, and catches and logs any exception so that nothing escapes to the caller.
 */
package com.oppo.mobad.ad.base;

import android.app.Activity;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.biz.ui.callback.BannerAdInteraction;
import com.oppo.mobad.biz.ui.view.banner.BannerView;
import com.oppo.mobad.biz.ui.view.banner.BannerViewImpl;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.utils.AdStatistics;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseBannerAd extends BaseAd implements BannerAdInteraction {
    private static final String LOG_TAG = "InterBaseBannerAd";

    protected Activity activity;
    protected BannerView bannerView;
    protected IBannerAdListener listener;

    public BaseBannerAd(int adType, Activity activity, String posId) {
        super(adType, activity, posId);
        this.activity = activity;
        // The view gets this object as its BannerAdInteraction, so its callbacks reach the
        // subclass; the view exists before checkAndRequestPermissions runs.
        bannerView = new BannerViewImpl(this.activity, this);
        checkAndRequestPermissions(this.activity);
    }

    /**
     * Falls back to IBannerAdListener.NONE when no listener is set, so the notify methods can call
     * callbacks without null checks.
     */
    protected final IBannerAdListener getListener() {
        if (listener != null) {
            return listener;
        } else {
            return IBannerAdListener.NONE;
        }
    }

    protected final void notifyAdReady(AdData adData) {
        try {
            LogTool.debug(LOG_TAG, "notifyOnAdReady");
            // A null adData skips both the report and onAdReady without any failure callback.
            if (adData != null) {
                AdStatistics.report(context, getStatAdId(adData), posId, "1", getStatExtra(adData), null);
                getListener().onAdReady();
            }
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }

    protected final void notifyAdFailed(int code, String msg) {
        try {
            // A null msg is logged as "null" but sent to the listener as empty: code 5 with null
            // msg gives "code=5,msg=".
            LogTool.debug(LOG_TAG, "notifyOnAdFailed code=" + code + ",msg=" + ((msg != null) ? msg : "null"));
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put("rsCode", String.valueOf(code));
            AdStatistics.report(context, "", posId, "2", "", extraData);
            getListener().onAdFailed("code=" + code + ",msg=" + ((msg != null) ? msg : ""));
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }
}
