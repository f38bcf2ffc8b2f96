/*
 * Resolves picked image and video uris to local file paths. Content that cannot be mapped to a
 * path is copied into a "compress" folder under the cache dir. The file also copies one file to
 * another with channels.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * 文件路径与复制
 */
public class FileUtils {

    /**
     * 应用在外部存储下的目录名（相对外部存储根目录）
     */
    public static String getFileBasePath() {
        return "/ischool";
    }

    /**
     * 图片压缩的输出目录
     */
    public static String getDir(Context context) {
        // The mkdirs result is ignored; it is also false when the folder already exists.
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 选中图片的本地路径
     */
    public static String getImageUploadPath(Context context, Uri uri) {
        return getUploadPath(context, uri, MediaStore.Images.Media.DATA, ".jpg");
    }

    /**
     * 选中视频的本地路径
     */
    public static String getVideoUploadPath(Context context, Uri uri) {
        return getUploadPath(context, uri, MediaStore.Video.Media.DATA, ".mp4");
    }

    /**
     * A file uri gives its path, a media uri its data column; any other content is copied to a
     * local file first. null when the content can't be read.
     */
    private static String getUploadPath(Context context, Uri uri, String column, String suffix) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor. A data path that is empty or no longer exists on
        // disk also falls through to the copy.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // not a media uri: copied below
        }
        // The name is the current millisecond count plus the suffix, so the copy gets the image or
        // video extension whatever the source type.
        File out = new File(getDir(context), System.currentTimeMillis() + suffix);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // A null stream returns null; the streams opened in the try header are still closed.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Both channels are closed by try-with-resources. FileOutputStream truncates the destination
     * on open. A missing source or an unwritable destination returns false.
     */
    public static boolean copyFileUsingFileChannels(File source, File dest) {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            out.transferFrom(in, 0, in.size());
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
