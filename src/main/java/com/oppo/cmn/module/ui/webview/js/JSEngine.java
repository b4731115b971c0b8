/*
 * Object injected into the page: each @JavascriptInterface method passes its call straight to the
 * IJsCallback given at construction and returns that callback's result.
 */
package com.oppo.cmn.module.ui.webview.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.oppo.cmn.module.ui.webview.api.IJsCallback;

/**
 * js对象：页面的调用在JavaBridge线程上到达，转给IJsCallback
 */
public class JSEngine implements IJSEngine {

    /**
     * The only state kept; the constructor's context is not stored.
     */
    private final IJsCallback mJsCallback;

    public JSEngine(Context context, IJsCallback jsCallback) {
        mJsCallback = jsCallback;
    }

    @JavascriptInterface
    public int getSdkVerCode() {
        return mJsCallback.getSdkVerCode();
    }

    @JavascriptInterface
    public String getSdkVerName() {
        return mJsCallback.getSdkVerName();
    }

    /**
     * Runs on the JavaBridge thread, not the main thread, so an implementation must not assume the
     * main thread.
     */
    @JavascriptInterface
    public void closeWebView() {
        mJsCallback.closeWebView();
    }

    @JavascriptInterface
    public void handleAppDownload(String pkgName) {
        mJsCallback.handleAppDownload(pkgName);
    }

    @JavascriptInterface
    public String getLoadUrl() {
        return mJsCallback.getLoadUrl();
    }

    @JavascriptInterface
    public String getPosId() {
        return mJsCallback.getPosId();
    }

    @JavascriptInterface
    public String getJsSign() {
        return mJsCallback.getJsSign();
    }

    @JavascriptInterface
    public boolean isForceJsInit() {
        return mJsCallback.isForceJsInit();
    }

    @JavascriptInterface
    public void launchInstant(String instantUrl, String webUrl) {
        mJsCallback.launchInstant(instantUrl, webUrl);
    }
}
