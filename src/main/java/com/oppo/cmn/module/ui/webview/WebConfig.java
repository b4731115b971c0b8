/*
 * Immutable holder, filled through Builder, for the landing-page listener and the map of js
 * objects to inject, keyed by their js name; WebWidget reads both.
 */
package com.oppo.cmn.module.ui.webview;

import com.oppo.cmn.module.ui.webview.api.IWebActionListener;
import com.oppo.cmn.module.ui.webview.js.IJSEngine;

import java.util.Map;

/**
 * WebWidget配置：落地页回调和要注入的js对象（key为js对象名）
 */
public final class WebConfig {

    private final IWebActionListener mListener;
    private final Map<String, IJSEngine> mJsEngineMap;

    /**
     * Either field is null when its Builder setter was never called; WebWidget checks each for
     * null before use.
     */
    private WebConfig(Builder builder) {
        mListener = builder.mListener;
        mJsEngineMap = builder.mJsEngineMap;
    }

    public IWebActionListener getListener() {
        return mListener;
    }

    public Map<String, IJSEngine> getJsEngineMap() {
        return mJsEngineMap;
    }

    public static final class Builder {

        private IWebActionListener mListener;
        private Map<String, IJSEngine> mJsEngineMap;

        public Builder setListener(IWebActionListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Stored by reference, not copied, so changes made to the map before WebWidget's
         * constructor runs still take effect.
         */
        public Builder setJsEngineMap(Map<String, IJSEngine> jsEngineMap) {
            mJsEngineMap = jsEngineMap;
            return this;
        }

        public WebConfig build() {
            return new WebConfig(this);
        }
    }
}
