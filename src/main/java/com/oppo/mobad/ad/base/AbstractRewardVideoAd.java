/*
 * Keeps the shared state and callback plumbing for reward video ads: the app listener, plus the
 * current ad item and material file data, each read and written under its own read-write lock. The
 * notify methods log at once, then post a Runnable to the main looper. That Runnable reports a
 * statistic event first and calls the listener second, so the app always gets its callbacks on the
 * main thread.
 */
package com.oppo.mobad.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialFileData;
import com.oppo.mobad.biz.ui.listener.VideoStateListener;
import com.oppo.mobad.helper.AdHelper;
import com.oppo.mobad.helper.IAdHelper;
import com.oppo.mobad.utils.AdStatistics;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractRewardVideoAd extends BaseAd implements IWebActionListener, VideoStateListener {

    // 视频激励listener
    private IRewardVideoAdListener listener;

    // 广告点击、展现数据类
    private AdItemData adItemData;
    /**
     * Static, so one lock is shared by every reward video ad instance, even though each instance
     * stores its own adItemData.
     */
    private static final ReadWriteLock adItemLock = new ReentrantReadWriteLock();
    // 应用素材数据
    private MaterialFileData materialFileData;
    /**
     * Static like adItemLock, so all instances share one lock for their material data.
     */
    private static final ReadWriteLock materialLock = new ReentrantReadWriteLock();

    protected IAdHelper adHelper;
    protected int playMode = 0;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public AbstractRewardVideoAd(int adType, Context context, String posId, IRewardVideoAdListener listener) {
        super(adType, context, posId);
        this.listener = listener;
        adHelper = new AdHelper(this.context);
    }

    /**
     * Falls back to IRewardVideoAdListener.NONE, so callers never need a null check when no
     * listener was passed to the constructor.
     */
    protected final IRewardVideoAdListener getListener() {
        return null != listener ? listener : IRewardVideoAdListener.NONE;
    }

    protected final void setAdItemData(AdItemData data) {
        try {
            adItemLock.writeLock().lock();
            adItemData = data;
        } finally {
            adItemLock.writeLock().unlock();
        }
    }

    protected final AdItemData getAdItemData() {
        try {
            adItemLock.readLock().lock();
            return adItemData;
        } finally {
            adItemLock.readLock().unlock();
        }
    }

    protected final void setMaterialFileData(MaterialFileData data) {
        try {
            materialLock.writeLock().lock();
            materialFileData = data;
        } finally {
            materialLock.writeLock().unlock();
        }
    }

    protected final MaterialFileData getMaterialFileData() {
        try {
            materialLock.readLock().lock();
            return materialFileData;
        } finally {
            materialLock.readLock().unlock();
        }
    }

    /**
     * Only exceptions thrown while logging or posting are caught here; anything thrown later
     * inside the posted Runnable is not caught.
     */
    protected final void notifyAdReady(final AdData adData) {
        try {
            // log
            LogTool.debug("IRewardVideoWidgetListener", "notifyOnAdReady");
            // 回调app
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null adData means nothing is reported and onAdSuccess is never called.
                    if (null != adData) {
                        // Reports event "1" with the id and extra taken from the ad data, before
                        // the app is told the ad is ready.
                        AdStatistics.report(context, getStatAdId(adData), posId, "1", getStatExtra(adData), null);
                        getListener().onAdSuccess();
                    }
                }
            });
        } catch (Exception e) {
            LogTool.debug("IRewardVideoWidgetListener", "", e);
        }
    }

    protected final void notifyAdFailed(final int code, final String msg) {
        try {
            // log
            LogTool.debug("IRewardVideoWidgetListener", "notifyOnAdFailed code=" + code + ",msg=" + (null != msg ? msg : "null"));
            // 回调app
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The code becomes the "rsCode" entry, e.g. code 10003 gives
                    // {"rsCode":"10003"}, sent with event "2" and an empty ad id.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("rsCode", code + "");
                    AdStatistics.report(context, "", posId, "2", "", map);
                    // A null msg becomes an empty string, e.g. code 5 gives "code=5,msg=".
                    getListener().onAdFailed("code=" + code + ",msg=" + (null != msg ? msg : ""));
                }
            });
        } catch (Exception e) {
            LogTool.debug("IRewardVideoWidgetListener", "", e);
        }
    }

    /**
     * Same flow as notifyAdFailed, but it reports event "4" and calls onVideoPlayError instead of
     * onAdFailed.
     */
    protected final void notifyRenderFailed(final int code, final String msg) {
        try {
            // log
            LogTool.debug("IRewardVideoWidgetListener", "notifyOnRenderFailed code=" + code + ",msg=" + (null != msg ? msg : "null"));
            // 回调app
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("rsCode", code + "");
                    AdStatistics.report(context, "", posId, "4", "", map);
                    getListener().onVideoPlayError("code=" + code + ",msg=" + (null != msg ? msg : ""));
                }
            });
        } catch (Exception e) {
            LogTool.debug("IRewardVideoWidgetListener", "", e);
        }
    }

}
