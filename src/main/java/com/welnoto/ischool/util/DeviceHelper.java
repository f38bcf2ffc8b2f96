/*
 * Wraps the network check in NetWorkUtil and adds a process-wide double-click guard.
 */
package com.welnoto.ischool.util;

import android.os.SystemClock;

/**
 * 设备状态
 */
public class DeviceHelper {

    private static long sLastClick;

    public static boolean networkConnected() {
        return NetWorkUtil.isNetworkConnected(Utils.getContext());
    }

    /**
     * 距上一次点击不到 500 毫秒
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Uses elapsedRealtime, which wall-clock changes do not affect. The first call is never
        // fast, and every call, fast or not, resets the reference time.
        boolean fast = sLastClick != 0 && now - sLastClick < 500;
        sLastClick = now;
        return fast;
    }
}
