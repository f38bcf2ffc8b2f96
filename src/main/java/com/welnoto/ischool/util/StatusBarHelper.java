/*
 * Switches the status bar to dark icons for a light background. Two methods set vendor-specific
 * window flags by reflection and return false when the needed class, field or method is missing.
 * One of them goes through a platform layout parameter class, the other through hidden fields of
 * WindowManager.LayoutParams. The third method sets the standard light-status-bar flag on the
 * decor view.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏深色文字（亮色模式）。MIUI 与 Flyme 用各自的系统接口，其余用 Android 6.0 的标志。
 * 系统没有对应接口时返回 false。
 */
public class StatusBarHelper {

    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method set = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags(value, mask) changes only the bits in mask. Passing flag as value sets
            // the dark-icon bit, and passing 0 clears it.
            set.invoke(window, dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field flags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            flags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = flags.getInt(lp);
            // Other bits of the flags field are kept; only the dark-icon bit is set or cleared.
            flags.setInt(lp, dark ? value | bit : value & ~bit);
            // Edits to the attributes object take effect only once it is passed back to the
            // window.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void SetStatusBarLightMode6(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The flag is ORed into the current visibility, so other system UI flags stay set; this
        // method never clears it.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
