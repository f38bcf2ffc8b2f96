/*
 * Supplies the application context from App. Also uses reflection on the platform's ActivityThread
 * to mark the hidden API warning as already shown.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.welnoto.ischool.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 应用上下文
     */
    public static Context getContext() {
        return App.getAppContext();
    }

    /**
     * 关闭 Android 9 的隐藏 API 警告弹窗（系统没有该字段时不做任何事）
     */
    public static void hide9Tips() {
        // Any reflection failure is swallowed here, so callers need no version check.
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method current = cls.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object thread = current.invoke(null);
            Field shown = cls.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(thread, true);
        } catch (Exception ignored) {
        }
    }
}
