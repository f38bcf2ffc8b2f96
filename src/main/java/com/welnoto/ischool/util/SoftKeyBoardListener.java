/*
 * Watches an activity's decor view for layout passes and infers keyboard show and hide from jumps
 * in the window's visible height. Each setListener call makes its own instance. That instance's
 * mVisibleHeight holds the last accepted height across callbacks.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 监听软键盘弹出与收起（按窗口可见高度的变化判断）
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /** a change of visible height smaller than this is not the keyboard */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    /**
     * 0 means there is no baseline yet, so the first layout pass only records the height.
     */
    private int mVisibleHeight;

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener().watch(activity.getWindow().getDecorView(), listener);
    }

    private void watch(final View root, final OnSoftKeyBoardChangeListener listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int visible = r.height();
            if (mVisibleHeight == 0) {
                mVisibleHeight = visible;
                return;
            }
            int diff = mVisibleHeight - visible;
            // Example: visible height dropping from 1800 to 1000 gives diff 800, reported as
            // show(800). 1000 then becomes the baseline, so the later rise back to 1800 reports
            // hide(800). Changes of 200 or less leave the baseline untouched.
            if (diff > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardShow(diff);
                mVisibleHeight = visible;
            } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardHide(-diff);
                mVisibleHeight = visible;
            }
        });
    }
}
