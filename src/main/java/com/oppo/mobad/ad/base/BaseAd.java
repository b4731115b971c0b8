/*
 * Base for an ad bound to one placement id (posId). It fetches the ad through RequestManager,
 * limits how often each placement may fetch, reports exposures, clicks, closes and video moments
 * through StatUtils, and carries out the action of a clicked item. A fetch runs sendAdRequest,
 * then RequestManager with this object as callback, then onResult. onResult moves to the main
 * thread, passes items to onAdLoaded or a code to notifyAdFailed, and then stores the server's
 * request interval. A click runs onItemClicked, then handleAdClick, which picks a handler on a
 * worker thread by interaction type. The throttle maps are static, so all instances with the same
 * posId share one throttle.
 */
package com.oppo.mobad.ad.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

import com.b.a.instant.data.CursorHandler;
import com.oppo.cmn.base.codec.UrlCodec;
import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.cmn.biz.instant.InstantTool;
import com.oppo.cmn.biz.market.MarketTool;
import com.oppo.cmn.biz.sign.SignTool;
import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.mobad.activity.AdActivity;
import com.oppo.mobad.biz.net.RequestManager;
import com.oppo.mobad.biz.net.request.AdRequest;
import com.oppo.mobad.biz.ui.data.AdData;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.callback.AdActionCallback;
import com.oppo.mobad.callback.ChannelResultCallback;
import com.oppo.mobad.helper.MarketHandler;
import com.oppo.mobad.helper.MarketHandlerImpl;
import com.oppo.mobad.utils.AdCallbackManager;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.utils.CommonUtils;
import com.oppo.mobad.utils.StatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告活动的基类
 */
public abstract class BaseAd implements ChannelResultCallback, AdActionCallback {

    /***************************************字段定义 start***************************************/
    // default ok or fail
    protected static final int DEFAULT_VALUE = 0;
    /**
     * 30 * 1000 = 30000 ms, which is thirty seconds.
     */
    protected static final long DEFAULT_TIMEOUT = 30 * 1000;

    // OppoAds contants
    private static final String UNION_TOKEN_PARAM = "oppo_union_token=";
    /**
     * Tag for every log line written by this class.
     */
    private static final String LOG_TAG = "InterBaseAd";

    /**
     * The two permissions are checked together with CommonUtils.hasPermissions. When that check
     * fails, both are asked for in a single requestPermissions call.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The requesting activity receives this code in its onRequestPermissionsResult. That callback
     * is the only place where the user's answer arrives.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10000;

    /**
     * 控制上次请求广告时间
     */
    private static Map lastReqAdTimes = new ConcurrentHashMap<>();
    /**
     * 控制请求广告的间隔时间
     */
    private static Map reqAdIntervals = new ConcurrentHashMap<>();

    /**
     * Stored as given. checkAdsSupported and sendAdRequest take the ad type as a parameter and do
     * not read this field.
     */
    protected int adType;
    /**
     * 曝光时间
     */
    protected long exposeTime = 0;
    /**
     * 点击时间
     */
    protected long clickTime = 0;

    /**
     * Always the application context, never the caller's activity. That is why loadWebPage has to
     * add FLAG_ACTIVITY_NEW_TASK, and why the install receiver in watchInstall is registered on
     * it.
     */
    protected Context context;
    protected boolean isClicked;
    /**
     * Key of both static throttle maps. It is also sent with every request and with every
     * statistics report.
     */
    protected String posId;
    /**
     * Floor for the request interval, 1500 ms. It is also the interval used while the server has
     * given none for this posId.
     */
    private long minReqInterval = 1500L;

    /**
     * Looks up the package channel for "third_cpd" downloads and answers through onChannelFetched
     * on this object.
     */
    private MarketHandler oppoMarketHandler;
    /**
     * The pending fields hold one click while the channel lookup runs; onChannelFetched reads
     * them. Only the latest "third_cpd" click is kept, because each such click overwrites all
     * three fields.
     */
    private AdItemData pendingAdItem;
    private boolean pendingValidClick = false;
    private int[] pendingCoordinates;
    /**
     * Set once by destroyAd. It is read in Runnables on the UI thread after being set on another
     * thread, hence volatile.
     */
    protected volatile boolean destroyed = false;
    /**
     * One manager per ad. sendAdRequest passes it this object as the result callback.
     */
    protected RequestManager requestManager;
    /***************************************字段定义 end***************************************/

    /**
     * 构造方法
     *
     * @param context
     * @param adType
     */
    public BaseAd(int adType, Context context, String posId) {
        this.adType = adType;
        // Keeping only the application context means the ad never holds on to the activity or view
        // that created it.
        this.context = context.getApplicationContext();
        this.posId = posId;
        // The market handler is built on the same application context.
        oppoMarketHandler = new MarketHandlerImpl(this.context);
        requestManager = new RequestManager();
    }

    /**
     * 检查并请求敏感权限
     *
     * @param activity
     */
    protected final void checkAndRequestPermissions(Activity activity) {
        // SDK_INT > 22 means API 23 (Android 6.0) and above, where these permissions are granted
        // at run time. On older versions they come with the install, so nothing is asked.
        if ((Build.VERSION.SDK_INT > 22) && !CommonUtils.hasPermissions(context, REQUIRED_PERMISSIONS)) {
            LogTool.debug(LOG_TAG, "android > 6.0,don't has dangerous permissions!request it!");
            // Returns at once; the dialog and its result are handled by the activity.
            ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * 获取拉广告的请求体
     *
     * @return
     */
    protected abstract AdRequest createRequest();

    @Override
    public final void onChannelFetched(final String downloadPkgName, final String pkgChannel) {
        // The download runs on a ThreadTool worker, as in handleAdClick, instead of on the thread
        // that delivered the channel. downloadPkgName is only logged.
        ThreadTool.execute(new Runnable() {
            @Override
            public final void run() {
                LogTool.debug(LOG_TAG, "fetchPkgChannel onResult downloadPkgName="
                        + (downloadPkgName != null ? downloadPkgName : "null") + ",pkgChannel="
                        + (pkgChannel != null ? pkgChannel : "null"));
                // The channel from the lookup replaces the item's own getPkgChannel. The item,
                // validity and coordinates are the ones stored by the "third_cpd" branch of
                // handleAdClick.
                handleDLApkEvent(pendingAdItem, pkgChannel, pendingValidClick, pendingCoordinates);
            }
        });
    }

    /**
     * 处理广告点击后动作和上报统计
     *
     * @param adItemData
     */
    public final void handleAdClick(final AdItemData adItemData, final boolean validClick,
                                    final int[] coordinates) {
        // 统一分发
        ThreadTool.execute(new Runnable() {
            @Override
            public final void run() {
                // Everything below runs on a worker thread, so the caller returns before the
                // action or any report.
                LogTool.debug(LOG_TAG, "handleAdClickActionAndSTEvent adItemData="
                        + (adItemData != null ? adItemData.toString() : "null"));
                // With a null item nothing is dispatched and no click URLs are sent.
                if (adItemData != null) {
                    String adSource = adItemData.getAdSource();
                    // 不同点击响应动作分流
                    switch (adItemData.getInteractionType()) {
                        case 6:
                            handleInstantEvent(adItemData, validClick, coordinates);
                            break;
                        case 2:
                            // For "third_cpd" the download waits for the channel lookup and
                            // continues in onChannelFetched, so the click URLs go out before the
                            // download starts. Other sources download at once with the item's own
                            // channel.
                            if ("third_cpd".equalsIgnoreCase(adSource)) {
                                pendingAdItem = adItemData;
                                pendingValidClick = validClick;
                                pendingCoordinates = coordinates;
                                oppoMarketHandler.fetchPkgChannel(adItemData.getPkgName(), BaseAd.this);
                            } else {
                                handleDLApkEvent(adItemData, adItemData.getPkgChannel(), validClick, coordinates);
                            }
                            break;
                        case 4:
                            handleHomePageEvent(adItemData, validClick, coordinates);
                            break;
                        case 5:
                            handleDetailPageEvent(adItemData, validClick, coordinates);
                            break;
                        case 1:
                            handleDeeplinkEvent(adItemData, validClick, coordinates);
                            break;
                        case 3:
                            handleMiddlePageEvent(adItemData, validClick, coordinates);
                            break;
                        default:
                            break;
                    }
                    // 启动点击统计
                    reportClickUrls(adItemData, coordinates);
                }
            }
        });
    }

    /***************************************点击处理 START***************************************/

    /**
     * 处理进入首页动作和上报统计
     *
     * @param adItemData
     */
    private void handleHomePageEvent(AdItemData adItemData, boolean validClick,
                                     int[] coordinates) {
        try {
            if (adItemData != null) {
                String pkgName = adItemData.getPkgName();
                // An empty package name skips the launch. Both that case and a failed launch
                // report "0", and a successful launch reports "1".
                if (!StringTool.isNullOrEmpty(pkgName) && AdUtils.launchApp(context, null, pkgName)) {
                    StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null, "1");
                    LogTool.debug(LOG_TAG, "handleHomePageAndSTEvent pkgName=" + pkgName + " success.");
                } else {
                    StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null, "0");
                    LogTool.debug(LOG_TAG, "handleHomePageAndSTEvent pkgName=" + (pkgName != null ? pkgName : "null") + " fail.");
                }
            }
        } catch (Exception e) {
            // If an exception comes before the report, no click outcome is reported for this item.
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * 处理进入详情页动作和上报统计
     *
     * @param adItemData
     */
    private void handleDetailPageEvent(AdItemData adItemData, boolean validClick, int[] coordinates) {
        try {
            if (adItemData != null) {
                String targetUrl = adItemData.getTargetUrl();
                // The target URL is opened by CommonUtils.openUrl. On failure no fallback page is
                // opened; only "0" is reported.
                if (!StringTool.isNullOrEmpty(targetUrl) && CommonUtils.openUrl(context, targetUrl)) {
                    StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null, "1");
                    LogTool.debug(LOG_TAG, "handleDetailPageAndSTEvent targetUrl=" + targetUrl + " success.");
                } else {
                    StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null, "0");
                    LogTool.debug(LOG_TAG, "handleDetailPageAndSTEvent targetUrl=" + (targetUrl != null ? targetUrl : "null") + " fail.");
                }
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * 处理instant打开动作和上报统计
     *
     * @param adItemData
     */
    private void handleInstantEvent(final AdItemData adItemData, final boolean validClick, final int[] coordinates) {
        try {
            // extraUrl, instantAppId and instantAppKey must all be non-empty. If any one is
            // missing, the else branch opens the web page and reports "0".
            if (adItemData != null && !StringTool.isNullOrEmpty(adItemData.getExtraUrl())
                    && !StringTool.isNullOrEmpty(adItemData.getInstantAppId())
                    && !StringTool.isNullOrEmpty(adItemData.getInstantAppKey())) {
                // The response may arrive after this method has returned. A null response reports
                // nothing. The success code reports "1". Any other code opens the web page and
                // reports the code as a decimal string, for example a code of 7 becomes "7".
                CursorHandler callback = new CursorHandler() {
                    @Override
                    public final void onResponse(CursorHandler.Response response) {
                        if (response != null) {
                            LogTool.debug(LOG_TAG, "handleInstantAndSTEvent onResponse code = "
                                    + response.getCode() + ",msg = "
                                    + (null != response.getMessage() ? response.getMessage() : "null"));
                            if (CursorHandler.Response.CODE_SUCCESS == response.getCode()) {
                                StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates,
                                        null, "1");
                                LogTool.debug(LOG_TAG, "handleInstantAndSTEvent open instant success.");
                            } else {
                                loadWebPage(adItemData, validClick);
                                StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates,
                                        null, response.getCode() + "");
                                LogTool.debug(LOG_TAG, "handleInstantAndSTEvent open instant fail.open web");
                            }
                        }
                    }
                };
                try {
                    // If openInstant throws, the web page opens and the click is reported as "0", as
                    // when the instant app cannot be tried.
                    InstantTool.openInstant(context, adItemData.getInstantAppId(), adItemData.getInstantAppKey(),
                            adItemData.getExtraUrl(), callback, "10001", adItemData.getTraceId());
                } catch (Exception e) {
                    LogTool.error(LOG_TAG, "", e);
                    loadWebPage(adItemData, validClick);
                    StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null, "0");
                }

            } else {
                // 一次就兜底落地页h5
                loadWebPage(adItemData, validClick);
                StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null, "0");
                LogTool.debug(LOG_TAG, "handleInstantAndSTEvent open instant fail.open web");
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * 处理中间页跳转动作和上报统计
     *
     * @param adItemData
     * @param validClick
     */
    private void handleMiddlePageEvent(AdItemData adItemData, boolean validClick, int[] coordinates) {
        // The web page always opens. The outcome goes through reportMiddlePageEvent with the
        // item's own channel, and no "1" or "0" is given.
        if (adItemData != null) {
            LogTool.debug(LOG_TAG, "handleMiddlePageDLApkAndSTEvent");
            // middlepage adSource中间页跳转商店下载
            loadWebPage(adItemData, validClick);
            StatUtils.reportMiddlePageEvent(context, posId, adItemData, validClick, coordinates, adItemData.getPkgChannel());
        }
    }

    /**
     * 处理应用商店下载动作和上报统计
     *
     * @param adItemData
     */
    private void handleDLApkEvent(AdItemData adItemData, String pkgChannel, boolean validClick,
                                  int[] coordinates) {
        if (adItemData != null) {
            LogTool.debug(LOG_TAG, "handleDLApkAndSTEvent pkgName=" + adItemData.getPkgName() + ",posId="
                    + posId + ",channelPkg=" + (pkgChannel != null ? pkgChannel : "null"));
            // pkgChannel comes from the caller: either the item's own channel or the one fetched
            // for "third_cpd". When downloadApp returns true, the install is watched and "1" is
            // reported; otherwise "0".
            if (MarketTool.downloadApp(context, adItemData.getPkgName(),
                    posId, pkgChannel, adItemData.getTraceId())) {
                // The install of the downloaded app is awaited, see onInstallCompleted.
                watchInstall(adItemData);
                StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, pkgChannel, "1");
                LogTool.debug(LOG_TAG,
                        "handleDLApkAndSTEvent pkgName" + adItemData.getPkgName() + " = true");
            } else {
                StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, pkgChannel, "0");
                LogTool.debug(LOG_TAG,
                        "handleDLApkAndSTEvent pkgName=" + adItemData.getPkgName() + " = false");
            }
        }
    }

    /**
     * 处理deeplink启动动作和上报统计
     *
     * @param adItemData
     */
    private void handleDeeplinkEvent(AdItemData adItemData, boolean validClick, int[] coordinates) {
        try {
            if (adItemData != null) {
                // The deeplink is carried in extraUrl, the same field the instant handler uses as
                // its URL.
                String deeplink = adItemData.getExtraUrl();
                // A deeplink that opens is reported through reportDeeplinkEvent. A missing or
                // failing one opens the web page and reports the click with a null result, not
                // "0".
                if (!StringTool.isNullOrEmpty(deeplink) && CommonUtils.openUrl(context, deeplink)) {
                    // launch Success
                    StatUtils.reportDeeplinkEvent(context, posId, adItemData, validClick, coordinates);
                    LogTool.debug(LOG_TAG, "launchDeeplink open deeplink success." + "extraUrl = " + deeplink);
                } else {
                    loadWebPage(adItemData, validClick);
                    StatUtils.reportClickEvent(context, posId, adItemData, validClick, coordinates, null,
                            null);
                    LogTool.debug(LOG_TAG, "launchDeeplink open deeplink fail.open web");
                }
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /***************************************点击处理 END***************************************/

    /***************************************频率控制 START***************************************/

    /**
     * 是否满足播放频率控制条件
     *
     * @param currentTime 当前时间
     * @return
     */
    protected final boolean meetLimitFrequency(long currentTime) {
        // Example: last request at 10000, interval 1500. A current time of 11400 gives 1400 <
        // 1500, so false; 11500 gives true. With no stored time the last time is 0, so any current
        // time of at least the interval passes.
        boolean result = false;
        long time = getLastReqAdTime();
        // currentTime must come from the same clock as setLastReqAdTime. sendAdRequest uses
        // SystemClock.elapsedRealtime for both.
        result = (currentTime - time >= getReqAdInterval());
        LogTool.debug(LOG_TAG, "meetLimitFrequency currentTime=" + currentTime + ",lastTime=" + time
                + ",result=" + result);
        return result;
    }

    /**
     * 获取上次广告播放时间
     *
     * @return
     */
    private long getLastReqAdTime() {
        long time = 0;
        try {
            // The maps are raw, so the value is cast to Long. A posId with no entry gives 0.
            if (lastReqAdTimes.containsKey(posId)) {
                time = (Long) lastReqAdTimes.get(posId);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "getLastReqAdTime=" + time);
        return time;
    }

    /**
     * 设置上次广告播放时间
     *
     * @param elapsedRealtime
     */
    protected final void setLastReqAdTime(long elapsedRealtime) {
        try {
            LogTool.debug(LOG_TAG, "setLastReqAdTime=" + elapsedRealtime);
            // Stored per posId in the static map, so every instance with this posId is throttled
            // by it.
            lastReqAdTimes.put(posId, elapsedRealtime);
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * 获取广告播放间隔时间
     *
     * @return
     */
    protected final long getReqAdInterval() {
        // The stored interval starts at the floor. A stored value below the floor is raised to it:
        // a server interval of 1 s (1000 ms) becomes 1500 ms, and 0 also becomes 1500.
        long time = minReqInterval;
        try {
            if (reqAdIntervals.containsKey(posId)) {
                time = (Long) reqAdIntervals.get(posId);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "getReqAdInterval before=" + time);

        if (time < minReqInterval) {
            time = minReqInterval;
        }

        LogTool.debug(LOG_TAG, "getReqAdInterval after=" + time);
        return time;
    }

    /**
     * 设置广告播放间隔时间
     *
     * @param code
     * @param adData
     */
    protected final void setReqAdInterval(int code, AdData adData) {
        try {
            // 返回码为10000时获取间隔
            if (10000 == code && (adData != null) &&
                    null != adData.getAdItemList() && adData.getAdItemList().size() > 0 && null != adData.getAdItemList().get(0)) {
                // reqInterval is given in seconds and stored in milliseconds; 30 becomes 30000. It
                // is taken only for code 10000 and only from the first item. Otherwise the
                // previous value for posId stays.
                long reqInterval = adData.getAdItemList().get(0).getReqInterval() * 1000;
                LogTool.debug(LOG_TAG, "setReqAdInterval=" + reqInterval);
                // onResult calls this after its callbacks, so the new interval applies from the
                // next sendAdRequest.
                reqAdIntervals.put(posId, reqInterval);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }
    /***************************************频率控制 END***************************************/

    // --------------------------------------------------------------------------------
    // //上报统计操作区
    // --------------------------------------------------------------------------------

    /***************************************统计处理 START***************************************/

    /**
     * 上报曝光
     *
     * @param adItemData
     * @param isValid
     */
    protected final void reportExposure(final AdItemData adItemData, boolean isValid) {
        // 1.上报曝光开始统计
        try {
            if (adItemData != null) {
                // The exposure event is reported first. Then the item's expose URLs are sent
                // without coordinates.
                StatUtils.reportExposeEvent(context, posId, isValid, adItemData);
                if (null != adItemData.getExposeUrls()
                        && adItemData.getExposeUrls().size() > 0) {
                    // 上报trackingUrl
                    StatUtils.reportUrls(context, adItemData.getExposeUrls(), null);
                }
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * Reports the render event and then sends the same expose URLs as reportExposure.
     */
    protected final void reportViewEvent(final AdItemData adItemData, boolean isValid) {
        try {
            if (adItemData != null) {
                // 上报广告渲染监控
                StatUtils.reportViewEvent(context, posId, isValid, adItemData);
                if (null != adItemData.getExposeUrls()
                        && adItemData.getExposeUrls().size() > 0) {
                    // 上报trackingUrl
                    StatUtils.reportUrls(context, adItemData.getExposeUrls(), null);
                }
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * 上报tracking曝光/点击上报链接
     *
     * @param adItemData
     */
    public final void reportTrackingUrls(final AdItemData adItemData, boolean isValid) {
        try {
            if (adItemData != null) {
                // The tracking event is reported, then the tracking URLs are sent as they are.
                // recordVideoEvent sends the same URLs with moment parameters added.
                StatUtils.reportTrackingEvent(context, posId, adItemData, isValid);
                // 上报
                if (null != adItemData.getTrackingUrls()
                        && adItemData.getTrackingUrls().size() > 0) {
                    StatUtils.reportUrls(context, adItemData.getTrackingUrls(), null);
                }
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /***************************************统计处理 END***************************************/

    /**
     * 曝光是否在有效时间内
     *
     * @param adItemData
     * @return
     */
    protected final boolean isValidExpose(AdItemData adItemData) {
        boolean result = false;
        try {
            // Example: last request at 100000, exposeTime 160000, exposeValidTime 2. The limit is
            // 2 * 60 * 1000 = 120000, and the difference of 60000 is within it, so true. An
            // exposure at or before the last request is false.
            if (adItemData != null && getLastReqAdTime() < exposeTime
                    && exposeTime - getLastReqAdTime() <= adItemData.getExposeValidTime() * 60 * 1000) {
                result = true;
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "isValidExpose =" + result);
        return result;
    }

    /**
     * 点击是否在曝光后的有效时间内
     *
     * @param adItemData
     * @return
     */
    protected final boolean isValidClick(AdItemData adItemData) {
        boolean result = false;
        try {
            // Example: exposeTime 160000, clickTime 170000, clickValidTime 1. The limit is 60000
            // and the difference of 10000 is within it, so true. A click at or before the exposure
            // is false.
            if (adItemData != null && exposeTime < clickTime
                    && clickTime - exposeTime <= adItemData.getClickValidTime() * 60 * 1000) {
                result = true;
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "isValidClick =" + result);
        return result;
    }

    /**
     * 构造点击坐标字符串
     *
     * @param coordinates
     * @return
     */
    protected static String getCoordinate(int[] coordinates) {
        String result = "";
        // Only an array of exactly four values is formatted. For example, {10, 20, 12, 22} gives
        // "downX=10,downY=20,upX=12,upY=22". null or any other length gives "".
        if (coordinates != null && 4 == coordinates.length) {
            result += "downX=" + coordinates[0];
            result += ",";
            result += "downY=" + coordinates[1];
            result += ",";
            result += "upX=" + coordinates[2];
            result += ",";
            result += "upY=" + coordinates[3];
        }
        LogTool.debug(LOG_TAG, "getCoordinate=" + result);
        return result;
    }

    /**
     * Sends the item's click URLs together with the touch coordinates. Nothing is sent when the
     * list is null or empty.
     */
    private void reportClickUrls(final AdItemData adItemData, final int[] coordinates) {
        if (adItemData != null) {
            if (null != adItemData.getClickUrls()
                    && adItemData.getClickUrls().size() > 0) {
                StatUtils.reportUrls(context, adItemData.getClickUrls(), coordinates);
            }
        }
    }

    /**
     * 获取广告接入的渠道
     *
     * @param adData
     * @return
     */
    protected static String getAdSource(AdData adData) {
        // Only the first item is read. An empty list gives "", and a first item whose source is
        // null gives null; the log shows that case as "".
        String source = "";
        if (adData != null && null != adData.getAdItemList()
                && adData.getAdItemList().size() > 0) {
            AdItemData adItem = adData.getAdItemList().get(0);
            if (adItem != null) {
                source = adItem.getAdSource();
            }
        }
        LogTool.debug(LOG_TAG, "getAdSourceFromAdData=" + (source != null ? source : ""));
        return source;
    }

    /**
     * 获取ad respId
     *
     * @param adData
     * @return
     */
    protected static String getStatExtra(AdData adData) {
        // Same rule as getAdSource: only the first item's respId is returned, and "" when there is
        // no first item.
        String respId = "";
        try {
            if (adData != null && null != adData.getAdItemList()
                    && adData.getAdItemList().size() > 0) {
                AdItemData adItem = adData.getAdItemList().get(0);
                if (adItem != null) {
                    respId = adItem.getRespId();
                }
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "getRespId=" + respId);
        return respId;
    }

    private static boolean isMiddlePageAd(AdItemData adItemData) {
        // True only for interaction type 3, the value handleAdClick routes to
        // handleMiddlePageEvent.
        boolean isMiddlePageAd = (adItemData != null && 3 == adItemData.getInteractionType());
        LogTool.debug(LOG_TAG, "isMiddlePageAd =" + isMiddlePageAd);
        return isMiddlePageAd;
    }

    protected static boolean isActivityFinished(Activity mTargetActivity) {
        boolean result = false;
        // A null activity counts as finished as well as one that is finishing.
        boolean isActivityNull = (mTargetActivity == null ||
                mTargetActivity.isFinishing());
        result = isActivityNull;
        LogTool.debug(LOG_TAG, "isActivityFinished=" + result);
        return result;
    }

    /**
     * 加载网页型H5
     *
     * @param data
     * @param validClick
     */
    protected final void loadWebPage(AdItemData data, boolean validClick) {
        // A null item opens nothing. Otherwise AdActivity receives the action, item, posId, URL,
        // signature and click validity as extras.
        if (data != null) {
            try {
                LogTool.debug(LOG_TAG, "loadWebPage url=" + data.getTargetUrl());
                Intent intent = new Intent(context, AdActivity.class);
                intent.putExtra("actionType", AdActivity.ACTION_LOAD_URL);
                intent.putExtra("adItemData", data);
                intent.putExtra("posId", posId);
                intent.putExtra("loadUrl", data.getTargetUrl());
                // An ad that listens to its landing page is found by AdActivity under this id, and
                // hears onWebViewShow/onWebViewClose.
                if (this instanceof IWebActionListener) {
                    String landingPageId = UUID.randomUUID().toString();
                    AdCallbackManager.registerWebActionListener(landingPageId, (IWebActionListener) this);
                    intent.putExtra("landingPageId", landingPageId);
                }
                // The signature is computed only when the target URL contains the union token
                // parameter. Otherwise the extra is set to "".
                int tokenIndex = getJsSignParamIndex(data.getTargetUrl());
                if (-1 != tokenIndex) {
                    intent.putExtra("jsSign", buildJsSign(data));
                } else {
                    intent.putExtra("jsSign", "");
                }
                intent.putExtra("adValid", validClick);
                // Needed because the context is the application context, and starting an activity
                // from outside an activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogTool.error(LOG_TAG, "", e);
            }
        }
    }

    private static int getJsSignParamIndex(String urlStr) {
        int tokenIndex = -1;
        try {
            if (!StringTool.isNullOrEmpty(urlStr)) {
                // lastIndexOf finds the last occurrence. null, empty or a URL without the
                // parameter gives -1.
                tokenIndex = urlStr.lastIndexOf(UNION_TOKEN_PARAM);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "getJsSignParamIndex=" + tokenIndex);
        return tokenIndex;
    }

    private static String stripJsSign(String urlStr) {
        String result = urlStr;
        try {
            int tokenIndex = getJsSignParamIndex(urlStr);
            if (-1 != tokenIndex) {
                // Cuts off the parameter and the separator character in front of it. For example,
                // "p?a=1&oppo_union_token=abc" has the token at 6, and substring(0, 5) gives
                // "p?a=1". If the parameter starts the string, substring(0, -1) throws; the
                // exception is logged and the URL is kept whole.
                result = urlStr.substring(0, tokenIndex - 1);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
        LogTool.debug(LOG_TAG, "result=" + result);
        return result;
    }

    private String buildJsSign(AdItemData adItem) {
        String jsSign = "";
        if (null != adItem && null != adItem.getTargetUrl()) {
            try {
                String stripJsSign = stripJsSign(adItem.getTargetUrl());
                // The stripped URL is encoded as UTF-8, so the signature covers the URL without
                // its token.
                String encodeUrl = UrlCodec.encode(stripJsSign, "UTF-8");
                // The hashed string is the sign key, the encoded URL, posId, the ad id and the
                // extra info, joined in that order, with null parts taken as "". Changing any part
                // or the order changes the MD5.
                String jsSignStr = SignTool.getSignKey(context) + encodeUrl + posId
                        + (null != adItem.getAdId() ? adItem.getAdId() : "")
                        + (null != adItem.getExtraInfo() ? adItem.getExtraInfo() : "");
                // Any exception while building the string leaves jsSign as "", which loadWebPage
                // still passes on.
                jsSign = AdUtils.md5(jsSignStr);
            } catch (Exception e) {
                LogTool.error(LOG_TAG, "", e);
            }
        }
        LogTool.debug(LOG_TAG, "jsSign=" + jsSign);
        return jsSign;
    }

    protected static String getErrorMessage(int code) {
        String message = "";
        // Only codes that come without a text of their own have one (device check, player, expired
        // ad); any other code, 0 included, gives "".
        switch (code) {
            case 10003:
            case 10404:
                message = "now time over ad expire time.";
                break;
            case 10408:
                message = "no local cached video to play.";
                break;
            case 10402:
                message = "no video data to play.";
                break;
            case 10403:
                message = "network is not available.";
                break;
            case 10405:
                message = "android version is too low to play video.";
                break;
            case 10406:
                message = "stream video plays only on wifi.";
                break;
            case 10407:
                message = "unsupported play mode.";
                break;
            case 10409:
            case 10410:
            case 10411:
            case 10412:
                message = "video play error.";
                break;
            case 11002:
                message = "ads must display on oppo mobile.";
                break;
            default:
                break;
        }
        return message;
    }

    protected static int checkAdsSupported(int adType) {
        // 0 means supported; sendAdRequest sends the request only for 0.
        int errorCode = 0;
        switch (adType) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Types 1 to 4 are refused with 11002 only when all three CommonUtils device
                // checks fail. Any other type always gives 0.
                if (!CommonUtils.isOppoPhone() && !CommonUtils.isOppoRom() && !CommonUtils.isOppoModel()) {
                    errorCode = 11002;
                }
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Fetches the ad of posId for the cores without a fetch of their own: nothing before the SDK is
     * ready or after destroyAd, a warning only when called again within the request interval. An
     * ad type not supported here goes to onResult with its refusal code. adType must match the type
     * of createRequest.
     */
    protected final void sendAdRequest(int adType, long timeoutMs) {
        // Returns without calling onResult, so the app receives neither a load nor a failure.
        if (!AdUtils.isSdkReady() || destroyed) {
            return;
        }
        // elapsedRealtime keeps counting through wall-clock changes, which keeps the throttle
        // steady. The throttle check comes before the type check, so a refused type is also
        // throttled.
        long now = SystemClock.elapsedRealtime();
        if (!meetLimitFrequency(now)) {
            LogTool.warn(LOG_TAG, "you invoke loadAd method to often!!!please invoke after " + getReqAdInterval() + " millisecond!");
            return;
        }
        int code = checkAdsSupported(adType);
        if (0 == code) {
            requestManager.request(posId, createRequest(), this, timeoutMs, true);
            // The time is recorded only when a request is actually sent. A refused type does not
            // start the interval.
            setLastReqAdTime(now);
        } else {
            // The refusal goes through onResult, so the app receives it on the main thread through
            // notifyAdFailed. Because the code is not 10000, the stored interval stays as it was.
            onResult(code, getErrorMessage(code), null);
        }
    }

    /**
     * The result of sendAdRequest, taken on the main thread, where the app hears it: nothing after
     * destroyAd; items not yet expired go to onAdLoaded, anything else to notifyAdFailed (10003 for
     * expired items). The ads with a fetch of their own override this.
     */
    @Override
    public void onResult(final int code, final String msg, final AdData adData, Object... extras) {
        LogTool.debug(LOG_TAG, "onResult code=" + code + ",adData=" + (null != adData ? adData.toString() : "null"));
        // Logging happens on the calling thread; the handling is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it was posted, so a result posted just
                // before destroyAd is still dropped.
                if (destroyed) {
                    return;
                }
                if (10000 == code && null != adData && null != adData.getAdItemList() && adData.getAdItemList().size() > 0) {
                    // The expiry is compared with wall-clock currentTimeMillis, unlike the
                    // throttle, which uses elapsedRealtime.
                    if (System.currentTimeMillis() <= adData.getExpireTime()) {
                        onAdLoaded(adData);
                    } else {
                        notifyAdFailed(10003, getErrorMessage(10003));
                    }
                } else {
                    LogTool.warn(LOG_TAG, "code=" + code + ",msg=" + (null != msg ? msg : ""));
                    notifyAdFailed(code, msg);
                }
                // Runs after either callback, but changes the interval only for code 10000 with a
                // first item. It is skipped after destroyAd because of the return above.
                setReqAdInterval(code, adData);
            }
        });
    }

    /**
     * For the cores whose view only reports the item: the item is on screen, so its exposure
     * (valid within exposeValidTime of the request) and its tracking URLs are reported.
     */
    protected final void onItemShown(AdItemData adItemData) {
        // exposeTime must be set before isValidExpose reads it. isValidClick later measures the
        // click from this time.
        exposeTime = SystemClock.elapsedRealtime();
        reportExposure(adItemData, isValidExpose(adItemData));
        // Tracking URLs are always reported as not valid here, whatever the exposure check gave.
        reportTrackingUrls(adItemData, false);
    }

    /**
     * The item was clicked: the click is reported (valid within clickValidTime of the exposure)
     * and the item's action runs.
     */
    protected final void onItemClicked(AdItemData adItemData, int[] coordinates) {
        // clickTime must be set before isValidClick reads it.
        clickTime = SystemClock.elapsedRealtime();
        boolean validClick = isValidClick(adItemData);
        // The click is reported on the calling thread first. handleAdClick then runs the action
        // and its own report on a worker thread.
        reportClick(adItemData, validClick, coordinates, null);
        handleAdClick(adItemData, validClick, coordinates);
    }

    /**
     * The user closed the item: the close is reported and its close URLs fired.
     */
    protected final void onItemClosed(AdItemData adItemData) {
        // The close is reported as made by the user. onAdClosed then sends the item's close URLs.
        reportClose(adItemData, true, null);
        onAdClosed(adItemData);
    }

    /***************************************子类钩子 START***************************************/

    /**
     * Hooks a subclass may override; they do nothing here.
     */
    protected void onAdStart(AdItemData adItemData, String from) {
    }

    /**
     * Called by subclasses; empty here.
     */
    protected void onAdEnd(AdItemData adItemData, String from) {
    }

    /**
     * Empty hook for a subclass.
     */
    protected void onAdPrepared(AdItemData adItemData, String msg) {
    }

    /**
     * Empty hook for a subclass.
     */
    protected void onAdPrepareFailed(AdItemData adItemData, String errMsg) {
    }

    /**
     * How onResult hands its result to the app; the bases' own notifyAdFailed(code, msg) serve as
     * the second.
     */
    protected void onAdLoaded(AdData adData) {
    }

    /**
     * Empty here, so a failure is dropped unless a subclass overrides it.
     */
    protected void notifyAdFailed(int code, String msg) {
    }

    /**
     * Called once the app downloaded through this ad's click is installed.
     */
    protected void onInstallCompleted(AdItemData adItemData, String pkgName) {
    }

    /**
     * Called once this ad launched the advertised app.
     */
    protected void onLaunched(AdItemData adItemData, String pkgName) {
    }

    /**
     * Waits for the system's package-added broadcast of the item's package, then calls
     * onInstallCompleted once.
     */
    private void watchInstall(final AdItemData adItemData) {
        // Nothing is watched when the item has no package name.
        final String pkgName = adItemData.getPkgName();
        if (StringTool.isNullOrEmpty(pkgName)) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry the package as a "package:" URI, so the filter needs this
        // scheme to match.
        filter.addDataScheme("package");
        // The receiver is registered on the application context, and its onReceive runs on the
        // main thread. It stays registered until the awaited package arrives.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // getSchemeSpecificPart is the package name from the "package:" URI. A broadcast
                // without data gives null, which never matches.
                String addedPkgName = null != intent.getData() ? intent.getData().getSchemeSpecificPart() : null;
                LogTool.debug(LOG_TAG, "package added=" + addedPkgName + ",waiting for=" + pkgName);
                // Other packages are only logged. On a match the receiver unregisters itself
                // first, so onInstallCompleted runs once.
                if (pkgName.equals(addedPkgName)) {
                    context.unregisterReceiver(this);
                    onInstallCompleted(adItemData, pkgName);
                }
            }
        }, filter);
    }

    /***************************************子类钩子 END***************************************/

    /***************************************统计处理(2) START***************************************/

    /**
     * 上报点击: the user's click on the ad with the caller's extras. The outcome of the click action
     * is reported by handleAdClick.
     */
    protected final void reportClick(AdItemData adItemData, boolean isValid, int[] coordinates,
                                     Map<String, String> extras) {
        // Reported through reportItemEvent under the name "adClick".
        reportItemEvent(adItemData, "adClick", isValid, coordinates, extras);
    }

    /**
     * 上报关闭: userClose tells a close by the user (close button, back key, skip) from the ad's own
     * end.
     */
    protected final void reportClose(AdItemData adItemData, boolean userClose, Map<String, String> extras) {
        try {
            if (adItemData != null) {
                // A null item reports nothing, and exceptions are only logged.
                StatUtils.reportCloseEvent(context, posId, adItemData, userClose, extras);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * Fires the item's close URLs once the ad has closed.
     */
    protected final void onAdClosed(AdItemData adItemData) {
        try {
            // Nothing is sent when the item or its close URL list is null or empty.
            if (adItemData != null && null != adItemData.getCloseUrls()
                    && adItemData.getCloseUrls().size() > 0) {
                StatUtils.reportUrls(context, adItemData.getCloseUrls(), null);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    protected final void reportLaunch(AdItemData adItemData, Map<String, String> extras) {
        // Always reported as valid and without coordinates.
        reportItemEvent(adItemData, "videoLaunch", true, null, extras);
    }

    protected final void reportPlayStart(AdItemData adItemData, boolean isValid, Map<String, String> extras) {
        // Only the start of play takes validity from the caller.
        reportItemEvent(adItemData, "videoStart", isValid, null, extras);
    }

    /**
     * extras carry vPrs, the progress in percent (0, 25, 50, 75, 100).
     */
    protected final void reportPlayProgress(AdItemData adItemData, Map<String, String> extras) {
        // Always reported as valid, with the progress carried in extras.
        reportItemEvent(adItemData, "videoProgress", true, null, extras);
    }

    protected final void reportPlayComplete(AdItemData adItemData, Map<String, String> extras) {
        // Always reported as valid.
        reportItemEvent(adItemData, "videoComplete", true, null, extras);
    }

    /**
     * extras carry vPlyRet, the player's error code.
     */
    protected final void reportPlayResult(AdItemData adItemData, Map<String, String> extras) {
        // Always reported as valid, with the player result carried in extras.
        reportItemEvent(adItemData, "videoPlayResult", true, null, extras);
    }

    /**
     * The user closed the video.
     */
    protected final void reportPlayClose(AdItemData adItemData, boolean isValid, Map<String, String> extras) {
        // Validity comes from the caller and no coordinates are sent.
        reportItemEvent(adItemData, "videoClose", isValid, null, extras);
    }

    private void reportItemEvent(AdItemData adItemData, String event, boolean isValid, int[] coordinates,
                                 Map<String, String> extras) {
        try {
            if (adItemData != null) {
                // Every item event goes through reportVideoEvent under its name. A null item
                // reports nothing.
                StatUtils.reportVideoEvent(context, posId, adItemData, event, isValid, coordinates, extras);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * 记录位置: the video tracking of the item. Each moment fires the item's tracking URLs with the
     * moment (vEvent) and the play position in ms (vPlyPos) added, and the touch coordinates when
     * there are any.
     */
    protected final void recordClickPosition(AdItemData adItemData, int[] coordinates, long position) {
        // The click moment with its touch coordinates and play position.
        recordVideoEvent(adItemData, "click", position, coordinates);
    }

    protected final void recordClosePosition(AdItemData adItemData, int[] coordinates, long position) {
        // The close moment with its touch coordinates and play position.
        recordVideoEvent(adItemData, "close", position, coordinates);
    }

    protected final void recordPlayStart(AdItemData adItemData) {
        // Start is always recorded at position 0 with no coordinates.
        recordVideoEvent(adItemData, "start", 0, null);
    }

    protected final void recordFirstQuartile(AdItemData adItemData, long position) {
        // The quartile moments pass no coordinates.
        recordVideoEvent(adItemData, "firstQuartile", position, null);
    }

    protected final void recordHalfway(AdItemData adItemData, long position) {
        // Same as the quartile moments, under "midpoint".
        recordVideoEvent(adItemData, "midpoint", position, null);
    }

    protected final void recordThreeQuarters(AdItemData adItemData, long position) {
        // Same as the first quartile, under "thirdQuartile".
        recordVideoEvent(adItemData, "thirdQuartile", position, null);
    }

    protected final void recordCompletion(AdItemData adItemData, long position) {
        // Same as the quartile moments, under "complete".
        recordVideoEvent(adItemData, "complete", position, null);
    }

    private void recordVideoEvent(AdItemData adItemData, String event, long position, int[] coordinates) {
        try {
            if (adItemData != null && null != adItemData.getTrackingUrls()
                    && adItemData.getTrackingUrls().size() > 0) {
                // A new list is built, so the item's own tracking URLs stay unchanged.
                List<String> urls = new ArrayList<String>();
                for (String url : adItemData.getTrackingUrls()) {
                    // Appended with "&" when the URL already has a query, otherwise with "?". For
                    // example, "t?x=1" at start becomes "t?x=1&vEvent=start&vPlyPos=0", and "t"
                    // becomes "t?vEvent=start&vPlyPos=0".
                    urls.add(url + (url.contains("?") ? "&" : "?") + "vEvent=" + event + "&vPlyPos=" + position);
                }
                StatUtils.reportUrls(context, urls, coordinates);
            }
        } catch (Exception e) {
            LogTool.error(LOG_TAG, "", e);
        }
    }

    /**
     * The ad ids of all items, comma separated, for the ad's statistics events.
     */
    protected static String getStatAdId(AdData adData) {
        StringBuilder adIds = new StringBuilder();
        if (adData != null && null != adData.getAdItemList()) {
            for (AdItemData adItem : adData.getAdItemList()) {
                if (adItem != null) {
                    // A comma goes before every id except the first. For example, ids 11 and 12
                    // give "11,12". Null items are skipped without leaving an empty slot.
                    if (adIds.length() > 0) {
                        adIds.append(',');
                    }
                    adIds.append(adItem.getAdId());
                }
            }
        }
        LogTool.debug(LOG_TAG, "getStatAdId=" + adIds);
        return adIds.toString();
    }

    /***************************************统计处理(2) END***************************************/

    /**
     * A new id under which this ad is registered for one play of its video.
     */
    protected final String getPlayId() {
        // Each call returns a new random id; nothing keeps it.
        return UUID.randomUUID().toString();
    }

    /**
     * The video duration in ms of the item's first material; 0 when there is none.
     */
    protected static long getDuration(AdItemData adItemData) {
        // Only the first material is read. A missing list, an empty list or a null first material
        // gives 0.
        long duration = 0;
        if (adItemData != null && null != adItemData.getMaterialList()
                && adItemData.getMaterialList().size() > 0) {
            MaterialData materialData = adItemData.getMaterialList().get(0);
            if (materialData != null) {
                duration = materialData.getVideoDuration();
            }
        }
        return duration;
    }
}
