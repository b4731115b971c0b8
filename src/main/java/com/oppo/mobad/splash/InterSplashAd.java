/*
 * Drives one splash ad from request to close. The constructor checks SDK readiness and the
 * inherited destroyed flag, then shows a preload page and requests an ad, passing this object as
 * the callback. onResult moves its work to the activity's UI thread. There it either reports
 * failure, or checks expiry, full screen and portrait before handing the ad to splashView. The
 * view then calls back onAdShow, onAdClick and one of the close paths. Dismiss, skip and error
 * share the dismissed flag under a class-wide lock, so only the first of them runs.
 */
package com.oppo.mobad.splash;

import android.app.Activity;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.ad.base.AbstractSplashAd;
import com.oppo.mobad.api.ad.ISplashAd;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.utils.AdStatistics;
import com.oppo.mobad.utils.AdUtils;

public class InterSplashAd extends AbstractSplashAd implements ISplashAd {
    private static final String TAG = "InterSplashAd";
    /**
     * Set once by whichever of onAdDismiss, onSkipClick or onAdError runs first and never reset,
     * so any later close callback does nothing.
     */
    private boolean dismissed = false;

    public InterSplashAd(int typeId, Activity activity, String adId, ISplashAdListener listener, SplashAdParams params) {
        super(typeId, activity, adId, listener, params);
        // Each refusal reports the failure and destroys splashView without fetching; destroyed is
        // read right after the superclass constructor has run.
        if (!AdUtils.isSdkReady()) {
            getListener().onAdFailed("code=11000,msg=init sdk failed.");
            splashView.destroy();
        } else if (destroyed) {
            getListener().onAdFailed("code=11001,msg=ad has destroyed.");
            splashView.destroy();
        } else {
            // The preload page goes up before the request is sent; the request is bounded by
            // adParams.fetchTimeout.
            showPreloadPage();
            fetchAd();
        }
    }

    private void fetchAd() {
        requestManager.request(this.posId, createRequest(), this, this.adParams.fetchTimeout, true);
    }

    private void showPreloadPage() {
        splashView.showPreloadPage();
    }

    @Override
    protected final AdRequest createRequest() {
        return AdUtils.buildAdRequest(this.context, this.posId, 3);
    }

    @Override
    public void destroyAd() {
        LogTool.debug(TAG, "destroyAd");
        // A second call, or a call while the SDK is not ready, does nothing; in the latter case
        // destroyed stays false.
        if (AdUtils.isSdkReady() && !destroyed) {
            splashView.destroy();
            destroyed = true;
        }
    }

    /**
     * The instance lock covers only logging and posting the Runnable; the real work runs later on
     * the UI thread, which is why destroyed is checked inside run.
     */
    @Override
    public final synchronized void onResult(final int code, final String message, final AdData adData, Object... extras) {
        StringBuilder sb = new StringBuilder();
        sb.append("onResult adData=");
        sb.append(adData != null ? adData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        // If the activity is gone or finishing, nothing is posted, so the listener gets no
        // callback at all for this result.
        if (null == this.activityRef.get() || isActivityFinished(this.activityRef.get())) {
            LogTool.info(TAG, "activity is finished,do nothing!!!");
        } else {
            this.activityRef.get().runOnUiThread(new Runnable() {

                public final void run() {
                    if (!InterSplashAd.this.destroyed) {
                        // Only code 10000 with non-null adData counts as success. A null message
                        // becomes empty, e.g. code 500 with a null message gives "code=500,msg=".
                        if (10000 != code || adData == null) {
                            AdStatistics.report(context, "", InterSplashAd.this.posId, "2", "", null);
                            StringBuilder sb = new StringBuilder();
                            sb.append("code=");
                            sb.append(code);
                            sb.append(",msg=");
                            String logMessage = message;
                            if (logMessage == null) {
                                logMessage = "";
                            }
                            sb.append(logMessage);
                            LogTool.info(InterSplashAd.TAG, sb.toString());
                            ISplashAdListener listener = InterSplashAd.this.getListener();
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("code=");
                            sb2.append(code);
                            sb2.append(",msg=");
                            String failMessage = message;
                            if (failMessage == null) {
                                failMessage = "";
                            }
                            sb2.append(failMessage);
                            listener.onAdFailed(sb2.toString());
                            InterSplashAd.this.splashView.destroy();
                            return;
                        }
                        // notifyAdReady fires before the expiry and screen checks, so a ready
                        // notice can be followed by onAdFailed for the same ad.
                        InterSplashAd.this.notifyAdReady(adData);
                        // Strict comparison: an ad whose expire time equals the current
                        // millisecond still passes, and one millisecond later it fails with 10003.
                        if (System.currentTimeMillis() > adData.getExpireTime()) {
                            LogTool.warn(InterSplashAd.TAG, "now time over ad expire time.");
                            InterSplashAd.this.getListener().onAdFailed("code=10003,msg=now time over ad exp time.");
                            InterSplashAd.this.splashView.destroy();
                        } else if (!ScreenUtils.isFullScreen(InterSplashAd.this.activityRef.get())) {
                            LogTool.warn(InterSplashAd.TAG, "splash ads must be displayed in full screen mode.");
                            InterSplashAd.this.getListener().onAdFailed("code=10206,msg=splash ads must be displayed in full screen mode.");
                            InterSplashAd.this.splashView.destroy();
                        } else if (ScreenUtils.isPortrait(InterSplashAd.this.activityRef.get())) {
                            InterSplashAd.this.splashView.showAd(adData);
                        } else {
                            LogTool.warn(InterSplashAd.TAG, "splash ads can not be displayed in landscape mode.");
                            InterSplashAd.this.getListener().onAdFailed("code=10205,msg=splash ads can not be displayed in landscape mode.");
                            InterSplashAd.this.splashView.destroy();
                        }
                    } else {
                        // A destroyAd that lands between posting and running turns even a good
                        // result into the 11001 failure.
                        InterSplashAd.this.getListener().onAdFailed("code=11001,msg=ad has destroyed.");
                        InterSplashAd.this.splashView.destroy();
                    }
                }
            });
        }
    }

    @Override
    public final void onAdShow(View view, AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdShow adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        // After destroyAd, show and click callbacks produce neither reports nor listener calls.
        if (!destroyed) {
            reportExposure(adItemData, true);
            getListener().onAdShow();
        }
    }

    @Override
    public final void onAdClick(View view, int[] pos, AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdClick adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        if (!destroyed) {
            reportClick(adItemData, true, pos, null);
            handleAdClick(adItemData, true, pos);
            getListener().onAdClick();
        }
    }

    @Override
    public final void onAdDismiss(AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdDismissed adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        if (!destroyed) {
            // The lock is the class object, shared by every InterSplashAd instance; with the
            // dismissed check inside it, only the first close path per ad runs.
            synchronized (InterSplashAd.class) {
                if (!this.dismissed) {
                    // false marks a normal close; onSkipClick passes true for the same report.
                    reportClose(adItemData, false, null);
                    onAdClosed(adItemData);
                    getListener().onAdDismissed();
                    splashView.destroy();
                    this.dismissed = true;
                }
            }
        }
    }

    @Override
    public final void onSkipClick(View view, int[] pos, AdItemData adItemData) {
        StringBuilder sb = new StringBuilder();
        sb.append("onAdSkip adItemData=");
        sb.append(adItemData != null ? adItemData.toString() : "null");
        LogTool.debug(TAG, sb.toString());
        if (!destroyed) {
            synchronized (InterSplashAd.class) {
                if (!this.dismissed) {
                    // Same close sequence as onAdDismiss, differing only in the report flag.
                    reportClose(adItemData, true, null);
                    onAdClosed(adItemData);
                    getListener().onAdDismissed();
                    splashView.destroy();
                    this.dismissed = true;
                }
            }
        }
    }

    /**
     * A creative that cannot show ends the splash like a dismiss, without a close report.
     */
    @Override
    public final void onAdError(String errMsg) {
        LogTool.debug(TAG, "onAdError errMsg=" + (errMsg != null ? errMsg : "null"));
        if (!destroyed) {
            synchronized (InterSplashAd.class) {
                if (!this.dismissed) {
                    // Unlike dismiss and skip, onAdClosed is not called here either.
                    getListener().onAdDismissed();
                    splashView.destroy();
                    this.dismissed = true;
                }
            }
        }
    }
}
