package com.oppo.mobad.splash;

import android.app.Activity;
import android.content.Context;

import com.oppo.cmn.an.log.LogTool;
import com.oppo.cmn.an.syssvc.display.ScreenTool;
import com.oppo.mobad.api.ad.ISplashAd;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.biz.tasks.fetch.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.AppInfoData;
import com.oppo.mobad.util.AdSdkUtils;

/**
 * Splash ad that fetches once at construction and reports every outcome to the listener, always
 * destroying the splash view on a failure path.
 */
public class InterSplashAd extends BaseAd implements ISplashAd {
    private static final String TAG = "InterSplashAd";
    /**
     * Set after the first dismiss or skip, so the close report and onAdDismissed fire at most once
     * across both paths.
     */
    private boolean dismissed = false;

    public InterSplashAd(int typeId, Activity activity, String adId, ISplashAdListener listener, SplashAdParams params) {
        super(typeId, activity, adId, listener, params);
        // A failed precondition is reported through the listener and no fetch is started.
        if (!AdSdkUtils.isInitialized()) {
            getAdListener().onAdFailed("code=11000,msg=init sdk failed.");
            splashView.destroy();
        } else if (destroyed) {
            getAdListener().onAdFailed("code=11001,msg=ad has destroyed.");
            splashView.destroy();
        } else {
            // App info goes to the view before the fetch starts.
            reportAdInfo();
            fetchAd();
        }
    }

    private void fetchAd() {
        adFetcher.fetch(this.posId, createRequest(), this, this.adParams.fetchTimeout);
    }

    private void reportAdInfo() {
        splashView.setAppInfo(new AppInfoData(this.adParams.title, this.adParams.desc));
    }

    @Override
    protected final AdRequest createRequest() {
        return AdSdkUtils.buildRequest(this.context, this.posId, 3);
    }

    @Override
    public void destroyAd() {
        LogTool.debug(TAG, "destroyAd");
        // Repeated calls, or calls before initialization, do nothing.
        if (AdSdkUtils.isInitialized() && !destroyed) {
            splashView.destroy();
            destroyed = true;
        }
    }

    @Override
    public final synchronized void handleAdResult(final int code, final String message, final AdData adData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onResult adData=");
        sb.append(adData != null ? adData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        // With no live activity there is no UI thread to post to, so the result is dropped without
        // any listener callback.
        if (null == this.activityRef.get() || isActivityFinished((Activity) this.activityRef.get())) {
            LogTool.info(TAG, "activity is finished,do nothing!!!");
        } else {
            ((Activity) this.activityRef.get()).runOnUiThread(new Runnable() {

                public final void run() {
                    // Checked when the runnable runs, not when it is posted, so a destroyAd in
                    // between yields code 11001.
                    if (!InterSplashAd.this.destroyed) {
                        // Anything but code 10000 with data counts as a failure; code 20001 with a
                        // null message gives "code=20001,msg=".
                        if (10000 != code || adData == null) {
                            InterSplashAd.this.reportFetchResult("", InterSplashAd.this.posId, "2", "");
                            StringBuilder sb = new StringBuilder();
                            sb.append("code=");
                            sb.append(code);
                            sb.append(",msg=");
                            String str = message;
                            if (str == null) {
                                str = "";
                            }
                            sb.append(str);
                            LogTool.info(InterSplashAd.TAG, sb.toString());
                            ISplashAdListener listener = InterSplashAd.this.getAdListener();
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("code=");
                            sb2.append(code);
                            sb2.append(",msg=");
                            String str2 = message;
                            if (str2 == null) {
                                str2 = "";
                            }
                            sb2.append(str2);
                            listener.onAdFailed(sb2.toString());
                            InterSplashAd.this.splashView.destroy();
                            return;
                        }
                        // The fetch is reported as succeeded before the expiry and screen checks,
                        // so an ad rejected below still counts as fetched.
                        InterSplashAd.this.reportFetchResult(InterSplashAd.getRequestId(adData), InterSplashAd.this.posId, "1", InterSplashAd.getAdIds(adData));
                        // Expire time is compared with epoch milliseconds; checks run in order
                        // expiry, full screen, then orientation, and the first that fails wins.
                        if (System.currentTimeMillis() > adData.getExpireTime()) {
                            LogTool.warn(InterSplashAd.TAG, "now time over ad expire time.");
                            InterSplashAd.this.getAdListener().onAdFailed("code=10003,msg=now time over ad exp time.");
                            InterSplashAd.this.splashView.destroy();
                        } else if (!ScreenTool.isFullScreen((Activity) InterSplashAd.this.activityRef.get())) {
                            LogTool.warn(InterSplashAd.TAG, "splash ads must be displayed in full screen mode.");
                            InterSplashAd.this.getAdListener().onAdFailed("code=10206,msg=splash ads must be displayed in full screen mode.");
                            InterSplashAd.this.splashView.destroy();
                        } else if (ScreenTool.isPortrait((Context) InterSplashAd.this.activityRef.get())) {
                            InterSplashAd.this.splashView.show(adData);
                        } else {
                            LogTool.warn(InterSplashAd.TAG, "splash ads can not be displayed in landscape mode.");
                            InterSplashAd.this.getAdListener().onAdFailed("code=10205,msg=splash ads can not be displayed in landscape mode.");
                            InterSplashAd.this.splashView.destroy();
                        }
                    } else {
                        InterSplashAd.this.getAdListener().onAdFailed("code=11001,msg=ad has destroyed.");
                        InterSplashAd.this.splashView.destroy();
                    }
                }
            });
        }
    }

    @Override
    public final void handleAdShow(AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdShow adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        // After destroy, show events are neither reported nor passed to the listener.
        if (!destroyed) {
            reportShow(this.posId, adItemData);
            // Tracking is sent only for a non-null, non-empty URL list; the show report does not
            // depend on it.
            if (!(adItemData == null || null == adItemData.getShowUrls() || adItemData.getShowUrls().size() <= 0)) {
                sendTrackingUrls(adItemData.getShowUrls());
            }
            getAdListener().onAdShow();
        }
    }

    @Override
    public final void handleAdClick(AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdClick adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        if (!destroyed) {
            reportClick(this.posId, adItemData, true);
            // Click tracking URLs are sent only on the landing-page path, not for download ads.
            if (isDownloadAd(adItemData)) {
                handleDownloadClick(this.posId, adItemData, true);
            } else {
                handleLandingClick(this.posId, adItemData);
                if (!(adItemData == null || null == adItemData.getClickUrls() || adItemData.getClickUrls().size() <= 0)) {
                    sendTrackingUrls(adItemData.getClickUrls());
                }
            }
            getAdListener().onAdClick();
        }
    }

    @Override
    public final void handleAdDismiss(AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdDismissed adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        if (!destroyed) {
            // The lock is on the class, so it is shared by every instance.
            synchronized (InterSplashAd.class) {
                if (!this.dismissed) {
                    // false marks a normal close; handleAdSkip passes true for the same report.
                    reportClose(this.posId, false, adItemData);
                    if (!(adItemData == null || null == adItemData.getCloseUrls() || adItemData.getCloseUrls().size() <= 0)) {
                        sendTrackingUrls(adItemData.getCloseUrls());
                    }
                    getAdListener().onAdDismissed();
                    splashView.destroy();
                    this.dismissed = true;
                }
            }
        }
    }

    @Override
    public final void handleAdSkip(AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdSkip adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        if (!destroyed) {
            synchronized (InterSplashAd.class) {
                if (!this.dismissed) {
                    reportClose(this.posId, true, adItemData);
                    if (!(adItemData == null || null == adItemData.getCloseUrls() || adItemData.getCloseUrls().size() <= 0)) {
                        sendTrackingUrls(adItemData.getCloseUrls());
                    }
                    getAdListener().onAdDismissed();
                    splashView.destroy();
                    this.dismissed = true;
                }
            }
        }
    }
}
