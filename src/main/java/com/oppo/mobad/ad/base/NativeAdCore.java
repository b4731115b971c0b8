/*
 * Loads native ads and hands each returned item to the app as plain texts and files, leaving
 * rendering to the app. loadAd sends a type-4 request, and createRequest builds that request with
 * the same type. The result comes back through onAdLoaded or notifyAdFailed; each reports a
 * statistics event and then calls the listener. Each item wrapper reads the outer destroyed flag,
 * so shows and clicks are ignored once destroyAd has set it.
 */
package com.oppo.mobad.ad.base;

import android.content.Context;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.api.ad.INativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdParams;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.material.MaterialFileAdapter;
import com.oppo.mobad.utils.AdStatistics;
import com.oppo.mobad.utils.AdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native ad: the app receives each item's texts and files and renders them itself. It tells the
 * ad when an item is shown and clicked; both are reported and the click runs the item's action.
 */
public final class NativeAdCore extends BaseAd implements INativeAd {

    private static final String TAG = "NativeAdCore";

    /**
     * May be null; getListener swaps in INativeAdListener.NONE, so callbacks need no null check.
     */
    private final INativeAdListener listener;
    /**
     * The timeout in milliseconds, kept as the long that sendAdRequest receives.
     */
    private final long fetchTimeout;

    public NativeAdCore(int adType, Context context, String posId, INativeAdListener listener) {
        // Uses the base class DEFAULT_TIMEOUT, narrowed to int to fit the other constructor's
        // parameter.
        this(adType, context, posId, (int) DEFAULT_TIMEOUT, listener);
    }

    public NativeAdCore(int adType, Context context, String posId, int timeoutMs, INativeAdListener listener) {
        super(adType, context, posId);
        this.fetchTimeout = timeoutMs;
        this.listener = listener;
    }

    private INativeAdListener getListener() {
        return null != listener ? listener : INativeAdListener.NONE;
    }

    @Override
    public void loadAd(NativeAdParams params) {
        LogTool.debug(TAG, "loadAd params=" + params);
        // The params object is written to the log here and is not passed on to the request.
        sendAdRequest(4, fetchTimeout);
    }

    @Override
    protected AdRequest createRequest() {
        // 4 must match the value given to sendAdRequest in loadAd.
        return AdUtils.buildAdRequest(context, posId, 4);
    }

    @Override
    public void destroyAd() {
        LogTool.debug(TAG, "destroyAd");
        // The flag is set only while the SDK is ready; repeated calls change nothing.
        if (AdUtils.isSdkReady() && !destroyed) {
            destroyed = true;
        }
    }

    /**
     * Reports event "1", then hands the items to the app.
     */
    @Override
    protected void onAdLoaded(AdData adData) {
        List<INativeAdData> list = new ArrayList<INativeAdData>();
        // Null items are skipped, so the app may get fewer items than the response held, or an
        // empty list, which still counts as success.
        for (AdItemData adItemData : adData.getAdItemList()) {
            if (null != adItemData) {
                list.add(new NativeAdData(adItemData));
            }
        }
        // The load event is reported before the app's callback runs, so it is recorded even if
        // that callback fails.
        AdStatistics.report(context, getStatAdId(adData), posId, "1", getStatExtra(adData), null);
        getListener().onAdSuccess(list);
    }

    /**
     * Reports event "2" with rsCode, then tells the app.
     */
    @Override
    protected void notifyAdFailed(int code, String msg) {
        Map<String, String> extraData = new HashMap<String, String>();
        // The numeric code becomes a string, so code 5 is sent as rsCode "5"; there is no ad id to
        // report on failure.
        extraData.put("rsCode", String.valueOf(code));
        AdStatistics.report(context, "", posId, "2", "", extraData);
        getListener().onAdFailed(new NativeAdError(code, msg));
    }

    private static List<INativeAdFile> toAdFiles(List<MaterialFileData> files) {
        // A new list is built on each call; a null input gives an empty list, and null entries are
        // dropped.
        List<INativeAdFile> adFiles = new ArrayList<INativeAdFile>();
        if (null != files) {
            for (MaterialFileData file : files) {
                if (null != file) {
                    adFiles.add(new MaterialFileAdapter(file));
                }
            }
        }
        return adFiles;
    }

    /**
     * One item as the app sees it: the texts and files of its first material.
     */
    private final class NativeAdData implements INativeAdData {
        private final AdItemData adItemData;
        private final MaterialData materialData;

        NativeAdData(AdItemData adItemData) {
            this.adItemData = adItemData;
            // Only the first material is used; a null or empty material list leaves this null, and
            // every getter then returns null or an empty file list.
            this.materialData = null != adItemData.getMaterialList() && adItemData.getMaterialList().size() > 0
                    ? adItemData.getMaterialList().get(0) : null;
        }

        @Override
        public String getTitle() {
            return null != materialData ? materialData.getTitle() : null;
        }

        @Override
        public String getDesc() {
            return null != materialData ? materialData.getDesc() : null;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return toAdFiles(null != materialData ? materialData.getIconFileList() : null);
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return toAdFiles(null != materialData ? materialData.getImageFileList() : null);
        }

        @Override
        public void onAdShow(View view) {
            LogTool.debug(TAG, "onAdShow adItemData=" + adItemData);
            // Reads the outer destroyed flag at call time, so an item the app still holds stops
            // reporting after destroyAd.
            if (!destroyed) {
                onItemShown(adItemData);
            }
        }

        @Override
        public void onAdClick(View view) {
            LogTool.debug(TAG, "onAdClick adItemData=" + adItemData);
            if (!destroyed) {
                // The second argument is null because the app's click carries no extra data.
                onItemClicked(adItemData, null);
            }
        }
    }
}
