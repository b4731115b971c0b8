/*
 * Host-side operations that JSEngine forwards page calls to; each method here has a matching
 * @JavascriptInterface method there.
 */
package com.oppo.cmn.module.ui.webview.api;

/**
 * 页面js通过js对象调用的宿主方法
 */
public interface IJsCallback {

    int getSdkVerCode();

    String getSdkVerName();

    /**
     * 关闭落地页
     */
    void closeWebView();

    /**
     * 下载应用
     *
     * @param pkgName 包名
     */
    void handleAppDownload(String pkgName);

    String getLoadUrl();

    String getPosId();

    String getJsSign();

    boolean isForceJsInit();

    /**
     * 打开instant应用，失败时在当前页面打开webUrl
     */
    void launchInstant(String instantUrl, String webUrl);
}
