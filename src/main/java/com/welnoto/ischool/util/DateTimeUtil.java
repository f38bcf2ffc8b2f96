/*
 * Formats a timestamp by comparing calendar days with the current date, and produces the text with
 * TimeUtils.millis2StringIschool. The service-message variant takes seconds and converts them to
 * milliseconds first.
 */
package com.welnoto.ischool.util;

import java.util.Calendar;

/**
 * 会话列表与聊天的时间显示：今天 "HH:mm"，昨天 "昨天"（聊天里带时分），今年 "MM-dd"，更早 "yyyy-MM-dd"
 */
public class DateTimeUtil {

    /**
     * 服务号消息时间（秒）
     */
    public static String getLastServiceMessageDate(long secs) {
        return getLastTalkMessageDate(secs * 1000);
    }

    /**
     * 会话消息时间（毫秒）
     */
    public static String getLastTalkMessageDate(long millis) {
        return format(millis, false);
    }

    /**
     * 聊天时间气泡上的时间（毫秒）：非今天的时间也带时分
     */
    public static String getChatTime(long millis) {
        return format(millis, true);
    }

    private static String format(long millis, boolean withClock) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(millis);
        // Computed up front but never used for today, which always returns plain HH:mm.
        String clock = withClock ? " " + TimeUtils.millis2StringIschool(millis, "HH:mm") : "";
        if (sameDay(now, t)) {
            return TimeUtils.millis2StringIschool(millis, "HH:mm");
        }
        // Moves "now" back one day so the same sameDay test checks for yesterday. Because YEAR and
        // DAY_OF_YEAR both roll back, on the first day of a year a time from the last day of the
        // previous year still reads as yesterday. The year was read before this shift.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(now, t)) {
            return "昨天" + clock;
        }
        if (year == t.get(Calendar.YEAR)) {
            return TimeUtils.millis2StringIschool(millis, "MM-dd") + clock;
        }
        return TimeUtils.millis2StringIschool(millis, "yyyy-MM-dd") + clock;
    }

    /**
     * Compares year and day of year, both taken in the default time zone of Calendar.getInstance.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
