/*
 * Shrinks an image file before upload. It reads only the image bounds, picks a power-of-two sample
 * size that brings the longer side to 1280 pixels or less, decodes at that size and writes a JPEG
 * into the FileUtils directory. A missing source throws FileNotFoundException, and an
 * out-of-memory decode is rethrown as LowMemoryException.
 */
package com.welnoto.ischool.util.compresimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnoto.ischool.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前缩小图片：最长边不超过 1280 像素，存为 JPEG（质量 80）
 */
public class BitmapCompresUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * The activity argument is not kept; reSizeBitmap2File takes its own.
     */
    public BitmapCompresUtil(Activity activity) {
    }

    /**
     * 返回缩小后的文件路径；无法解码时为 null
     */
    public String reSizeBitmap2File(String path, Activity activity)
            throws FileNotFoundException, IOException, LowMemoryException {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Example: 4000x3000 tries 4000, then 2000, then 1000 at sample 4, so it decodes to about
        // 1000x750. If the bounds could not be read, the sizes are -1, the loop is skipped, and
        // the full decode returns null.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            throw new LowMemoryException(e);
        }
        if (bmp == null) {
            return null;
        }
        // The timestamp prefix keeps repeated compressions of one file apart. ".jpg" is appended
        // to the full original name, extension included.
        File out = new File(FileUtils.getDir(activity), System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            // The bitmap is recycled even when writing fails, freeing its pixels right away.
            bmp.recycle();
        }
        return out.getAbsolutePath();
    }
}
