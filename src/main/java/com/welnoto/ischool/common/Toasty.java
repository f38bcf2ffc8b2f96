/*
 * Factory for toasts by category. All four methods build the same plain Toast with Toast.makeText
 * and return it without showing it, so the caller must call show().
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 分类提示：成功、警告、错误、信息
 */
public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
