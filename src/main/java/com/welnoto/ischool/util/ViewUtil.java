/*
 * Moves an EditText's cursor to the end of its current text, so typing continues after what is
 * already there.
 */
package com.welnoto.ischool.util;

import android.widget.EditText;

/**
 * 视图工具
 */
public class ViewUtil {

    /**
     * 光标移到文字末尾
     */
    public static void setCursorLocation(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
