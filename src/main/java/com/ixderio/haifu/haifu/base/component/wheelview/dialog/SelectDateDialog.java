/*
 * Builds a start/end date-and-hour picker from eight wheel views and five buttons, and hands the
 * chosen range to an OnClickListener. create() inflates the layout and wires everything once,
 * guarded by the inherited dialog field being null, so both constructors end with the same ready
 * but unshown dialog. The year and month wheels rebuild their day wheel whenever they change, and
 * the show overloads preset wheel positions before displaying. Each button stores a start and end
 * time in setTime/setTimeend and calls the listener, whose return value decides whether the dialog
 * closes: true keeps it open, while false or a missing listener dismisses it.
 */
package com.ixderio.haifu.haifu.base.component.wheelview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelStyle;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelView;

import java.util.Calendar;

/**
 * 需要选择时间的对话框
 *
 */
public class SelectDateDialog extends BaseDialog {
    /**
     * Optional callback; when it is null, every button simply dismisses the dialog.
     */
    private OnClickListener onClickListener;


    /**
     * Root view inflated from the layout; every wheel and button is looked up inside it in
     * create().
     */
    private View dialogView;

    /**
     * Start-of-range wheels: the year index counts years after 2010, the month index is
     * zero-based, the day index is the day minus one, and the hour index is the hour.
     */
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel;
    /**
     * End-of-range wheels, read with the same index rules as the start wheels.
     */
    private WheelView yearWheelend, monthWheelend, dayWheelend, hourWheelend;


    /**
     * Full year and one-based month last reported by the start year and month wheels, used to
     * rebuild the start day list; both stay 0 until the matching wheel fires onSelect.
     */
    int selectYear;
    int selectMonth;

    /**
     * Same role as selectYear/selectMonth, for the end wheels.
     */
    int selectYearend;
    int selectMonthend;


    /**
     * Start and end of the most recently chosen range in epoch milliseconds, overwritten by
     * whichever button was pressed last.
     */
    private long setTime;
    private long setTimeend;

    /**
     * Creates the dialog without a listener; setOnClickListener can add one later.
     */
    public SelectDateDialog(Context mContext) {
        context = mContext;
        create();
    }

    public SelectDateDialog(Context mContext, OnClickListener listener) {
        context = mContext;
        onClickListener = listener;
        create();
    }

    /**
     * Runs only while dialog is null, so repeated calls never inflate the layout or attach
     * listeners twice.
     */
    private void create() {
        if (dialog == null) {
            dialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_wheel_select_date, null);

            yearWheel = (WheelView) dialogView
                    .findViewById(R.id.select_date_wheel_year_wheel);
            monthWheel = (WheelView) dialogView
                    .findViewById(R.id.select_date_month_wheel);
            dayWheel = (WheelView) dialogView
                    .findViewById(R.id.select_date_day_wheel);
            hourWheel = (WheelView) dialogView.findViewById(R.id.select_date_hour_wheel);


            yearWheelend = (WheelView) dialogView
                    .findViewById(R.id.select_date_wheel_year_wheel_end);
            monthWheelend = (WheelView) dialogView
                    .findViewById(R.id.select_date_month_wheel_end);
            dayWheelend = (WheelView) dialogView
                    .findViewById(R.id.select_date_day_wheel_end);
            hourWheelend = (WheelView) dialogView.findViewById(R.id.select_date_hour_wheel_end);

            yearWheel.setWheelStyle(WheelStyle.STYLE_YEAR);
            yearWheel.setOnSelectListener(new WheelView.SelectListener() {

                @Override
                public void onSelect(int index, String text) {
                    // Index 0 maps to 2010, so index 5 selects 2015; the day list is regenerated
                    // because the number of days depends on the year.
                    selectYear = index + 2010;
                    dayWheel.setWheelItemList(WheelStyle.createDayString(
                            selectYear, selectMonth));
                }
            });

            hourWheel.setWheelStyle(WheelStyle.STYLE_HOUR);

            monthWheel.setWheelStyle(WheelStyle.STYLE_MONTH);
            monthWheel.setOnSelectListener(new WheelView.SelectListener() {

                @Override
                public void onSelect(int index, String text) {
                    // Wheel indexes are zero-based, so index 1 becomes month 2; regenerating the
                    // day list keeps it matched to that month's length.
                    selectMonth = index + 1;
                    dayWheel.setWheelItemList(WheelStyle.createDayString(
                            selectYear, selectMonth));

                }
            });

            yearWheelend.setWheelStyle(WheelStyle.STYLE_YEAR);
            yearWheelend.setOnSelectListener(new WheelView.SelectListener() {

                @Override
                public void onSelect(int index, String text) {
                    // Mirrors the start year wheel for the end of the range, using the end month.
                    selectYearend = index + 2010;
                    dayWheelend.setWheelItemList(WheelStyle.createDayString(
                            selectYearend, selectMonthend));
                }
            });

            hourWheelend.setWheelStyle(WheelStyle.STYLE_HOUR);

            monthWheelend.setWheelStyle(WheelStyle.STYLE_MONTH);
            monthWheelend.setOnSelectListener(new WheelView.SelectListener() {

                @Override
                public void onSelect(int index, String text) {
                    selectMonthend = index + 1;
                    dayWheelend.setWheelItemList(WheelStyle.createDayString(
                            selectYearend, selectMonthend));
                }
            });

            Button cancelBt = (Button) dialogView
                    .findViewById(R.id.select_date_cancel);
            // Lets the listener stop the dialog from closing: onCancel returning true leaves it
            // open.
            cancelBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        if (!onClickListener.onCancel()) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            Button bnThreeDay = (Button) dialogView
                    .findViewById(R.id.bn_threeday);
            bnThreeDay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long systemCurrentTime = System.currentTimeMillis();
                    // 3600 * 1000 * 24 * 3 is 259,200,000 ms, which still fits in an int, so the
                    // window starts exactly 72 hours before the click time and ends at it.
                    setTime = systemCurrentTime - 3600 * 1000 * 24 * 3;
                    setTimeend = systemCurrentTime;

                    if (onClickListener != null) {
                        if (!onClickListener.onThreeDay(setTime, setTimeend)) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            Button bnSevenDay = (Button) dialogView
                    .findViewById(R.id.bn_sevenday);
            bnSevenDay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long systemCurrentTime = System.currentTimeMillis();
                    // Seven days is 604,800,000 ms, still below the int maximum of 2,147,483,647.
                    setTime = systemCurrentTime - 3600 * 1000 * 24 * 7;
                    setTimeend = systemCurrentTime;

                    if (onClickListener != null) {

                        if (!onClickListener.onSevenDay(setTime, setTimeend)) {
                            dialog.dismiss();

                        }
                    } else {
                        dialog.dismiss();

                    }
                }
            });


            Button bnOneMonth = (Button) dialogView
                    .findViewById(R.id.bn_onemonth);
            bnOneMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    long systemCurrentTime = System.currentTimeMillis();
                    // The long literal 3600L forces long arithmetic, because thirty days is
                    // 2,592,000,000 ms, which is beyond the int maximum of 2,147,483,647.
                    setTime = systemCurrentTime - 3600L * 1000 * 24 * 30;
                    setTimeend = systemCurrentTime;

                    if (onClickListener != null) {

                        if (!onClickListener.onOneMonth(setTime, setTimeend)) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });


            Button sureBt = (Button) dialogView
                    .findViewById(R.id.select_date_sure);
            sureBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Converts wheel indexes back to calendar values; month stays zero-based
                    // because Calendar.MONTH counts January as 0.
                    int year = yearWheel.getCurrentItem() + 2010;
                    int month = monthWheel.getCurrentItem();
                    int day = dayWheel.getCurrentItem() + 1;

                    int hour = hourWheel.getCurrentItem();
                    int daySize = dayWheel.getItemCount();
                    // Wraps a day past the end of the list back to the start, e.g. day 31 with 30
                    // items becomes 1.
                    if (day > daySize) {
                        day = day - daySize;
                    }


                    // getInstance starts from the current time, so fields not set below, such as
                    // milliseconds, keep their current values; minute and second are zeroed to
                    // give a whole hour.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    setTime = calendar.getTimeInMillis();


                    // Repeats the same conversion for the end wheels; the start and end times are
                    // computed independently and are not compared with each other.
                    int yearend = yearWheelend.getCurrentItem() + 2010;
                    int monthend = monthWheelend.getCurrentItem();
                    int dayend = dayWheelend.getCurrentItem() + 1;

                    int hourend = hourWheelend.getCurrentItem();
                    int daySizeend = dayWheelend.getItemCount();
                    if (dayend > daySizeend) {
                        dayend = dayend - daySizeend;
                    }


                    Calendar calendarend = Calendar.getInstance();
                    calendarend.set(Calendar.YEAR, yearend);
                    calendarend.set(Calendar.MONTH, monthend);
                    calendarend.set(Calendar.DAY_OF_MONTH, dayend);

                    calendarend.set(Calendar.HOUR_OF_DAY, hourend);
                    calendarend.set(Calendar.MINUTE, 0);
                    calendarend.set(Calendar.SECOND, 0);
                    setTimeend = calendarend.getTimeInMillis();

                    if (onClickListener != null) {

                        // The listener receives both the raw fields and the millisecond values;
                        // month and monthend are zero-based, day and dayend one-based.
                        if (!onClickListener.onSure(year, month, day, hour, yearend, monthend, dayend, hourend, setTime, setTimeend)) {
                            dialog.dismiss();
                        }

                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // Built once here; the show methods only display this same instance.
            dialog = new AlertDialog.Builder(context).setView(dialogView)
                    .create();

        }
    }

    /**
     * Does nothing unless the dialog exists and is not already visible; month is zero-based and
     * day one-based, so show(2015, 0, 1) selects year index 5, month index 0 and day index 0.
     */
    public void show(int year, int month, int day) {
        if (dialog != null && !dialog.isShowing()) {
            // The day list is filled before setCurrentItem so that the requested day index exists
            // in it.
            dayWheel.setWheelItemList(WheelStyle.createDayString(year - 2010,
                    month + 1));
            yearWheel.setCurrentItem(year - 2010);
            monthWheel.setCurrentItem(month);
            dayWheel.setCurrentItem(day - 1);//选择时间到当前日期

            dialog.show();
        }
    }

    /**
     * Same as the three-argument show, plus the hour wheel set to index hour.
     */
    public void show(int year, int month, int day, int hour) {
        if (dialog != null && !dialog.isShowing()) {
            dayWheel.setWheelItemList(WheelStyle.createDayString(year - 2010,
                    month + 1));
            yearWheel.setCurrentItem(year - 2010);
            monthWheel.setCurrentItem(month);
            dayWheel.setCurrentItem(day - 1);//选择时间到当前日期
            hourWheel.setCurrentItem(hour);//选择时间到当前小时
            dialog.show();
        }
    }

    /**
     * Presets both ends of the range: the start wheels from the first four arguments and the end
     * wheels from the last four, with the same index rules.
     */
    public void show(int year, int month, int day, int hour, int yearend, int monthend, int dayend, int hourend) {
        if (dialog != null && !dialog.isShowing()) {
            dayWheel.setWheelItemList(WheelStyle.createDayString(year - 2010,
                    month + 1));
            yearWheel.setCurrentItem(year - 2010);
            monthWheel.setCurrentItem(month);
            dayWheel.setCurrentItem(day - 1);//选择时间到当前日期
            hourWheel.setCurrentItem(hour);//选择时间到当前小时
            dayWheelend.setWheelItemList(WheelStyle.createDayString(yearend - 2010,
                    monthend + 1));
            yearWheelend.setCurrentItem(yearend - 2010);
            monthWheelend.setCurrentItem(monthend);
            dayWheelend.setCurrentItem(dayend - 1);//选择时间到当前日期
            hourWheelend.setCurrentItem(hourend);//选择时间到当前小时

            dialog.show();

        }
    }

    /**
     * Replaces any listener given to the constructor, so it takes effect on the next button press.
     */
    public void setOnClickListener(OnClickListener listener) {

        onClickListener = listener;
    }

    /**
     * Each method returns true to keep the dialog open, or false to have it dismissed after the
     * event is handled.
     */
    public interface OnClickListener {
        boolean onCancel();

        /**
         * setTime and setTimeend are epoch milliseconds built from the other arguments.
         */
        boolean onSure(int year, int month, int day, int hour, int yearend, int monthend, int dayend, int hourend, long setTime, long setTimeend);

        /**
         * Receives a window that ends at the click time and starts three days earlier; the
         * seven-day and one-month callbacks follow the same pattern.
         */
        boolean onThreeDay(long setTime, long setTimeend);

        boolean onSevenDay(long setTime, long setTimeend);

        boolean onOneMonth(long setTime, long setTimeend);
    }
}
