/*
 * Forwards the activity's root content container (android.R.id.content) to
 * AndroidWorkaround.assistActivity.
 */
package com.welnoto.ischool.webview;

import android.app.Activity;

import com.welnoto.ischool.util.AndroidWorkaround;

/**
 * 全屏页面里软键盘遮住网页输入框的处理：内容区高度跟随可见区域
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        AndroidWorkaround.assistActivity(activity.findViewById(android.R.id.content));
    }
}
