/*
 * Formats millisecond timestamps for display, with a pattern that drops the parts shared with the
 * current date.
 */
package com.welnoto.ischool.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 显示用的转换
 */
public class Convert {

    /**
     * 毫秒时间转为显示时间：今天 "HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
     */
    public static String toTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String pattern = "yyyy-MM-dd HH:mm";
        // Year is compared before day-of-year, so the same calendar day in another year still gets
        // the full pattern; both use the default time zone.
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
