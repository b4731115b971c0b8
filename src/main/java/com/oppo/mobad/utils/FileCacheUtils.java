package com.oppo.mobad.utils;

import android.content.Context;

import com.oppo.cmn.base.log.LogTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Where material files (videos, images) are cached: one file per URL, named by the URL's MD5, in a
 * folder of the app's cache dir. The download writes a file there only after its MD5 matched.
 */
public final class FileCacheUtils {

    private static final String TAG = "FileCacheUtils";

    private static final String CACHE_DIR = "mobad_material";

    private FileCacheUtils() {
    }

    /**
     * The file the material at url is saved to.
     */
    public static String getCacheFilePath(String url) {
        return getCacheFile(AdUtils.getContext(), url).getAbsolutePath();
    }

    /**
     * True when the file of url is cached and its content has the given MD5.
     */
    public static boolean isFileCached(String url, String md5) {
        boolean result = false;
        try {
            File file = getCacheFile(AdUtils.getContext(), url);
            result = file.isFile() && md5.equalsIgnoreCase(getFileMd5(file));
        } catch (Exception e) {
            LogTool.debug(TAG, "isFileCached url=" + url, e);
        }
        LogTool.debug(TAG, "isFileCached url=" + url + ",result=" + result);
        return result;
    }

    /**
     * The path to play url from: the cached file when it is there, else url itself (streamed).
     */
    public static String toLocalUrl(Context context, String url) {
        File file = getCacheFile(context, url);
        return file.isFile() ? file.getAbsolutePath() : url;
    }

    /**
     * Lower-case hex MD5 of a file's content.
     */
    public static String getFileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return AdUtils.toHex(digest.digest());
    }

    private static File getCacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        return new File(dir, AdUtils.md5(url));
    }
}
