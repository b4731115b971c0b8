package com.oppo.cmn.module.ui.webview.api;

/**
 * 落地页展示/关闭回调
 */
public interface IWebActionListener {

    /**
     * 落地页已展示
     */
    void onWebViewShow();

    /**
     * 落地页已关闭
     */
    void onWebViewClose();
}
