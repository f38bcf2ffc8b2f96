/*
 * Thin wrappers over android.util.Log. a() logs at ASSERT, the highest priority, under TAG by
 * default, and String.valueOf prints null messages as "null".
 */
package com.welnoto.ischool.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    private static final String TAG = "ischool";

    public static void a(Object msg) {
        a(TAG, String.valueOf(msg));
    }

    public static void a(String tag, String msg) {
        Log.println(Log.ASSERT, tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
