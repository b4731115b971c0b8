/*
 * Hosts a landing page: the constructor creates a WebView with JavaScript enabled, injects each js
 * object from WebConfig, makes it the activity's content and then calls onWebViewShow.
 * getWebController gives the activity a back-key handler that steps back through page history and
 * closes when there is none. close may be called from any thread; an AtomicBoolean lets only the
 * first call through, and the teardown runs on the main thread, where the WebView is removed,
 * destroyed and nulled before onWebViewClose.
 */
package com.oppo.cmn.module.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.cmn.module.ui.webview.api.WebController;
import com.oppo.cmn.module.ui.webview.js.IJSEngine;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 落地页控件：Activity的内容为一个WebView，注入WebConfig中的js对象
 */
public class WebWidget {

    private static final String TAG = "WebWidget";

    /**
     * Guarded by the class lock in init, so only the first init call changes the cookie setting.
     */
    private static boolean sInited = false;

    private final WebConfig mWebConfig;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * close可能在JavaBridge线程和主线程各调用一次，只关闭一次
     */
    private final AtomicBoolean mClosed = new AtomicBoolean(false);
    /**
     * Set to null in doClose; loadUrl, onKeyDown and doClose check for null, so calls after close
     * leave the view alone.
     */
    private WebView mWebView;

    private final WebController mWebController = new WebController() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only back is consumed; returning false lets the activity handle every other key.
            if (KeyEvent.KEYCODE_BACK != keyCode) {
                return false;
            }
            if (null != mWebView && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                close();
            }
            return true;
        }
    };

    /**
     * 进程内一次的初始化：落地页保留cookie
     */
    public static synchronized void init(Context context) {
        if (!sInited) {
            CookieManager.getInstance().setAcceptCookie(true);
            sInited = true;
        }
    }

    /**
     * 创建WebView并作为activity的内容展示，随后回调onWebViewShow
     */
    public WebWidget(Activity activity, WebConfig webConfig) {
        mWebConfig = webConfig;
        mWebView = new WebView(activity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的跳转留在当前WebView中
        mWebView.setWebViewClient(new WebViewClient());
        Map<String, IJSEngine> jsEngineMap = webConfig.getJsEngineMap();
        if (null != jsEngineMap) {
            for (Map.Entry<String, IJSEngine> entry : jsEngineMap.entrySet()) {
                // Each value is exposed to page scripts under its key as the object name.
                mWebView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        activity.setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LogTool.debug(TAG, "show");
        IWebActionListener listener = webConfig.getListener();
        if (null != listener) {
            listener.onWebViewShow();
        }
    }

    public WebController getWebController() {
        return mWebController;
    }

    /**
     * 主线程调用
     */
    public void loadUrl(String url) {
        if (null != mWebView) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 关闭落地页：释放WebView后回调onWebViewClose；任意线程可调用，多次调用只生效一次
     */
    public void close() {
        // compareAndSet lets only the first caller through, so a second call from another thread
        // returns here and onWebViewClose fires at most once.
        if (!mClosed.compareAndSet(false, true)) {
            return;
        }
        // WebView must be used on the main thread, so a call from another thread posts doClose to
        // the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doClose();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doClose();
                }
            });
        }
    }

    private void doClose() {
        LogTool.debug(TAG, "close");
        if (null != mWebView) {
            // The view is detached from its parent before destroy, so the activity no longer holds
            // a destroyed view.
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        // The listener is called even when mWebView was already null.
        IWebActionListener listener = mWebConfig.getListener();
        if (null != listener) {
            listener.onWebViewClose();
        }
    }
}
