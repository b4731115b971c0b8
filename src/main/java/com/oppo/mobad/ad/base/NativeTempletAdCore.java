package com.oppo.mobad.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.ad.INativeTempletAd;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdParams;
import com.oppo.mobad.api.params.NativeAdSize;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.callback.BannerAdInteraction;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.view.banner.BannerView;
import com.oppo.mobad.biz.ui.view.banner.BannerViewImpl;
import com.oppo.mobad.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Native template ad: each item comes as a ready view of the requested size that the app adds to
 * its layout. Show, click and close of a view are reported, and the click runs the item's action.
 */
public final class NativeTempletAdCore extends BaseNativeTempletAd implements INativeTempletAd {

    private static final String TAG = "NativeTempletAdCore";

    /**
     * The context the app passed in; the views are built with it.
     */
    private final Context viewContext;
    /**
     * The views are destroyed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The views handed to the app, destroyed with the ad.
     */
    private final List<TempletAdView> adViews = new ArrayList<TempletAdView>();

    public NativeTempletAdCore(int adType, Context context, String posId, NativeAdSize nativeAdSize,
                               INativeTempletAdListener listener) {
        super(adType, context, posId, nativeAdSize, listener);
        viewContext = context;
    }

    @Override
    public void loadAd(NativeAdParams params) {
        LogTool.debug(TAG, "loadAd params=" + params);
        sendAdRequest(4, DEFAULT_TIMEOUT);
    }

    /**
     * A template ad is a native ad (type 4) that the SDK renders.
     */
    @Override
    protected AdRequest createRequest() {
        return AdUtils.buildAdRequest(context, posId, 4);
    }

    @Override
    protected void onAdLoaded(AdData adData) {
        List<INativeTempletAdView> list = new ArrayList<INativeTempletAdView>();
        for (AdItemData adItemData : adData.getAdItemList()) {
            if (null != adItemData) {
                TempletAdView adView = new TempletAdView(adItemData);
                adViews.add(adView);
                list.add(adView);
            }
        }
        notifyAdSuccess(adData, list);
    }

    @Override
    protected void notifyAdFailed(int code, String msg) {
        notifyAdFailed(new NativeAdError(code, msg));
    }

    /**
     * Takes every view handed out off the screen.
     */
    @Override
    public void destroyAd() {
        LogTool.debug(TAG, "destroyAd");
        if (AdUtils.isSdkReady() && !destroyed) {
            destroyed = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TempletAdView adView : adViews) {
                        adView.destroy();
                    }
                    adViews.clear();
                }
            });
        }
    }

    /**
     * One item drawn by a banner view at the ad's size.
     */
    private final class TempletAdView implements INativeTempletAdView, BannerAdInteraction {
        private final BannerView bannerView;

        TempletAdView(AdItemData adItemData) {
            bannerView = new BannerViewImpl(viewContext, this);
            bannerView.show(adItemData, null != adSize ? adSize.widthInDp : 0, null != adSize ? adSize.heightInDp : 0);
        }

        @Override
        public View getAdView() {
            return bannerView.getView();
        }

        @Override
        public void destroy() {
            bannerView.destroy();
        }

        @Override
        public void onAdShow(View view, AdItemData adItemData) {
            LogTool.debug(TAG, "onAdShow adItemData=" + adItemData);
            if (!destroyed) {
                onItemShown(adItemData);
            }
        }

        @Override
        public void onAdClick(View view, int[] touchPoints, AdItemData adItemData) {
            LogTool.debug(TAG, "onAdClick " + getCoordinate(touchPoints) + ",adItemData=" + adItemData);
            if (!destroyed) {
                onItemClicked(adItemData, touchPoints);
            }
        }

        /**
         * The close button takes the view off the screen.
         */
        @Override
        public void onAdClose(View view, int[] touchPoints, AdItemData adItemData) {
            LogTool.debug(TAG, "onAdClose " + getCoordinate(touchPoints) + ",adItemData=" + adItemData);
            if (!destroyed) {
                bannerView.destroy();
                onItemClosed(adItemData);
            }
        }
    }
}
