/*
 * Formats amounts, padded print columns, and timestamps, and checks whether a timestamp falls on
 * today or yesterday.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * 金额显示为两位小数，如 12.5 -> "12.50"
     */
    public static String doubleForText(double value) {
        // Locale.US keeps '.' as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * 打印用：把内容左侧补空格到固定宽度，使各列右对齐；超长时原样返回
     */
    public static String getContentText(String text, int width) {
        StringBuilder sb = new StringBuilder();
        // Pads up to the width: "12.5" at width 6 gets 2 spaces, giving "  12.5".
        for (int i = text.length(); i < width; i++) {
            sb.append(' ');
        }
        return sb.append(text).toString();
    }

    /**
     * 毫秒时间戳 -> "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimeForString(long time) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * 取整后的整数文本（无小数部分），供 Integer.parseInt 使用
     */
    public static String intFormateText(float value) {
        // Math.round rounds half up: 2.5f gives "3" and -2.5f gives "-2".
        return String.valueOf(Math.round(value));
    }

    public static boolean isToday(long time) {
        return isDaysAgo(time, 0);
    }

    public static boolean isYesterday(long time) {
        return isDaysAgo(time, 1);
    }

    private static boolean isDaysAgo(long time, int days) {
        Calendar day = Calendar.getInstance();
        // Moving today back by days and comparing year plus day-of-year also holds across a new
        // year: January 1 minus one day is December 31 of the previous year.
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }
}
