/*
 * Fetches strings, colors and drawables through the application context held by Utils. The
 * overloads that take a boolean ignore it and return the same as the plain form. The layout and
 * mipmap lookups return the id they are given, unchanged.
 */
package com.welnoto.ischool.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 资源读取帮助类。
 * 两个 R 类（com.welnoto.ischool.R 与 com.hkyc.shouxinteacher.ischool.R）出自同一次资源编译，
 * id 相同，所以两边的 id 都直接取本应用的资源。带 boolean 的重载为同一资源的另一种调用形式。
 */
public class ResourceHelper {

    public static String getString(int resId) {
        return Utils.getContext().getString(resId);
    }

    /**
     * formatArgs fill the placeholders of the string resource, in the same way as
     * Context.getString.
     */
    public static String getString(int resId, Object... formatArgs) {
        return Utils.getContext().getString(resId, formatArgs);
    }

    public static String getString(int resId, boolean flavor) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(Utils.getContext(), resId);
    }

    public static int getColor(int resId, boolean flavor) {
        return getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(Utils.getContext(), resId);
    }

    public static int getLayoutId(int layoutId) {
        return layoutId;
    }

    public static int getLayoutId(int layoutId, boolean flavor) {
        return layoutId;
    }

    public static int getMipmapId(int mipmapId) {
        return mipmapId;
    }
}
