/*
 * Hides the soft keyboard for an activity through SoftInputMethodUtil, and shows it for an
 * EditText through InputMethodManager.
 */
package com.welnoto.ischool.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示与隐藏
 */
public class KeyboardUtils {

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used; it still identifies the
        // activity's window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
    }

    public static void showSoftInput(EditText editText) {
        // The field is made focusable and focused first, because showSoftInput acts only on the
        // view that has input focus. SHOW_IMPLICIT is a request the system may decline.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
