package com.pelvelin.minjian.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * Decodes image files downsampled to fit a size, so large photos do not exhaust memory.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the file with the largest sample size, a power of step, that keeps it at least
     * maxWidth x maxHeight (a size of 0 or less leaves that side unbounded).
     */
    public static Bitmap decodeBitmap(String path, int step, int maxWidth, int maxHeight,
                                      Bitmap.Config config, Rect outPadding, BitmapFactory.Options options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * step) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * step) >= maxHeight)) {
            sample *= step;
        }
        BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
        decode.inSampleSize = sample;
        decode.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, decode);
    }
}
