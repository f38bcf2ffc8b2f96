/*
 * Resizes the first child of a content view so its bottom matches the bottom of the window's
 * visible frame, so the navigation bar or soft keyboard does not hide it, and re-checks this on
 * every global layout. checkDeviceHasNavigationBar reads the framework bool
 * config_showNavigationBar and returns false when that resource is absent.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 虚拟导航栏与软键盘遮挡内容的处理：内容区的高度跟随窗口的可见区域
 */
public class AndroidWorkaround {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static void assistActivity(View content) {
        final View child = ((ViewGroup) content).getChildAt(0);
        if (child == null) {
            return;
        }
        // A single-element array lets the lambda remember the height it last applied. It skips a
        // height that is already set, because each requestLayout fires this listener again.
        final int[] last = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            child.getWindowVisibleDisplayFrame(r);
            int[] loc = new int[2];
            content.getLocationOnScreen(loc);
            // the content ends where the visible frame ends (above the navigation bar or keyboard)
            int height = r.bottom - loc[1];
            if (height > 0 && height != last[0]) {
                child.getLayoutParams().height = height;
                child.requestLayout();
                last[0] = height;
            }
        });
    }
}
