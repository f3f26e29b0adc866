package com.ixderio.haifu.haifu.base.component.wheelview.view;

import java.util.List;

/**
 * Like WheelStyle, but nothing after the date given to setMax: the years end at its year and the
 * days of its month end at its day.
 */
public class WheelStyleLimitTime {

    /**
     * Static, so one limit is shared by every wheel in the process. MAX_VALUE means setMax was
     * never called.
     */
    private static int maxYear = Integer.MAX_VALUE;
    private static int maxMonth;
    private static int maxDay;

    /**
     * Stores the upper limit; month is 1-based. Must run before the styles are set.
     */
    public static void setMax(int year, int month, int day) {
        maxYear = year;
        maxMonth = month;
        maxDay = day;
    }

    static List<String> createList(int style) {
        // Only the year list is cut here; every other style comes unchanged from WheelStyle.
        if (style == WheelStyle.STYLE_YEAR && maxYear != Integer.MAX_VALUE) {
            return WheelStyle.numbers(WheelStyle.MIN_YEAR, maxYear);
        }
        return WheelStyle.createList(style);
    }

    /**
     * Day labels of the month (real year, 1-based month), ending at the limit day in the limit
     * month.
     */
    public static List<String> createDayString(int year, int month) {
        int days = WheelStyle.daysOfMonth(year, month);
        if (year == maxYear && month == maxMonth) {
            // min keeps short months intact: limit day 15 in a 29-day February gives 01..15, and
            // limit day 31 in a 30-day month still gives 30.
            days = Math.min(days, maxDay);
        }
        return WheelStyle.numbers(1, days);
    }
}
