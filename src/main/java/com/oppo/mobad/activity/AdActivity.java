/*
 * Shows an ad landing page in a web widget inside an Activity, configured entirely from Intent
 * extras, and serves as both the page's script callback and its web action listener. onCreate
 * passes the intent to handleIntent, and only action type ACTION_LOAD_URL with a non-empty load
 * URL builds the widget; every other case finishes the activity. Script requests for app downloads
 * go straight to the market download, or for the third_cpd ad source go first through the market
 * handler, which returns a channel via onChannelFetched. Instant launches fall back to loading a
 * web URL when they cannot start or fail. Web show and close events are forwarded to a proxy
 * listener looked up by landing page id, and close also unregisters that listener and finishes the
 * activity.
 */
package com.oppo.mobad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.b.a.instant.data.CursorHandler;
import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.text.StringTool;
import com.oppo.cmn.biz.instant.InstantTool;
import com.oppo.cmn.biz.market.MarketTool;
import com.oppo.cmn.module.ui.webview.api.IJsCallback;
import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.cmn.module.ui.webview.api.WebController;
import com.oppo.cmn.module.ui.webview.WebWidget;
import com.oppo.cmn.module.ui.webview.WebConfig;
import com.oppo.cmn.module.ui.webview.js.IJSEngine;
import com.oppo.cmn.module.ui.webview.js.JSEngine;
import com.oppo.mobad.biz.ui.data.AdItemData;
import com.oppo.mobad.biz.ui.data.MaterialData;
import com.oppo.mobad.callback.ChannelResultCallback;
import com.oppo.mobad.helper.MarketHandlerImpl;
import com.oppo.mobad.helper.MarketHandler;
import com.oppo.mobad.utils.AdCallbackManager;
import com.oppo.mobad.utils.AdUtils;
import com.oppo.mobad.report.AdReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告页面
 *
 */
public class AdActivity extends Activity implements IJsCallback, IWebActionListener, ChannelResultCallback {

    private static final String TAG = "AdActivity";

    /**
     * 通用字段
     */

    /**
     * 加载Url
     */
    public static final int ACTION_LOAD_URL = 1;
    /**
     * 类型
     */
    public static final String KEY_ACTION_TYPE = "actionType";
    /**
     * Key under which the JS engine is placed in the engine map given to WebConfig in showWebView.
     */
    public static final String JS_OBJECT_NAME = "mobad";

    /**
     * 加载Url字段
     */

    /**
     * posId
     */
    public static final String KEY_POS_ID = "posId";
    /**
     * jssign
     */
    public static final String KEY_JS_SIGN = "jsSign";

    /**
     * 广告数据
     */
    public static final String KEY_AD_ITEM_DATA = "adItemData";
    /**
     * 广告有效性
     */
    public static final String KEY_AD_VALID = "adValid";
    /**
     * 加载url
     */
    public static final String KEY_LOAD_URL = "loadUrl";
    /**
     * 落地页id
     */
    public static final String KEY_LANDING_PAGE_ID = "landingPageId";
    /**
     * 加载类型
     */
    private int mActionType = -1;
    /**
     * 加载url
     */
    private String mLoadUrl;
    /**
     * 广告item
     */
    private AdItemData mAdItemData;

    /**
     * 物料数据
     */
    private MaterialData mMaterialData;

    /**
     * 插件处理
     */
    private MarketHandler mCpdHandler;
    /**
     * webview管理
     */
    private WebController mWebController;
    /**
     * webview
     */
    WebWidget mWebView;
    /**
     * js引擎
     */
    private IJSEngine mJsEngine;
    /**
     * 广告位id
     */
    private String mPosId;

    /**
     * 有效性验证串
     */
    private String mJsSign;

    /**
     * 是否强制走jsInit流程,否则走验证流程
     */
    private boolean mForceJsInit = true;

    /**
     * 是否有效
     */
    private boolean mAdValid = false;

    /**
     * 落地页id
     */
    private String mLandingPageId = "";
    /**
     * 代理的落地页回调
     */
    private IWebActionListener mProxyListener;

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent runs directly from onCreate, before any content is set, which the window
        // feature request in showWebView depends on.
        super.onCreate(savedInstanceState);
        LogTool.debug(TAG, "onCreate");
        Intent intent = getIntent();
        handleIntent(intent);
    }

    /**
     * handle intent
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // A null intent returns without calling finish, leaving mActionType at -1, so onDestroy
        // and onKeyDown take their default branches.
        if (null == intent) {
            return;
        }
        try {
            // 获取加载类型
            mActionType = intent.getIntExtra(KEY_ACTION_TYPE, -1);
            // 根据不同的类型来处理
            switch (mActionType) {
                // 加载url
                case ACTION_LOAD_URL:
                    // 获取id
                    mLoadUrl = intent.getStringExtra(KEY_LOAD_URL);
                    mAdItemData = intent.getParcelableExtra(KEY_AD_ITEM_DATA);
                    // Only the first material is used; when there is none, mMaterialData stays
                    // null and mForceJsInit keeps its default of true, and later methods check for
                    // that null.
                    if (null != mAdItemData && null != mAdItemData.getMaterialList() && mAdItemData.getMaterialList().size() > 0) {
                        mMaterialData = mAdItemData.getMaterialList().get(0);
                        if (null != mMaterialData) {
                            mForceJsInit = mMaterialData.isForceJsInit();
                        }
                    }
                    mPosId = intent.getStringExtra(KEY_POS_ID);
                    mJsSign = intent.getStringExtra(KEY_JS_SIGN);
                    mAdValid = intent.getBooleanExtra(KEY_AD_VALID, false);
                    mLandingPageId = intent.getStringExtra(KEY_LANDING_PAGE_ID);
                    // The proxy is looked up only when a landing page id was passed; without it,
                    // web show and close events are not forwarded anywhere.
                    if (!StringTool.isNullOrEmpty(mLandingPageId)) {
                        mProxyListener = AdCallbackManager.getWebActionListener(mLandingPageId);
                    }
                    LogTool.debug(TAG, "mLoadUrl=" + (null == mLoadUrl ? "null" : mLoadUrl) + ",mPosId=" + (null == mPosId ? "null" : mPosId) + ",mJsSign=" + (null == mJsSign ? "null" : mJsSign) + ",mForceJsInit=" + mForceJsInit +
                            ",mAdItemData=" + (null == mAdItemData ? "null" : mAdItemData.toString()) + ",mAdValid=" + mAdValid + ",mLandingPageId=" + (null == mLandingPageId ? "null" : mLandingPageId) +
                            ",mProxyIWebActionListener=" + (null == mProxyListener ? "null" : mProxyListener));
                    // A missing or empty load URL finishes the activity, although the other extras
                    // have already been stored.
                    if (!StringTool.isNullOrEmpty(mLoadUrl)) {
                        showWebView();
                    } else {
                        finishActivity();
                    }
                    break;
                default:
                    finishActivity();
                    break;
            }
        } catch (Exception e) {
            // Catches exceptions from reading the extras and finishes the activity; showWebView
            // catches its own exceptions, so a failure there leaves the activity open without a
            // widget.
            LogTool.debug(TAG, "handleAction", e);
            finishActivity();
        }
    }


    /**
     * show webview
     */
    private void showWebView() {
        try {
            // 去除标题栏
            if (null != this) {
                // This must come before the widget adds any content, because Android rejects
                // window features requested after content is set.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            WebWidget.init(this);
            mJsEngine = new JSEngine(this, this);
            Map<String, IJSEngine> jsEngineMap = new HashMap<String, IJSEngine>();
            jsEngineMap.put(JS_OBJECT_NAME, mJsEngine);
            // The config registers this activity as the web action listener and the JS engine
            // under JS_OBJECT_NAME.
            WebConfig webConfig = new WebConfig.Builder().setListener(this).setJsEngineMap(jsEngineMap).build();
            // The market handler is created only here, so the third_cpd download path depends on
            // showWebView having reached this line.
            mCpdHandler = new MarketHandlerImpl(getApplicationContext());
            mWebView = new WebWidget(this, webConfig);
            // onKeyDown needs this controller; if setup failed before this point, key events fall
            // through to normal Activity handling.
            mWebController = mWebView.getWebController();
            mWebView.loadUrl(mLoadUrl);
        } catch (Exception e) {
            LogTool.debug(TAG, "showWebView", e);
        }
    }

    /**
     * finish当前Activity
     */
    private void finishActivity() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        LogTool.debug(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.debug(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogTool.debug(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogTool.debug(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        LogTool.debug(TAG, "onDestroy");
        // Only ACTION_LOAD_URL can have created a widget, so it is closed here before
        // super.onDestroy.
        switch (mActionType) {
            case ACTION_LOAD_URL:
                // 释放资源
                LogTool.debug(TAG, "closeWebWidget");
                if (null != mWebView) {
                    mWebView.close();
                }
                break;
            default:
                break;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogTool.debug(TAG, "onKeyDown");
        switch (mActionType) {
            case ACTION_LOAD_URL:
                // The controller's result is returned directly, so super.onKeyDown is skipped even
                // when the controller returns false.
                if (null != mWebController) {
                    return mWebController.onKeyDown(keyCode, event);
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onWebViewClose() {
        LogTool.debug(TAG, "onWebViewClose");
        // Forwards the close first, then removes the listener registered for this landing page id,
        // then finishes, so the proxy is told before its registration is dropped.
        if (null != mProxyListener) {
            mProxyListener.onWebViewClose();
        }
        // 在当前关闭的时候，需要将对应的重置下
        if (!StringTool.isNullOrEmpty(mLandingPageId)) {
            AdCallbackManager.removeWebActionListener(mLandingPageId);
        }
        // 自动关闭对应的Activity
        finish();
    }

    @Override
    public final void onWebViewShow() {
        LogTool.debug(TAG, "onWebViewShow");
        // Show events are only forwarded; nothing else changes here.
        if (null != mProxyListener) {
            mProxyListener.onWebViewShow();
        }
    }

    @Override
    public final int getSdkVerCode() {
        return AdUtils.getSdkVerCode();
    }

    @Override
    public final String getSdkVerName() {
        return AdUtils.getSdkVerName();
    }

    @Override
    public final void closeWebView() {
        // Closes the widget without calling finish; onDestroy later calls close again on the same
        // widget for ACTION_LOAD_URL.
        if (null != mWebView) {
            try {
                mWebView.close();
            } catch (Exception e) {
                LogTool.error(TAG, "", e);
            }
        }
    }

    @Override
    public final void handleAppDownload(String pkgName) {
        try {
            // 触发插件
            if (null != mAdItemData) {
                // Does nothing without ad data. For source third_cpd (case-insensitive), the
                // market handler fetches a channel package and passes it to onChannelFetched on
                // this activity; otherwise the first material's pkgChannel is used, or null if
                // there is no material.
                if ("third_cpd".equalsIgnoreCase(mAdItemData.getAdSource())) {
                    mCpdHandler.fetchPkgChannel(pkgName, this);
                } else {
                    downloadApk(pkgName, mPosId, null != mMaterialData ? mMaterialData.getPkgChannel() : null);
                }
            }
        } catch (Exception e) {
            LogTool.error(TAG, "", e);
        }
    }

    @Override
    public final String getLoadUrl() {
        // These getters return the values captured in handleIntent and are null when an extra was
        // absent.
        return mLoadUrl;
    }

    @Override
    public final String getPosId() {
        return mPosId;
    }

    @Override
    public final String getJsSign() {
        return mJsSign;
    }

    @Override
    public final boolean isForceJsInit() {
        // True unless the first material set it otherwise.
        return mForceJsInit;
    }

    @Override
    public final void onChannelFetched(String pkgName, String channelPkg) {
        // Second half of the third_cpd path: downloads with the channel the handler returned and
        // the position id from the intent.
        downloadApk(pkgName, mPosId, channelPkg);
    }

    /**
     * 下载APK
     *
     * @param pkgName    包名
     * @param posId      广告位id
     * @param channelPkg 渠道包名
     */
    private void downloadApk(String pkgName, String posId, String channelPkg) {
        // An empty package name is ignored without logging or reporting.
        if (!StringTool.isNullOrEmpty(pkgName)) {
            LogTool.debug(TAG, "downloadApk pkgName=" + pkgName + ",posId=" + posId + ",channelPkg=" + (null == channelPkg ? "null" : channelPkg));
            // Extra info falls back to an empty string when there is no material.
            if (MarketTool.downloadApp(getApplicationContext(), pkgName, posId, channelPkg, null != mMaterialData ? mMaterialData.getExtraInfo() : "")) {
                // A download is reported only when MarketTool reports success; the ad id comes
                // from the material when there is one, otherwise from the item data.
                AdReporter.getInstance(getApplicationContext()).reportDownload(mPosId, null != mMaterialData ? mMaterialData.getAdId() : mAdItemData.getAdId(), AdUtils.getTimestamp(), mAdItemData);
                LogTool.debug(TAG, "downloadApk pkgName" + pkgName + " = true");
            } else {
                LogTool.debug(TAG, "downloadApk pkgName=" + pkgName + " = false");
            }
        }
    }

    @Override
    public final void launchInstant(String instantUrl, final String webUrl) {
        try {
            LogTool.debug(TAG, "launchInstant instantUrl=" + (null == instantUrl ? "null" : instantUrl));
            // The instant app is tried only when there is an instant URL and the item data has
            // both an app id and an app key; otherwise webUrl is loaded in the current widget
            // through runOnUiThread.
            if (StringTool.isNullOrEmpty(instantUrl) || null == mAdItemData || StringTool.isNullOrEmpty(mAdItemData.getInstantAppId()) || StringTool.isNullOrEmpty(mAdItemData.getInstantAppKey())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 使用H5来打开
                        loadUrl(webUrl);
                        LogTool.debug(TAG, "launchInstant open instant fail.open web");
                    }
                });
                return;
            }
            // On success this only logs. Any other code posts a load of webUrl to the UI thread,
            // and a null response does nothing.
            final CursorHandler responseHandler = new CursorHandler() {
                @Override
                public void onResponse(Response response) {
                    if (null != response) {
                        LogTool.debug(TAG, "launchInstant onResponse code = " + response.getCode() + ",msg = " + (null != response.getMessage() ? response.getMessage() : "null"));
                        int code = response.getCode();
                        if (Response.CODE_SUCCESS == code) {
                            LogTool.debug(TAG, "launchInstant open instant success.");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 使用H5来打开
                                    loadUrl(webUrl);
                                    LogTool.debug(TAG, "launchInstant open instant fail.open web");
                                }
                            });
                        }
                    }
                }
            };
            // Extra info again falls back to an empty string without material; any exception is
            // only logged and does not fall back to the web URL.
            InstantTool.openInstant(getApplicationContext(), mAdItemData.getInstantAppId(), mAdItemData.getInstantAppKey(), instantUrl, responseHandler, "10001", null != mMaterialData ? mMaterialData.getExtraInfo() : "");
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }

    /**
     * 加载Url
     *
     * @param webUrl url
     */
    private void loadUrl(String webUrl) {
        try {
            LogTool.debug(TAG, "loadUrl=" + (null == webUrl ? "null" : webUrl));
            // An empty URL or a missing widget is skipped silently, and any load error is only
            // logged.
            if (!StringTool.isNullOrEmpty(webUrl)) {
                if (null != mWebView) {
                    mWebView.loadUrl(webUrl);
                }
            }
        } catch (Exception e) {
            LogTool.debug(TAG, "", e);
        }
    }
}
