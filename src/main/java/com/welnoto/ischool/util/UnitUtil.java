/*
 * Converts between dp and pixels using the application context's screen density, rounding to the
 * nearest whole value.
 */
package com.welnoto.ischool.util;

/**
 * dp 与 px 换算（按应用的屏幕密度）
 */
public class UnitUtil {

    public static int dip2px(float dp) {
        return ScreenUtil.dip2px(Utils.getContext(), dp);
    }

    public static int px2dip(float px) {
        // Example: 28px at density 2.75 gives 10.18 + 0.5, which the cast turns into 10dp.
        return (int) (px / Utils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
