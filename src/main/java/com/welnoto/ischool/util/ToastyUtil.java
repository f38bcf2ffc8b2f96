/*
 * Shows short or long toasts with the application context. The error, warning, info and success
 * methods all produce the same short toast and differ only in name.
 */
package com.welnoto.ischool.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局提示（错误、警告、信息、成功）
 */
public class ToastyUtil {

    public static void showError(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showWarning(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showInfo(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showNormalLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        // Toasts need the main thread; calls from a worker are handed over to it.
        Runnable r = () -> Toast.makeText(Utils.getContext(), msg, duration).show();
        // On the main thread the toast is shown at once, in order with other work there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
