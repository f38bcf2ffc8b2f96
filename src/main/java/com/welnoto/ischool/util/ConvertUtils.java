/*
 * Converts density-independent pixels to pixels by delegating to UnitUtil.dip2px.
 */
package com.welnoto.ischool.util;

/**
 * 单位换算
 */
public class ConvertUtils {

    public static int dp2px(float dp) {
        return UnitUtil.dip2px(dp);
    }
}
