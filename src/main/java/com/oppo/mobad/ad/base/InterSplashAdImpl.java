/*
 * Splash ad that decides in its constructor whether to request. The steps are: an SDK readiness
 * check, a destroyed check, an optional preload page, a frequency limit, and a support check.
 * Every rejection is posted as a message to the handler, so notifyAdFailed runs after the
 * constructor returns. The request result arrives in onResult, which checks expiry, full screen,
 * portrait and, for video ads, a cached file, on the UI thread before showing. An uncached video
 * fails the request and may start a background download through VideoCacheTask. The static
 * downloadingVideos map is shared with VideoCacheTask and across instances. View callbacks report
 * and forward to the listener, with dismissal delivered once per instance.
 */
package com.oppo.mobad.ad.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.device.storage.StorageTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.cmn.base.device.net.NetTool;
import com.oppo.cmn.base.ui.screen.ScreenUtils;
import com.oppo.mobad.api.ad.ISplashAd;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.view.splash.SplashView;
import com.oppo.mobad.download.request.MaterialDownloadRequest;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.utils.FileCacheUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterSplashAdImpl extends AbstractSplashAd implements ISplashAd {
    private static final String LOG_TAG = "InterSplashAd";
    private static final int MSG_NOTIFY_FAILED = 0;
    private static final String KEY_CODE = "code";
    private static final String KEY_MSG = "msg";
    private static final int MAX_DOWNLOADING_VIDEOS = 2;
    /**
     * Keyed by the md5 of a video URL and shared by every instance and by VideoCacheTask; a
     * concurrent map because tasks add and remove entries from worker threads while
     * cacheNextVideos reads it.
     */
    static Map<String, MaterialDownloadRequest> downloadingVideos = new ConcurrentHashMap<String, MaterialDownloadRequest>();
    // 已通知过广告消失
    private boolean dismissNotified = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so construction
     * needs a Looper thread and failure callbacks run on that thread after the constructor has
     * returned.
     */
    private final Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if (msg != null) {
                try {
                    switch (msg.what) {
                        case MSG_NOTIFY_FAILED: {
                            Bundle data = msg.getData();
                            // A message without a Bundle is ignored, so no failure is reported for
                            // it.
                            if (data != null) {
                                int code = data.getInt(KEY_CODE);
                                String errMsg = data.getString(KEY_MSG);
                                notifyAdFailed(code, errMsg);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    LogTool.debug(LOG_TAG, "", e);
                }
            }
        }
    };

    public InterSplashAdImpl(int adType, Activity activity, String posId, ISplashAdListener adListener, SplashAdParams splashAdParams) {
        super(adType, activity, posId, adListener, splashAdParams);
        // 检查加载广告是否满足条件。
        if (AdUtils.isSdkReady()) {
            // 没有被销毁。
            if (!destroyed) {
                // 关于闪屏预加载
                if (needShowPreload()) {
                    // The preload page is shown before the frequency and support checks, so it
                    // appears even when the request is then rejected.
                    preparePreloadPage();
                }
                // elapsedRealtime is monotonic and unaffected by wall-clock changes; the same
                // value feeds meetLimitFrequency and setLastReqAdTime.
                long curTime = SystemClock.elapsedRealtime();
                // 在请求间隔内。
                if (meetLimitFrequency(curTime)) {
                    // 此广告状态满足条件。
                    int errCode = checkAdsSupported(3);
                    if (errCode == 0) {
                        requestAd();
                        // The request time is recorded only when a request is actually sent, so
                        // rejected attempts do not restart the interval.
                        setLastReqAdTime(curTime);
                    } else {
                        Message msg = handler.obtainMessage(MSG_NOTIFY_FAILED);
                        Bundle data = new Bundle();
                        data.putInt(KEY_CODE, errCode);
                        // The message text for an unsupported ad comes from getErrorMessage for
                        // the code returned by checkAdsSupported.
                        data.putString(KEY_MSG, getErrorMessage(errCode));
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } else {
                    // 不在请求间隔内。
                    Message msg = handler.obtainMessage(MSG_NOTIFY_FAILED);
                    Bundle data = new Bundle();
                    data.putInt(KEY_CODE, 11003);
                    data.putString(KEY_MSG, "you request ad too often.");
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } else {
                // 被销毁。
                Message msg = handler.obtainMessage(MSG_NOTIFY_FAILED);
                Bundle data = new Bundle();
                data.putInt(KEY_CODE, 11001);
                data.putString(KEY_MSG, "ad has destroyed.");
                msg.setData(data);
                handler.sendMessage(msg);
            }
        } else {
            // init sdk failed
            Message msg = handler.obtainMessage(MSG_NOTIFY_FAILED);
            Bundle data = new Bundle();
            data.putInt(KEY_CODE, 11000);
            data.putString(KEY_MSG, "init sdk failed.");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final AdRequest createRequest() {
        // 3 must match the value used with checkAdsSupported in the constructor.
        return AdUtils.buildAdRequest(context, posId, 3);
    }

    @Override
    protected final void onAdPrepared(AdItemData adItemData, String errMsg) {
    }

    @Override
    protected final void onAdPrepareFailed(AdItemData itemData, String errMsg) {
    }

    @Override
    public void destroyAd() {
        LogTool.debug(LOG_TAG, "destroyAd");
        // Guarded so a second call, or a call before the SDK is ready, does nothing; afterwards
        // the view callbacks below ignore events and onResult reports 11001.
        if (AdUtils.isSdkReady() && !destroyed) {
            // 将预加载的闪屏自动销毁。
            splashView.destroy();
            destroyed = true;
        }
    }

    @Override
    public final synchronized void onResult(final int code, final String msg, final AdData adData, Object... extras) {
        LogTool.debug(LOG_TAG, "onResult adData=" + ((adData != null) ? adData.toString() : "null"));
        // The request interval is updated from the result before any activity checks, so it
        // applies even when no callback is delivered.
        setReqAdInterval(code, adData);
        // If the activity is gone or finished, only a log line is written and the listener
        // receives no callback for this request.
        if (null != activityRef.get()) {
            if (!isActivityFinished(activityRef.get())) {
                // The UI-thread Runnable reads destroyed when it runs, so destroyAd called between
                // onResult and the Runnable leads to 11001.
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (!destroyed) {
                            // Gates apply in order, and the first one to fail picks the code:
                            // 10000 with data, not expired (10003), full screen (10206), portrait
                            // (10205), then for video a cached file (10207). For example, a
                            // portrait full-screen video ad whose file is not cached fails with
                            // 10207.
                            if ((10000 == code) && (null != adData)) {
                                // The expiry time is compared with wall-clock milliseconds, not
                                // the elapsedRealtime clock used for request spacing.
                                if (System.currentTimeMillis() <= adData.getExpireTime()) {
                                    if (ScreenUtils.isFullScreen(activityRef.get())) {
                                        if (ScreenUtils.isPortrait(activityRef.get())) {
                                            if (isVideoAd(adData)) {
                                                if (isVideoCached(adData)) {
                                                    // The listener hears onAdReady before the view
                                                    // starts showing the ad.
                                                    notifyAdReady(adData);
                                                    splashView.showAd(adData);
                                                } else {
                                                    LogTool.warn(LOG_TAG, "no cached video splash ad to play.");
                                                    // 缓存一下接下来广告中包含的视频。
                                                    cacheNextVideos(adData);
                                                    notifyAdFailed(10207, "no cached video splash ad to play.");
                                                }
                                            } else {
                                                notifyAdReady(adData);
                                                splashView.showAd(adData);
                                            }
                                        } else {
                                            LogTool.warn(LOG_TAG, "splash ads can not be displayed in landscape mode.");
                                            notifyAdFailed(10205, "splash ads can not be displayed in landscape mode.");
                                        }
                                    } else {
                                        LogTool.warn(LOG_TAG, "splash ads must be displayed in full screen mode.");
                                        notifyAdFailed(10206, "splash ads must be displayed in full screen mode.");
                                    }
                                } else {
                                    LogTool.warn(LOG_TAG, "now time over ad expire time.");
                                    notifyAdFailed(10003, "now time over ad expire time.");
                                }
                            } else {
                                LogTool.info(LOG_TAG, "code=" + code + ",msg=" + ((msg != null) ? msg : ""));
                                notifyAdFailed(code, msg);
                            }
                        } else {
                            notifyAdFailed(11001, "ad has destroyed.");
                        }
                    }
                });
            } else {
                LogTool.info(LOG_TAG, "activity is finished,do nothing!!!");
            }
        } else {
            LogTool.info(LOG_TAG, "activity is finished,do nothing!!!");
        }
    }

    @Override
    public final void onAdError(String exception) {
        LogTool.debug(LOG_TAG, "onAdError adItemData=null,errMsg=" + ((exception != null) ? exception : "null"));
        // Only the listener is told of dismissal here; unlike onSkipClick and onAdDismiss, no
        // close report is made and onAdClosed is not called.
        if (!destroyed) {
            // The lock is the class object, so it is shared by every instance. Together with
            // dismissNotified, it means onAdDismissed reaches the listener at most once per
            // instance, whichever of onAdError, onSkipClick or onAdDismiss comes first.
            synchronized (InterSplashAdImpl.class) {
                if (!dismissNotified) {
                    getListener().onAdDismissed();
                    dismissNotified = true;
                }
            }
        }
    }

    private void requestAd() {
        // 调用SDK请求广告
        requestManager.request(posId, createRequest(), this, adParams.fetchTimeout, true);
    }

    private void preparePreloadPage() {
        splashView.showPreloadPage();
    }

    private boolean needShowPreload() {
        boolean flag = adParams.showPreLoadPage;
        LogTool.debug(LOG_TAG, "needShowPreload=" + flag);
        return flag;
    }

    /**
     * Looks only at the first material of the first ad item; missing data or any exception gives
     * false.
     */
    private static boolean isVideoAd(AdData adData) {
        boolean isVideoAd = false;
        try {
            if ((adData != null) && (null != adData.getAdItemList())
                    && (adData.getAdItemList().size() > 0)) {
                AdItemData adItemData = adData.getAdItemList().get(0);
                if (adItemData != null && null != adItemData.getMaterialList()
                        && adItemData.getMaterialList().size() > 0
                        && null != adItemData.getMaterialList().get(0)) {
                    MaterialData materialData = adItemData.getMaterialList().get(0);
                    if ((SplashView.MATERIAL_TYPE_VIDEO == materialData
                            .getMaterialType())
                            || (SplashView.MATERIAL_TYPE_CONTAINER_VIDEO == materialData
                                    .getMaterialType())) {
                        isVideoAd = true;
                    }
                }
            }
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "isVideoAd=" + isVideoAd);
        return isVideoAd;
    }

    /**
     * Checks the first file of the first material of the first item against the file cache by URL
     * and md5; any missing level or exception gives false.
     */
    private static boolean isVideoCached(AdData adData) {
        boolean flag = false;
        try {
            if ((adData != null) && (null != adData.getAdItemList())
                    && (adData.getAdItemList().size() > 0)) {
                AdItemData adItemData = adData.getAdItemList().get(0);
                if (adItemData != null && null != adItemData.getMaterialList()
                        && adItemData.getMaterialList().size() > 0
                        && null != adItemData.getMaterialList().get(0)) {
                    MaterialData materialData = adItemData.getMaterialList().get(0);
                    if (null != materialData.getMaterialFileList()
                            && materialData.getMaterialFileList().size() > 0) {
                        MaterialFileData materialFileData = materialData
                                .getMaterialFileList().get(0);
                        if (materialFileData != null
                                && FileCacheUtils.isFileCached(
                                        materialFileData.getUrl(),
                                        materialFileData.getMd5())) {
                            flag = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogTool.debug(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "isVideoCached=" + flag);
        return flag;
    }

    /**
     * Walks the items in order, skipping those with no file or an already cached file. At the
     * first uncached file it either starts one download or gives up, and both branches break, so
     * each call starts at most one download.
     */
    private void cacheNextVideos(AdData adData) {
        LogTool.debug(LOG_TAG, "cacheNextVideo");
        List<AdItemData> adItemDataList;
        if ((adData != null) && (adData.getAdItemList() != null)
                && (adData.getAdItemList().size() > 0)) {
            adItemDataList = adData.getAdItemList();
            int len = adItemDataList.size();
            for (int i = 0; i < len; i++) {
                AdItemData adItemData = adItemDataList.get(i);
                MaterialFileData materialFileData = getFirstMaterialFile(adItemData);
                if (materialFileData != null
                        && !FileCacheUtils.isFileCached(materialFileData.getUrl(),
                                materialFileData.getMd5())) {
                    // 视频未被缓存
                    // 进行缓存
                    String key = AdUtils.md5(materialFileData.getUrl());
                    LogTool.debug(LOG_TAG, "sDownloadingVideoMap.size=" + downloadingVideos.size());
                    // The file must not already be downloading, fewer than 2 downloads may be in
                    // flight, Wi-Fi must be connected, and more than 2048 * 1024 * 1024 =
                    // 2,147,483,648 bytes must be free; the L suffixes keep the product from
                    // overflowing int.
                    if (downloadingVideos.size() < MAX_DOWNLOADING_VIDEOS && !downloadingVideos.containsKey(key)
                            && NetTool.isWifiConnected(context)
                            && StorageTool.getAvailableBytes() > (2048L * 1024L * 1024L)) {
                        // 满足缓存视频条件
                        LogTool.debug(LOG_TAG, "meet cache video conditions,cache materialFileData=" + materialFileData.toString());
                        cacheVideo(materialFileData);
                        break;
                    } else {
                        // 不满足缓存视频条件
                        LogTool.debug(LOG_TAG, "don't meet cache video conditions");
                        break;
                    }
                }
            }
        }
    }

    private void cacheVideo(MaterialFileData materialFileData) {
        // The download runs on a ThreadTool worker thread, off the UI thread that called
        // cacheNextVideos.
        ThreadTool.execute(new VideoCacheTask(this, materialFileData));
    }

    /**
     * Returns null when any level is null or empty; unlike isVideoCached it does not check the
     * first material file for null, and it catches no exceptions.
     */
    private static MaterialFileData getFirstMaterialFile(AdItemData adItemData) {
        MaterialFileData materialFileData = null;
        if ((adItemData != null) && (adItemData.getMaterialList() != null)
                && (adItemData.getMaterialList().size() > 0)) {
            MaterialData materialData = adItemData.getMaterialList().get(0);
            if ((materialData != null) && (materialData.getMaterialFileList() != null)
                    && (materialData.getMaterialFileList().size() > 0)) {
                materialFileData = materialData.getMaterialFileList().get(0);
            }
        }
        return materialFileData;
    }

    @Override
    public final void onAdShow(View view, AdItemData adItemData) {
        LogTool.debug(LOG_TAG, "onAdShow view=" + ((view != null) ? view.getId() : "null") + ",adItemData=" + ((adItemData != null) ? adItemData.toString() : "null"));
        if (!destroyed) {
            // The expose time is recorded before the validity check.
            exposeTime = SystemClock.elapsedRealtime();
            LogTool.debug(LOG_TAG, "mExposeTime=" + exposeTime);
            // true is passed when the exposure is valid.
            if (isValidExpose(adItemData)) {
                reportExposure(adItemData, true);
            } else {
                reportExposure(adItemData, false);
            }
            // Tracking URLs are reported with false and onAdShow is called whether the exposure
            // was valid or not.
            reportTrackingUrls(adItemData, false);
            getListener().onAdShow();
        }
    }

    @Override
    public final void onAdClick(View view, int[] pos, AdItemData adItemData) {
        LogTool.debug(LOG_TAG, "onAdClick view=" + ((view != null) ? view.getId() : "null") + "," + getCoordinate(pos) + ",adItemData=" + ((adItemData != null) ? adItemData.toString() : "null"));
        if (!destroyed) {
            clickTime = SystemClock.elapsedRealtime();
            LogTool.debug(LOG_TAG, "mClickTime=" + clickTime);
            // The validity result only changes the flag passed on; invalid clicks are still
            // reported and forwarded.
            if (isValidClick(adItemData)) {
                reportClick(adItemData, true, pos);
            } else {
                reportClick(adItemData, false, pos);
            }
        }
    }

    private void reportClick(AdItemData adItemData, boolean validClick, int[] pos) {
        // Order is report, then click handling, then the listener, and the listener is told of
        // every click, valid or not.
        reportClick(adItemData, validClick, pos, null);
        handleAdClick(adItemData, validClick, pos);
        getListener().onAdClick();
    }

    /**
     * Passes true to reportClose, where onAdDismiss passes false. Both share the same
     * once-only guard.
     */
    @Override
    public final void onSkipClick(View view, int[] pos, AdItemData adItemData) {
        LogTool.debug(LOG_TAG, "onAdClose view=" + ((view != null) ? view.getId() : "null") + "," + getCoordinate(pos) + ",adItemData=" + ((adItemData != null) ? adItemData.toString() : "null"));
        if (!destroyed) {
            synchronized (InterSplashAdImpl.class) {
                if (!dismissNotified) {
                    reportClose(adItemData, true, null);
                    // The close is reported and onAdClosed runs before the listener hears
                    // onAdDismissed.
                    onAdClosed(adItemData);
                    getListener().onAdDismissed();
                    dismissNotified = true;
                }
            }
        }
    }

    @Override
    public final void onAdDismiss(AdItemData adItemData) {
        LogTool.debug(LOG_TAG, "onAdDismissed adItemData=" + ((adItemData != null) ? adItemData.toString() : "null"));
        if (!destroyed) {
            synchronized (InterSplashAdImpl.class) {
                if (!dismissNotified) {
                    // Same path as onSkipClick except that false is passed to reportClose.
                    reportClose(adItemData, false, null);
                    onAdClosed(adItemData);
                    getListener().onAdDismissed();
                    dismissNotified = true;
                }
            }
        }
    }
}
