/*
 * A picker filter that returns null to accept an item and a message to reject it. Only JPEGs
 * larger than the byte limit are rejected; any other type passes at any size.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.Locale;

/**
 * 选图时拒绝超过给定字节数的 JPEG 图片
 */
public class JPEGSizeFilter extends Filter {

    private final int mMaxBytes;

    public JPEGSizeFilter(int maxBytes) {
        mMaxBytes = maxBytes;
    }

    @Override
    public String filter(Context context, Uri uri) {
        // A size that cannot be read counts as 0, so such items pass.
        if (!isJpeg(context, uri) || size(context, uri) <= mMaxBytes) {
            return null;
        }
        // The limit is shown in whole megabytes, rounded down: 5 × 1024 × 1024 bytes shows 5,
        // while 1.5 MB shows 1.
        return String.format(Locale.CHINA, "图片不能超过%dM", mMaxBytes / (1024 * 1024));
    }

    private static boolean isJpeg(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // The resolver's type wins. The extension is checked only when the resolver knows no type,
        // and String.valueOf turns a null path into "null", which never matches.
        if (type != null) {
            return "image/jpeg".equals(type);
        }
        String path = String.valueOf(uri.getPath()).toLowerCase(Locale.US);
        return path.endsWith(".jpg") || path.endsWith(".jpeg");
    }

    private static long size(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return fd == null ? 0 : fd.getLength();
        } catch (Exception e) {
            return 0;
        }
    }
}
