/*
 * Turns a byte count into short text with two decimals and a B, KB, MB or GB unit.
 */
package com.welnoto.ischool.util;

import java.util.Locale;

/**
 * 文件大小描述
 */
public class SizeUtil {

    /**
     * 例：512 → "512B"，1536 → "1.50KB"，3145728 → "3.00MB"
     */
    public static String getNetFileSizeDescription(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double v = size / 1024.0;
        int i = 0;
        // Division stops at GB, so 2199023255552 bytes (2 TB) prints as "2048.00GB".
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", v, units[i]);
    }
}
