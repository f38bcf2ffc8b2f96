/*
 * Decodes bitmaps from Base64 text or raw bytes. decodeByteArray limits memory: it reads the
 * dimensions first, decodes at a power-of-two sample size, then scales exactly down to maxSide.
 */
package com.welnoto.ischool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片解码
 */
public class ImageUtil {

    /**
     * Base64 图片数据解码，失败返回 null
     */
    public static Bitmap decodeString(String base64, int flags) {
        // flags are android.util.Base64 flags. Bad Base64 throws IllegalArgumentException and is
        // caught; bytes that are not an image make BitmapFactory return null.
        try {
            byte[] data = Base64.decode(base64, flags);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解码并缩小到最长边不超过 maxSide 像素
     */
    public static Bitmap decodeByteArray(byte[] data, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // Doubles the sample while half the long side still reaches maxSide, so the decoded long
        // side never drops below maxSide. Example: 4000 px with maxSide 1000 gives 2000 ≥ 1000 →
        // 2, then 1000 ≥ 1000 → 4, then 500 < 1000 stops; sample 4 decodes 1000 px and returns it
        // unscaled.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bmp == null) {
            return null;
        }
        int side = Math.max(bmp.getWidth(), bmp.getHeight());
        if (side <= maxSide) {
            return bmp;
        }
        // Scales exactly and keeps the aspect ratio. Example: 1500 × 900 with maxSide 1000 uses
        // 0.667 and gives 1000 × 600.
        float scale = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
    }
}
