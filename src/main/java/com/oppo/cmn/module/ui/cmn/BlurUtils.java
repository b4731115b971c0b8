package com.oppo.cmn.module.ui.cmn;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of images, for backgrounds behind an icon.
 */
public final class BlurUtils {

    // The image is shrunk by this factor before blurring; the blur then costs little.
    private static final int SCALE = 4;
    private static final int RADIUS = 8;
    // Two box passes approximate a gaussian blur.
    private static final int PASSES = 2;

    private BlurUtils() {
    }

    /**
     * A new, blurred and shrunk bitmap of the source; the source is left unchanged.
     */
    public static Bitmap blur(Context context, Bitmap source) {
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != source) {
            scaled.recycle();
        }
        for (int i = 0; i < PASSES; i++) {
            // Each call blurs the rows and writes them transposed, so two calls blur both ways.
            blurRowsTransposed(pixels, buffer, width, height, RADIUS);
            blurRowsTransposed(buffer, pixels, height, width, RADIUS);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, width)];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xFF;
                sumG += (p >> 8) & 0xFF;
                sumB += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((sumA / div) << 24) | ((sumR / div) << 16) | ((sumG / div) << 8) | (sumB / div);
                int pOut = in[row + clamp(x - radius, width)];
                int pIn = in[row + clamp(x + radius + 1, width)];
                sumA += (pIn >>> 24) - (pOut >>> 24);
                sumR += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                sumG += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                sumB += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }
}
