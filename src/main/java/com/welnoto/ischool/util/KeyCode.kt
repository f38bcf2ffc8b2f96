/*
 * Treats the D-pad center and Enter key codes as a confirm press.
 */
package com.welnoto.ischool.util

import android.view.KeyEvent

/**
 * 按键码帮助类
 */
fun Int.isConfirm():Boolean{
    return listOf(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER).contains(this)
}
