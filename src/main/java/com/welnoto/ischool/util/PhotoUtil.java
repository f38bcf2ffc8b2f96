/*
 * Starts the camera, gallery picker and crop screens for a result, each with its own request code
 * so onActivityResult can tell them apart. camera and startPhotoZoom first create a temp JPEG file
 * and return its file Uri, which the caller keeps so it can read the result once the activity
 * returns. When no temp file can be made, both return null and start nothing.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照（请求码 50）、相册选图（60）与裁剪（70）
 */
public class PhotoUtil {

    public static final int REQUEST_CAMERA = 50;
    public static final int REQUEST_ALBUM = 60;
    public static final int REQUEST_ZOOM = 70;

    /**
     * 打开相机，照片写到返回的 Uri；没有可写文件时返回 null
     */
    public static Uri camera(Activity activity) {
        return camera(activity, REQUEST_CAMERA);
    }

    public static Uri camera(Activity activity, int requestCode) {
        File file = LocalStorageHelper.createTempFile(".jpg");
        if (file == null) {
            return null;
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes through the FileProvider; the caller keeps the file's own Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.hkyc.shouxinteacher.ischool.provider", file));
        // Without this grant the camera app could not write to the content Uri it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return uri;
    }

    public static void getIconFromPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 把图片裁成正方形头像，结果写到返回的 Uri
     */
    public static Uri startPhotoZoom(Activity activity, Uri src) {
        File file = LocalStorageHelper.createTempFile(".jpg");
        if (file == null) {
            return null;
        }
        Uri out = Uri.fromFile(file);
        // The crop extras ask for a 1:1 selection scaled to 300x300 and written as JPEG into the
        // temp file. return-data is false, so the image is not sent back inside the result Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_ZOOM);
        return out;
    }

    /**
     * 结果图片的本地路径
     */
    public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
        // Resolves the Uri returned by the camera, picker or crop screen to a local file path
        // through FileUtils, for upload.
        return FileUtils.getImageUploadPath(activity, uri);
    }
}
