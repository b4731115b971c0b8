package com.oppo.mobad.biz.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.oppo.cmn.base.log.LogTool;
import com.oppo.mobad.utils.FileCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * View helpers of the ad creatives: backgrounds and images from a file path, or from the cached
 * file of a material's URL.
 */
public final class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Decodes the image at path (a file path, or an http/https URL read from its cached file), subsampled by a power of
     * two so that it is not much larger than reqWidth x reqHeight; null when it cannot be read.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        byte[] data = readBytes(path);
        if (null == data) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while ((options.outWidth / (sampleSize * 2)) >= reqWidth
                    && (options.outHeight / (sampleSize * 2)) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Loads the image at url (a file path, or an http/https URL read from its cached file) as a
     * Drawable; null when it cannot be read. Reads synchronously.
     */
    @SuppressWarnings("deprecation")
    public static Drawable loadDrawable(String url) {
        byte[] data = readBytes(url);
        if (null == data) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return null != bitmap ? new BitmapDrawable(bitmap) : null;
    }

    private static byte[] readBytes(String path) {
        if (null == path || path.length() == 0) {
            return null;
        }
        InputStream is = null;
        try {
            // No network connection here: the fetch cached the material's files before the ad
            // reached the main thread.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                path = FileCacheUtils.getCacheFilePath(path);
            }
            is = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogTool.warn(TAG, "read " + path, e);
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogTool.warn(TAG, "close", e);
                }
            }
        }
    }
}
