/*
 * Forwards photo capture and result handling to PhotoUtil, returning whatever it returns.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.net.Uri;

/**
 * 拍照（请求码 50）
 */
public class NewPhotoUtil {

    public static Uri takePicture(Activity activity) {
        return PhotoUtil.camera(activity);
    }

    public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
        return PhotoUtil.getImageUrlFromActivityResult(activity, uri);
    }
}
