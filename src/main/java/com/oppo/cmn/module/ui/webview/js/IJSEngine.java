package com.oppo.cmn.module.ui.webview.js;

/**
 * 注入到页面的js对象
 */
public interface IJSEngine {
}
