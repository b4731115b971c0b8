/*
 * Runs an interstitial ad through its lifecycle. loadAd applies a frequency limit and a support
 * check, then sends a type-2 request. onResult stores the returned AdData under a lock on the UI
 * thread, and showAd later displays it if its code is 10000 and it has not expired. The view calls
 * back onAdShow, onAdClick, onAdClose and onBackKeyDown, which report statistics and forward
 * events to the app listener. Once destroyed is set, every one of these entry points does nothing.
 */
package com.oppo.mobad.ad.base;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.ad.IInterstitialAd;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.utils.AdUtils;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class InterstitialAdImpl extends BaseInterstitialAd implements IInterstitialAd {

    private static final String TAG = "InterInterstitialAd";

    // 广告数据
    private static final ReadWriteLock adDataLock = new ReentrantReadWriteLock();
    /**
     * Latest successful ad from onResult, read by showAd; guarded by the static adDataLock, which
     * all instances share.
     */
    private AdData adData;

    public InterstitialAdImpl(int adType, Activity activity, String placementId) {
        super(adType, activity, placementId);
    }

    @Override
    public synchronized void destroyAd() {
        LogTool.debug(TAG, "destroyAd");
        if (AdUtils.isSdkReady() && !destroyed) {
            // 销毁ui
            interstitialView.destroy();
            destroyed = true;
        }
    }

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        LogTool.debug(TAG, "setAdListener " + (null != listener ? listener : "null"));
        // The listener is ignored when the SDK is not ready or the ad is already destroyed.
        if (AdUtils.isSdkReady() && !destroyed) {
            this.listener = listener;
        }
    }

    @Override
    protected void onAdStart(AdItemData adData, String from) {

    }

    @Override
    protected void onAdEnd(AdItemData adData, String from) {

    }

    @Override
    public void loadAd() {
        LogTool.debug(TAG, "loadAd");
        if (AdUtils.isSdkReady() && !destroyed) {
            // elapsedRealtime is monotonic, so changing the wall clock cannot get around the
            // request interval.
            long nowElapsedRealTime = SystemClock.elapsedRealtime();
            if (!meetLimitFrequency(nowElapsedRealTime)) {
                LogTool.warn(TAG, "you invoke loadAd method to often!!!" + "please invoke after " + getReqAdInterval() + " millisecond!");
            } else {
                // 校验是否可以请求
                int code;
                // Type 2 matches the request built by createRequest. A nonzero code is passed to
                // the app as the failure reason.
                if ((code = checkAdsSupported(2)) == 0) {
                    // 请求广告
                    requestManager.request(posId, createRequest(), this, DEFAULT_TIMEOUT, true);
                    // 记录上次调用loadAd接口的时间
                    setLastReqAdTime(nowElapsedRealTime);
                } else {
                    // 回调失败
                    notifyAdFailed(code, getErrorMessage(code));
                }
            }
        }
    }

    // 请求广告
    private void startRequest() {
        // Sends the same request as loadAd, but without the frequency check or the support check.
        requestManager.request(posId, createRequest(), this, DEFAULT_TIMEOUT, true);
    }

    @Override
    protected AdRequest createRequest() {
        return AdUtils.buildAdRequest(context, posId, 2);
    }

    @Override
    public void onAdClick(View view, int[] clickArea, AdItemData adItemData) {
        LogTool.debug(TAG, "onAdClick view=" + (null != view ? view.getId() : "null") + "," + getCoordinate(clickArea) + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        if (!destroyed) {
            // 记录点击时间
            clickTime = SystemClock.elapsedRealtime();
            LogTool.debug(TAG, "mClickTime=" + clickTime);
            // 是否为有效点击
            if (isValidClick(adItemData)) {
                reportClick(adItemData, true, clickArea);
            } else {
                reportClick(adItemData, false, clickArea);
            }
        }
    }

    /**
     * Order: the tracking report, then click handling with the validity flag, then the app
     * callback; onAdClick reaches the app for invalid clicks too.
     */
    private void reportClick(AdItemData adItemData, boolean validClick, int[] clickArea) {
        // 上报监测
        reportClick(adItemData, validClick, clickArea, null);
        handleAdClick(adItemData, validClick, clickArea);
        // 回调app
        getListener().onAdClick();
    }

    @Override
    public void onAdClose(View view, int[] clickArea, AdItemData adItemData) {
        LogTool.debug(TAG, "onAdClose view=" + (null != view ? view.getId() : "null") + "," + getCoordinate(clickArea) + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        // Close follows this order: destroy the view, tell the app, report the close with false,
        // then run onAdClosed; onBackKeyDown follows the same order but reports true.
        if (!destroyed) {
            // 销毁ui
            interstitialView.destroy();
            // 回调给app
            getListener().onAdClose();
            // 上报监测
            reportClose(adItemData, false, null);
            onAdClosed(adItemData);
        }
    }

    @Override
    public void onAdShow(View view, AdItemData adItemData) {
        // The app's onAdShow is called before exposeTime is recorded and before the exposure is
        // reported as valid or invalid.
        LogTool.debug(TAG, "onAdShow view=" + (null != view ? view.getId() : "null") + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        if (!destroyed) {
            // 回调给app
            getListener().onAdShow();
            // 记录展现时间
            exposeTime = SystemClock.elapsedRealtime();
            LogTool.debug(TAG, "mExposeTime=" + exposeTime);
            // 上报监测
            if (isValidExpose(adItemData)) {
                reportExposure(adItemData, true);
            } else {
                reportExposure(adItemData, false);
            }
            reportTrackingUrls(adItemData, false);
        }
    }

    @Override
    public void onBackKeyDown(KeyEvent keyEvent, AdItemData adItemData) {
        LogTool.debug(TAG, "onBackKeyDown keyEvent=" + (null != keyEvent ? keyEvent : "null") + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        // The back key is handled like a close button.
        if (!destroyed) {
            // 销毁ui
            interstitialView.destroy();
            // 回调给app
            getListener().onAdClose();
            // 上报监测
            reportClose(adItemData, true, null);
            onAdClosed(adItemData);
        }
    }

    @Override
    public synchronized void showAd() {
        LogTool.debug(TAG, "showAd");
        if (AdUtils.isSdkReady() && !destroyed) {
            // Both null data and any code other than 10000 fall through to render failure 10006.
            if (null != getAdData() && 10000 == getAdData().getCode()) {
                // Expiry is checked against wall-clock time; a now value equal to expireTime still
                // counts as valid, e.g. 1000 <= 1000 shows the ad.
                if (System.currentTimeMillis() <= getAdData().getExpireTime()) {
                    // 广告有效
                    notifyAdExposed(getAdData());
                    // 展示
                    interstitialView.show(getAdData());
                }
                // 广告已过期
                else {
                    LogTool.error(TAG, "now time over ad expire time.");
                    notifyRenderFailed(10003, "now time over ad expire time.");
                }
            }
            // 广告数据为空
            else {
                LogTool.error(TAG, "ad data is null.");
                notifyRenderFailed(10006, "interstitial ad data is null.");
            }
        }
    }

    @Override
    public void showAdAsPopupWindow() {
        LogTool.debug(TAG, "showAdAsPopupWindow");
        AdUtils.isSdkReady();
    }

    @Override
    public void closeAdPopupWindow() {
        LogTool.debug(TAG, "closeAdPopupWindow");
        AdUtils.isSdkReady();
    }

    private void setAdData(AdData data) {
        try {
            adDataLock.writeLock().lock();
            adData = data;
        } finally {
            adDataLock.writeLock().unlock();
        }
    }

    private AdData getAdData() {
        try {
            adDataLock.readLock().lock();
            return adData;
        } finally {
            adDataLock.readLock().unlock();
        }
    }

    @Override
    public synchronized void onResult(final int code, final String msg, final AdData adData, Object... objects) {
        LogTool.debug(TAG, "onResult adData=" + (null != adData ? adData.toString() : "null"));
        // Activity是否finish
        if (!isActivityFinished(activity)) {
            // runOnUiThread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // destroyed is checked again on the UI thread, because destroyAd may run
                    // between posting and execution.
                    if (!destroyed) {
                        // 成功
                        if (10000 == code && null != adData) {
                            setAdData(adData);
                            notifyAdReady(adData);
                        }
                        // 失败
                        else {
                            LogTool.warn(TAG, "code=" + code + ",msg=" + (null != msg ? msg : ""));
                            notifyAdFailed(code, msg);
                        }
                        // The next request interval is updated after both success and failure,
                        // with adData possibly null.
                        setReqAdInterval(code, adData);
                    }
                }
            });
        } else {
            LogTool.warn(TAG, "activity is finished,do nothing!!!");
        }
    }

}
