/*
 * Converts between Date objects, millisecond and second timestamps, and formatted strings. Also
 * computes day offsets and the first and last days of the current week, month and year. Every
 * conversion builds a fresh SimpleDateFormat with the CHINA locale in the default time zone. The
 * period helpers start from Calendar.getInstance(), so their results follow the device clock and
 * time zone.
 */
package com.welnoto.ischool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与换算。日期串为 "yyyy-MM-dd"，时间串为 "yyyy-MM-dd HH:mm:ss"。
 */
public class TimeUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String date2String(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * null when the text does not match the pattern
     */
    public static Date string2Date(String time, String pattern) {
        try {
            // A null time string ends in the NullPointerException branch, so it also gives null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * -1 when the text does not match the pattern
     */
    public static long string2Millis(String time, String pattern) {
        Date date = string2Date(time, pattern);
        return date == null ? -1 : date.getTime();
    }

    public static long string2Millis(String time) {
        return string2Millis(time, DATE_TIME);
    }

    public static String millis2String(long millis) {
        return date2String(new Date(millis), DATE_TIME);
    }

    /**
     * 列表中显示的发布时间（到分钟）
     */
    public static String millis2StringIschool(long millis) {
        // Example: 0 millis in a UTC+8 zone formats as "1970-01-01 08:00".
        return millis2StringIschool(millis, "yyyy-MM-dd HH:mm");
    }

    public static String millis2StringIschool(long millis, String pattern) {
        return date2String(new Date(millis), pattern);
    }

    /**
     * 秒级时间戳转日期
     */
    public static String getStrDate(long seconds) {
        // The seconds are multiplied as a long, so timestamps far beyond int range still convert.
        return date2String(new Date(seconds * 1000), DATE);
    }

    /**
     * 到期日期（秒级时间戳）
     */
    public static String getPayCostTime(long rechargeEnd) {
        // The end time is taken as seconds, as in getStrDate.
        return getStrDate(rechargeEnd);
    }

    public static String getSpecifiedDayBefore(String day) {
        return addDays(day, -1);
    }

    public static String getSpecifiedDayAfter(String day) {
        return addDays(day, 1);
    }

    private static String addDays(String day, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(string2Date(day, DATE));
        // Calendar rolls over month and year ends, so the first of March minus one day gives the
        // last day of February.
        c.add(Calendar.DAY_OF_MONTH, days);
        return date2String(c.getTime(), DATE);
    }

    /**
     * true once at least 7 days lie between the two millisecond times
     */
    public static boolean is7DaysLater(long then, long now) {
        // 7 * DAY_MILLIS is 604800000 ms. The test is on elapsed milliseconds, not calendar days,
        // so 6 days and 23 hours is still false.
        return now - then >= 7 * DAY_MILLIS;
    }

    /**
     * 立即发送时，早于现在的发送时间改为现在；时间串格式不变
     */
    public static String getCorrectTime(String time) {
        // An unparseable time yields -1, which is earlier than now, so it is replaced as well.
        long t = string2Millis(time);
        long now = System.currentTimeMillis();
        // A time equal to or after now is returned as given, so its text stays exactly as passed
        // in.
        return t < now ? millis2String(now) : time;
    }

    // 本周（周一至周日）、本月、本年的起止日期

    public static String getFirstDayOfWeek() {
        return weekDay(Calendar.MONDAY);
    }

    public static String getLastDayOfWeek() {
        return weekDay(Calendar.SUNDAY);
    }

    private static String weekDay(int day) {
        Calendar c = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK stays inside the Monday-to-Sunday
        // week. On a Wednesday, MONDAY gives two days back and SUNDAY four days ahead.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, day);
        return date2String(c.getTime(), DATE);
    }

    public static String getFirstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return date2String(c.getTime(), DATE);
    }

    public static String getLastDayOfMonth() {
        Calendar c = Calendar.getInstance();
        // getActualMaximum gives the real length of the current month, for example 28 or 29 for
        // February.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return date2String(c.getTime(), DATE);
    }

    public static String getFirstDayOfYear() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, 1);
        return date2String(c.getTime(), DATE);
    }

    public static String getLastDayOfYear() {
        Calendar c = Calendar.getInstance();
        // Gives 365 or 366, depending on the current year.
        c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
        return date2String(c.getTime(), DATE);
    }
}
