package com.oppo.cmn.biz.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oppo.cmn.base.log.LogTool;

/**
 * 应用商店下载
 */
public final class MarketTool {

    private static final String TAG = "MarketTool";

    public static final String EXTRA_POS_ID = "posId";
    public static final String EXTRA_PKG_CHANNEL = "pkgChannel";
    public static final String EXTRA_TRACE_ID = "traceId";

    /**
     * 打开应用商店的应用详情页（market://details?id=pkgName），附带广告位id、渠道包名和透传信息
     *
     * @return false 没有应用商店能处理
     */
    public static boolean downloadApp(Context context, String pkgName, String posId, String pkgChannel, String traceId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.putExtra(EXTRA_POS_ID, posId);
        intent.putExtra(EXTRA_PKG_CHANNEL, pkgChannel);
        intent.putExtra(EXTRA_TRACE_ID, traceId);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked before startActivity, so a device with no store returns false instead of
        // throwing ActivityNotFoundException.
        if (null == intent.resolveActivity(context.getPackageManager())) {
            LogTool.debug(TAG, "downloadApp no market for " + pkgName);
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
