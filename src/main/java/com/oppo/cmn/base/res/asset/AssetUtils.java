package com.oppo.cmn.base.res.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.oppo.cmn.base.log.LogTool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped in the SDK's assets, read through the context's AssetManager.
 */
public final class AssetUtils {

    private static final String TAG = "AssetUtils";

    private AssetUtils() {
    }

    /**
     * The asset file as a Drawable, or null when it cannot be read.
     */
    public static Drawable getDrawable(Context context, String assetName) {
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            drawable = Drawable.createFromResourceStream(context.getResources(), null, is, assetName);
        } catch (IOException e) {
            LogTool.warn(TAG, "getDrawable " + assetName, e);
        } finally {
            close(is);
        }
        return drawable;
    }

    /**
     * The asset file as a Bitmap, or null when it cannot be read.
     */
    public static Bitmap getBitmap(Context context, String assetName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogTool.warn(TAG, "getBitmap " + assetName, e);
        } finally {
            close(is);
        }
        return bitmap;
    }

    private static void close(InputStream is) {
        if (null != is) {
            try {
                is.close();
            } catch (IOException e) {
                LogTool.warn(TAG, "close", e);
            }
        }
    }
}
