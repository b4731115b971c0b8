/*
 * Shared base for interstitial ads, built the same way as the banner base. An InterstitialViewImpl
 * is bound to this object as its interaction callback, and permissions are checked on the
 * activity. Subclasses drive four notify methods. Ready and failure report a statistic and then
 * call the listener. Exposure only reports. Render failure reports under its own tag and then
 * reuses onAdFailed. Every notify method catches and logs exceptions, so the listener's code
 * cannot throw back into the caller.
 */
package com.oppo.mobad.ad.base;

import android.app.Activity;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.biz.ui.callback.InterstitialAdInteraction;
import com.oppo.mobad.biz.ui.view.interstitial.InterstitialView;
import com.oppo.mobad.biz.ui.view.interstitial.InterstitialViewImpl;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.utils.AdStatistics;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseInterstitialAd extends BaseAd implements InterstitialAdInteraction {
    private static final String LOG_TAG = "InterBaseInterstitialAd";

    protected Activity activity;
    protected InterstitialView interstitialView;
    protected IInterstitialAdListener listener;

    public BaseInterstitialAd(int adType, Activity activity, String posId) {
        super(adType, activity, posId);
        this.activity = activity;
        interstitialView = new InterstitialViewImpl(this.activity, this);
        checkAndRequestPermissions(this.activity);
    }

    /**
     * Returns IInterstitialAdListener.NONE when listener is unset, so callbacks are always made on
     * a non-null object.
     */
    protected final IInterstitialAdListener getListener() {
        if (listener != null) {
            return listener;
        } else {
            return IInterstitialAdListener.NONE;
        }
    }

    protected final void notifyAdReady(AdData adData) {
        try {
            LogTool.debug(LOG_TAG, "notifyOnAdReady");
            // Null adData means no report and no onAdReady call.
            if (adData != null) {
                AdStatistics.report(context, getStatAdId(adData), posId, "1", getStatExtra(adData), null);
                getListener().onAdReady();
            }
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }

    protected final void notifyAdFailed(int errCode, String errMsg) {
        try {
            // Null errMsg becomes "null" in the log but an empty string in the listener text, for
            // example "code=3,msg=".
            LogTool.debug(LOG_TAG, "notifyOnAdFailed code=" + errCode + ",msg=" + ((errMsg != null) ? errMsg : "null"));
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put("rsCode", String.valueOf(errCode));
            AdStatistics.report(context, "", posId, "2", "", extraData);
            getListener().onAdFailed("code=" + errCode + ",msg=" + ((errMsg != null) ? errMsg : ""));
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }

    /**
     * Only reports the statistic; no listener method is called for exposure.
     */
    protected final void notifyAdExposed(AdData adData) {
        try {
            LogTool.debug(LOG_TAG, "notifyOnAdReady");
            if (adData != null) {
                AdStatistics.report(context, getStatAdId(adData), posId, "3", getStatExtra(adData), null);
            }
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }

    /**
     * Unlike notifyAdFailed, errMsg is concatenated as is, so a null message reaches the listener
     * as "msg=null"; the report uses tag "4" rather than "2".
     */
    protected final void notifyRenderFailed(int errCode, String errMsg) {
        try {
            LogTool.debug(LOG_TAG, "notifyOnRenderFailed code=" + errCode + ",msg=" + errMsg);
            Map<String, String> extraData = new HashMap<String, String>();
            extraData.put("rsCode", String.valueOf(errCode));
            AdStatistics.report(context, "", posId, "4", "", extraData);
            getListener().onAdFailed("code=" + errCode + ",msg=" + errMsg);
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
    }
}
