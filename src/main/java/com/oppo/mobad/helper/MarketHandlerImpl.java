/*
 * Runs the channel lookup on a ThreadTool worker and hands the answer back through a handler on
 * the main looper. The worker posts a JSON body holding the package name and parses the JSON
 * answer. It accepts pkgChannel only when code is 0 and that field is present and not null; any
 * other answer or any exception leaves the channel null.
 */
package com.oppo.mobad.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.cmn.base.thread.ThreadTool;
import com.oppo.mobad.biz.net.RequestManager;
import com.oppo.mobad.callback.ChannelResultCallback;

import org.json.JSONObject;

/**
 * Asks the channel server for a package's market channel. The callback comes exactly once, on
 * the main thread, with a null channel when the lookup failed.
 */
public class MarketHandlerImpl implements MarketHandler {

    private static final String TAG = "MarketHandlerImpl";

    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * The handler is bound to the main looper when this object is built, so callbacks land on the
     * main thread whichever thread created it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The channel server needs nothing of the context, so none is kept.
     */
    public MarketHandlerImpl(Context context) {
    }

    @Override
    public void fetchPkgChannel(final String pkgName, final ChannelResultCallback callback) {
        ThreadTool.execute(new Runnable() {
            @Override
            public void run() {
                String pkgChannel = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("pkgName", pkgName);
                    JSONObject answer = new JSONObject(
                            RequestManager.post(RequestManager.getPkgChannelUrl(), body.toString(), TIMEOUT_MS));
                    // For example, {"code":0,"pkgChannel":"x"} gives "x"; a missing code counts as
                    // -1 and fails; {"code":0} without pkgChannel leaves the channel null.
                    if (0 == answer.optInt("code", -1) && !answer.isNull("pkgChannel")) {
                        pkgChannel = answer.optString("pkgChannel");
                    } else {
                        LogTool.warn(TAG, "no channel for pkgName=" + pkgName + ",answer=" + answer);
                    }
                } catch (Exception e) {
                    LogTool.warn(TAG, "fetchPkgChannel pkgName=" + pkgName, e);
                }
                final String channel = pkgChannel;
                // The post comes after the try, so it runs after a success, a rejected answer and
                // an exception alike.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChannelFetched(pkgName, channel);
                    }
                });
            }
        });
    }
}
