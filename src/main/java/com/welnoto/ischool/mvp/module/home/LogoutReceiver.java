/*
 * Forwards every broadcast it receives to the registered listener's logout and drops it when no
 * listener is set. The intent is never read, so which broadcasts arrive depends only on how the
 * receiver is registered.
 */
package com.welnoto.ischool.mvp.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到退出登录广播（HomeActivity.LOGOUT_ACTION）时通知首页关闭
 */
public class LogoutReceiver extends BroadcastReceiver {
    private LogoutListener mLogoutListener;

    public void setLogoutListener(LogoutListener listener) {
        mLogoutListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mLogoutListener != null) {
            mLogoutListener.logout();
        }
    }

    public interface LogoutListener {
        void logout();
    }
}
