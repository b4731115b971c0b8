/*
 * Runs one banner ad. loadAd goes through BaseAd's sendAdRequest, and the result reaches
 * onAdLoaded on the main thread, which signals readiness and hands the data to bannerView. The
 * view's show, click and close callbacks report through BaseAd's onItemShown, onItemClicked and
 * onItemClosed, then call the listener. The destroyed flag, set by destroyAd, silences later
 * listener changes and callbacks.
 */
package com.oppo.mobad.ad.base;

import android.app.Activity;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.ad.IBannerAd;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.utils.AdUtils;

/**
 * Banner ad. The app adds the banner view to its layout; a loaded ad shows in it at once. Show,
 * click and close are reported and passed on; the close button takes the view off the screen.
 */
public final class BannerAdImpl extends BaseBannerAd implements IBannerAd {

    private static final String TAG = "InterBannerAd";

    public BannerAdImpl(int adType, Activity activity, String posId) {
        super(adType, activity, posId);
    }

    @Override
    public synchronized void destroyAd() {
        LogTool.debug(TAG, "destroyAd");
        // Runs only after the SDK is ready and only once. Called earlier, it leaves destroyed
        // false, so a later call can still tear the view down.
        if (AdUtils.isSdkReady() && !destroyed) {
            bannerView.destroy();
            destroyed = true;
        }
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        LogTool.debug(TAG, "setAdListener " + (null != listener ? listener : "null"));
        // After destroyAd, or before the SDK is ready, the new listener is ignored and the
        // previous one stays.
        if (AdUtils.isSdkReady() && !destroyed) {
            this.listener = listener;
        }
    }

    @Override
    public View getAdView() {
        return bannerView.getView();
    }

    @Override
    public void loadAd() {
        LogTool.debug(TAG, "loadAd");
        // 1 is the ad type checked by checkAdsSupported, and the timeout is 30000 ms. A repeat
        // call within the request interval only logs a warning.
        sendAdRequest(1, DEFAULT_TIMEOUT);
    }

    @Override
    protected AdRequest createRequest() {
        // 1 must match the value given to sendAdRequest in loadAd.
        return AdUtils.buildAdRequest(context, posId, 1);
    }

    @Override
    public void onResult(int code, String msg, AdData adData, Object... objects) {
        // A null or finishing activity drops the result, so no callback reaches a closing screen.
        // The extra objects are not passed on.
        if (!isActivityFinished(activity)) {
            super.onResult(code, msg, adData);
        } else {
            LogTool.warn(TAG, "activity is finished,do nothing!!!");
        }
    }

    @Override
    protected void onAdLoaded(AdData adData) {
        notifyAdReady(adData);
        bannerView.show(adData);
    }

    @Override
    public void onAdShow(View view, AdItemData adItemData) {
        LogTool.debug(TAG, "onAdShow adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        if (!destroyed) {
            onItemShown(adItemData);
            getListener().onAdShow();
        }
    }

    @Override
    public void onAdClick(View view, int[] touchPoints, AdItemData adItemData) {
        LogTool.debug(TAG, "onAdClick " + getCoordinate(touchPoints) + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        if (!destroyed) {
            onItemClicked(adItemData, touchPoints);
            getListener().onAdClick();
        }
    }

    @Override
    public void onAdClose(View view, int[] touchPoints, AdItemData adItemData) {
        LogTool.debug(TAG, "onAdClose " + getCoordinate(touchPoints) + ",adItemData=" + (null != adItemData ? adItemData.toString() : "null"));
        if (!destroyed) {
            // Closing destroys only the view and leaves destroyed false, so this ad still answers
            // later callbacks.
            bannerView.destroy();
            getListener().onAdClose();
            onItemClosed(adItemData);
        }
    }
}
