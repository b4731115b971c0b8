/*
 * Opens an instant app through the router app. openInstant first checks that the router package is
 * installed and that the url is valid. If either check fails, it builds a fail Response and passes
 * it to the caller's handler straight away. Otherwise it builds a RequestImpl for method "open",
 * aimed at the router package and app path, and that request reports its result to the same
 * handler.
 */
package com.oppo.cmn.biz.instant;

import android.content.Context;

import com.b.a.instant.BuildInfo;
import com.b.a.instant.InstantSdk;
import com.b.a.instant.data.CursorHandler;
import com.b.a.instant.params.RequestImpl;
import com.b.a.instant.util.PackageUtils;
import com.b.a.instant.util.UrlValidator;
import com.oppo.cmn.base.log.LogTool;

/**
 * 打开instant应用
 */
public final class InstantTool {

    private static final String TAG = "InstantTool";

    /**
     * These names are the keys the router request carries: appId, appKey and origin go in as
     * params, and traceId goes in as an extra.
     */
    public static final String METHOD_OPEN = "open";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_TRACE_ID = "traceId";

    /**
     * 通过路由应用打开instant应用，结果（包括失败）都回调handler.onResponse：
     * 1 成功，-1 结果不可读，-4 失败（路由应用未安装、url无效、请求被拒），-8 超时
     *
     * @param url     instant url
     * @param origin  来源
     * @param traceId 透传
     */
    public static void openInstant(Context context, String appId, String appKey, String url,
                                   CursorHandler handler, String origin, String traceId) {
        LogTool.debug(TAG, "openInstant url=" + (null == url ? "null" : url) + ",origin=" + origin);
        // error stays null only when both checks pass; the installed check runs first, so a
        // missing router is reported even when the url is also bad.
        String error = null;
        if (!PackageUtils.isInstalled(context)) {
            error = "router not installed";
        } else if (!UrlValidator.isValidUrl(url)) {
            error = "invalid url";
        }
        if (null != error) {
            LogTool.debug(TAG, "openInstant fail: " + error);
            CursorHandler.Response response = new CursorHandler.Response();
            response.setCode(CursorHandler.Response.CODE_FAIL);
            response.setMessage(error);
            handler.onResponse(response);
            return;
        }
        // build() must come before onStart(context); the outcome reaches the caller only through
        // the handler passed here.
        new RequestImpl(METHOD_OPEN, url)
                .setPackage(BuildInfo.getRouterPackage())
                .setPath(InstantSdk.PATH_APP)
                .putParam(KEY_APP_ID, appId)
                .putParam(KEY_APP_KEY, appKey)
                .putParam(KEY_ORIGIN, origin)
                .putExtra(KEY_TRACE_ID, traceId)
                .setHandler(handler)
                .build()
                .onStart(context);
    }
}
