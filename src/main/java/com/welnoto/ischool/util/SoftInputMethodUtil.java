/*
 * Hides the soft keyboard of the window whose token is passed, using the input method service of
 * the application context.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class SoftInputMethodUtil {

    public static void HideSoftInput(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) Utils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
