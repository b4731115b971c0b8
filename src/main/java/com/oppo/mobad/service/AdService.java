/*
 * Android service with no work of its own: each lifecycle callback logs a debug line and keeps the
 * framework's default behaviour.
 */
package com.oppo.mobad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oppo.cmn.base.log.LogTool;

/**
 * Service组件
 */
public class AdService extends Service {
    private static final String TAG = "AdService";

    @Override
    public IBinder onBind(Intent intent) {
        LogTool.debug(TAG, "onBind");
        // A null binder means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogTool.debug(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.debug(TAG, "onStartCommand");
        // The framework's default result sets the restart policy after the process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogTool.debug(TAG, "onDestroy");
        super.onDestroy();
    }
}
