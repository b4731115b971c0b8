package com.oppo.cmn.base.device.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the storage that holds the cached materials.
 */
public final class StorageTool {

    private StorageTool() {
    }

    /**
     * Bytes available to the app on the external storage, or on the data partition when no
     * external storage is mounted.
     */
    public static long getAvailableBytes() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBytes();
    }
}
