package com.ixderio.haifu.haifu.base.component.wheelview.view;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Item lists behind WheelView.setWheelStyle: 1 hours, 3 years from 2010, 4 months; and day lists.
 */
public class WheelStyle {

    public static final int STYLE_HOUR = 1;
    public static final int STYLE_YEAR = 3;
    public static final int STYLE_MONTH = 4;
    static final int MIN_YEAR = 2010;

    static List<String> createList(int style) {
        switch (style) {
            case STYLE_HOUR:
                return numbers(0, 23);
            case STYLE_YEAR:
                // Evaluated at each call: current year Y gives 2010..Y+10.
                return numbers(MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR) + 10);
            case STYLE_MONTH:
                return numbers(1, 12);
            // Any other style, 2 included, gives an empty list.
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Day labels of the month; month is 1-based and year is the real year. A month outside 1..12
     * (the callers pass 0 before any month was chosen) gives 31 days.
     */
    public static List<String> createDayString(int year, int month) {
        return numbers(1, daysOfMonth(year, month));
    }

    static int daysOfMonth(int year, int month) {
        switch (month) {
            case 2:
                // Gregorian rule: 2000 and 2024 give 29, 1900 gives 28.
                return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            // Covers months 1, 3, 5, 7, 8, 10 and 12, and any value outside 1..12.
            default:
                return 31;
        }
    }

    static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Two digits, e.g. 5 becomes "05"; Integer.parseInt still reads it back as 5.
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }
}
