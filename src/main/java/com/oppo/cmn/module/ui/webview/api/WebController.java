package com.oppo.cmn.module.ui.webview.api;

import android.view.KeyEvent;

/**
 * webview按键控制
 */
public interface WebController {

    /**
     * 返回键在页面内后退，无可后退页面时关闭落地页；其他按键不处理
     *
     * @return true 已处理
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
