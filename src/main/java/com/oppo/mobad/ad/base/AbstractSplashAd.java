/*
 * Builds the splash view as soon as the ad is constructed, using text taken from SplashAdParams
 * with fallbacks when fields are empty. View events come back through this class as
 * SplashAdListener. Unlike the reward video base, the notify methods run on the caller's thread
 * without posting to the main thread. A ready ad only produces a statistic report, while a failure
 * also calls the app listener.
 */
package com.oppo.mobad.ad.base;

import android.app.Activity;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.SplashTextData;
import com.oppo.mobad.biz.ui.component.splash.SplashAdListener;
import com.oppo.mobad.biz.ui.view.splash.ISplashView;
import com.oppo.mobad.biz.ui.view.splash.SplashView;
import com.oppo.mobad.helper.AdHelper;
import com.oppo.mobad.helper.IAdHelper;
import com.oppo.mobad.utils.AdStatistics;
import com.oppo.mobad.utils.AdUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class AbstractSplashAd extends BaseAd implements SplashAdListener {

    private static final String TAG = "InterBaseSplashAd";

    protected WeakReference<Activity> activityRef;
    protected SplashAdParams adParams;
    protected ISplashAdListener listener;

    protected ISplashView splashView;
    protected IAdHelper adHelper;

    /**
     * params must not be null, because adParams.toString() is called right away for the log.
     */
    public AbstractSplashAd(int adType, Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(adType, activity, posId);
        // Held weakly, so this ad object does not keep a finished Activity in memory.
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        adParams = params;
        LogTool.debug(TAG, "SplashAdParams=" + adParams.toString());
        // splashView
        SplashTextData splashTextData = new SplashTextData();
        {
            // title
            String title = StringTool.isNullOrEmpty(adParams.title) ? AdUtils.getAppName(context, context.getPackageName()) : adParams.title;
            // desc
            String desc = StringTool.isNullOrEmpty(adParams.desc) ? "欢迎使用" : adParams.desc;
            LogTool.debug(TAG, "title=" + title + ",desc=" + desc);
            splashTextData.setTitle(title);
            splashTextData.setDesc(desc);
            // bottom
            splashTextData.setBottomArea(adParams.bottomArea);
        }
        // Passing this as the listener routes the view's callbacks back into this ad.
        splashView = new SplashView(activity, splashTextData, this);
        adHelper = new AdHelper(context);
    }

    protected final ISplashAdListener getListener() {
        return null != listener ? listener : ISplashAdListener.NONE;
    }

    /**
     * Only reports event "1" when adData is non-null; no app listener method is called here.
     */
    protected final void notifyAdReady(AdData adData) {
        try {
            // log
            LogTool.debug(TAG, "notifyOnAdReady");
            // 上报监测
            if (null != adData) {
                AdStatistics.report(context, getStatAdId(adData), posId, "1", getStatExtra(adData), null);
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * Reports event "2" with rsCode, then calls onAdFailed directly; any exception, including one
     * thrown by the listener, is caught and only logged.
     */
    protected final void notifyAdFailed(int code, String msg) {
        try {
            // log
            LogTool.debug(TAG, "notifyOnAdFailed code=" + code + ",msg=" + (null != msg ? msg : "null"));
            // 上报监测
            HashMap<String, String> map = new HashMap<>();
            map.put("rsCode", String.valueOf(code));
            AdStatistics.report(context, "", posId, "2", "", map);
            // 回调app
            getListener().onAdFailed("code=" + code + ",msg=" + (null != msg ? msg : ""));
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

}
