/*
 * Adds EditText helpers for moving the cursor and hiding or showing the soft keyboard, using the
 * application context's input method manager.
 */
package com.welnoto.ischool.extension

import android.text.Selection
import android.text.Spannable
import android.widget.EditText
import com.welnoto.ischool.App
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.uiThread

/**
 * The index defaults to the text length, so with no argument the cursor goes after the last
 * character.
 */
fun EditText.updateCursorLocation(index: Int = text.length) = Selection.setSelection(text as Spannable, index)

fun EditText.hideSKB() {
    App.getAppContext()?.inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.showSKB() {
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    // The field is made focusable and given focus first; the keyboard request then runs on the UI
    // thread after a 100 ms wait on a background thread.
    doAsync {
        Thread.sleep(100)
        uiThread {
            App.getAppContext()?.inputMethodManager?.showSoftInput(this@showSKB, 0)
        }
    }
}
