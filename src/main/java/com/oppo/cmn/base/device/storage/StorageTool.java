package com.oppo.cmn.base.device.storage;

import android.os.StatFs;

import com.oppo.mobad.utils.AdUtils;

/**
 * Free space of the storage that holds the cached materials.
 */
public final class StorageTool {

    private StorageTool() {
    }

    /**
     * Bytes available to the app on the storage of its cache dir, where FileCacheUtils writes.
     */
    public static long getAvailableBytes() {
        StatFs statFs = new StatFs(AdUtils.getContext().getCacheDir().getPath());
        return statFs.getAvailableBytes();
    }
}
