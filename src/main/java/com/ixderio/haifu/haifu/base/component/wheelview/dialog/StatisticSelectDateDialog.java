/*
 * Shows a single-date picker whose wheels are limited to today through WheelStyleLimitTime, and
 * reports the chosen day to an OnClickListener. create() runs once while dialog is null: it
 * formats the current time, cuts out the year, month and day, and passes them to
 * WheelStyleLimitTime.setMax before styling and wiring the wheels and buttons. Changing the year
 * or month rebuilds the day list, and the show overloads preset the wheels before displaying. On a
 * button press, a listener returning false, or having no listener, dismisses the dialog.
 */
package com.ixderio.haifu.haifu.base.component.wheelview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelStyle;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelStyleLimitTime;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 需要选择时间的对话框
 *
 */
public class StatisticSelectDateDialog extends BaseDialog {
    /**
     * Optional callback; when it is null, both buttons just dismiss the dialog.
     */
    private OnClickListener onClickListener;


    private View dialogView;

    /**
     * The year index counts years after 2010, the month index is zero-based, and the day index is
     * the day minus one.
     */
    private WheelView yearWheel, monthWheel, dayWheel;


    /**
     * Full year and one-based month from the latest wheel selection, used to rebuild the day list;
     * both stay 0 until the matching wheel fires.
     */
    int selectYear;
    int selectMonth;


    /**
     * Epoch milliseconds of the last confirmed date.
     */
    private long setTime;

    public StatisticSelectDateDialog(Context mContext) {
        context = mContext;
        create();
    }

    public StatisticSelectDateDialog(Context mContext, OnClickListener listener) {
        context = mContext;
        onClickListener = listener;
        create();
    }

    /**
     * Guarded by dialog == null, so inflating and wiring happen only once per instance.
     */
    private void create() {
        if (dialog == null) {
            dialogView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_statistic_wheel_select_date, null);

            yearWheel = (WheelView) dialogView
                    .findViewById(R.id.select_date_wheel_year_wheel);
            monthWheel = (WheelView) dialogView
                    .findViewById(R.id.select_date_month_wheel);
            dayWheel = (WheelView) dialogView
                    .findViewById(R.id.select_date_day_wheel);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

            Date curDate = new Date(System.currentTimeMillis());
            String curString = formatter.format(curDate);
            // With the pattern yyyy年MM月dd日, characters 0–3 hold the year, 5–6 the one-based month
            // and 8–9 the day, because each separator is a single character.
            String substrYear = curString.substring(0, 4);
            String substrMon = curString.substring(5, 7);
            String substrDay = curString.substring(8, 10);

            // setMax must run before the wheel styles are set below, so they see today's limit.
            WheelStyleLimitTime.setMax(Integer.parseInt(substrYear), Integer.parseInt(substrMon), Integer.parseInt(substrDay));

            yearWheel.setWheelStyleLimitTime(WheelStyle.STYLE_YEAR);
            yearWheel.setOnSelectListener(new WheelView.SelectListener() {

                @Override
                public void onSelect(int index, String text) {
                    // Index 0 maps to 2010, so index 3 is 2013.
                    selectYear = index + 2010;
                    dayWheel.setWheelItemList(WheelStyleLimitTime.createDayString(
                            selectYear, selectMonth));
                }
            });


            monthWheel.setWheelStyleLimitTime(WheelStyle.STYLE_MONTH);
            monthWheel.setOnSelectListener(new WheelView.SelectListener() {

                @Override
                public void onSelect(int index, String text) {
                    // Zero-based index 2 becomes month 3, so the day count matches that month.
                    selectMonth = index + 1;
                    dayWheel.setWheelItemList(WheelStyleLimitTime.createDayString(
                            selectYear, selectMonth));

                }
            });


            Button cancelBt = (Button) dialogView
                    .findViewById(R.id.select_date_cancel);
            // A listener returning true from onCancel keeps the dialog open.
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


            Button sureBt = (Button) dialogView
                    .findViewById(R.id.select_date_sure);
            sureBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Year and day are converted from their indexes, while month stays zero-based
                    // for Calendar.MONTH.
                    int year = yearWheel.getCurrentItem() + 2010;
                    int month = monthWheel.getCurrentItem();
                    int day = dayWheel.getCurrentItem() + 1;

                    int daySize = dayWheel.getItemCount();
                    // A day past the list length wraps around, e.g. day 29 with 28 items becomes
                    // 1.
                    if (day > daySize) {
                        day = day - daySize;
                    }


                    // Hour and milliseconds are not set, so they keep the current time's values
                    // from getInstance; only minute and second are zeroed.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    setTime = calendar.getTimeInMillis();

                    if (onClickListener != null) {

                        // In this callback month is zero-based, day is one-based, and setTime is
                        // epoch milliseconds.
                        if (!onClickListener.onSure(year, month, day, setTime)) {
                            dialog.dismiss();
                        }

                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // The single AlertDialog reused by every show call.
            dialog = new AlertDialog.Builder(context).setView(dialogView)
                    .create();

        }
    }

    /**
     * Opens on the given date; month is zero-based and day one-based, as in the other overloads.
     */
    public void show(int year, int month, int day) {
        // Does nothing if the dialog was never built or is already showing; the day list is filled
        // for the full year and one-based month before the day index is selected.
        if (dialog != null && !dialog.isShowing()) {
            dayWheel.setWheelItemList(WheelStyleLimitTime.createDayString(year,
                    month + 1));
            yearWheel.setCurrentItem(year - 2010);
            monthWheel.setCurrentItem(month);
            dayWheel.setCurrentItem(day - 1);//选择时间到当前日期
            dialog.show();
        }
    }

    /**
     * Positions the year, month and day wheels exactly as the three-argument show does.
     */
    public void show(int year, int month, int day, int hour) {
        if (dialog != null && !dialog.isShowing()) {
            dayWheel.setWheelItemList(WheelStyleLimitTime.createDayString(year,
                    month + 1));
            yearWheel.setCurrentItem(year - 2010);
            monthWheel.setCurrentItem(month);
            dayWheel.setCurrentItem(day - 1);//选择时间到当前日期
            dialog.show();
        }
    }

    /**
     * Uses the same wheel positioning as the other overloads, since this dialog has only
     * start-date wheels.
     */
    public void show(int year, int month, int day, int hour, int yearend, int monthend, int dayend, int hourend) {
        if (dialog != null && !dialog.isShowing()) {
            dayWheel.setWheelItemList(WheelStyleLimitTime.createDayString(year,
                    month + 1));
            yearWheel.setCurrentItem(year - 2010);
            monthWheel.setCurrentItem(month);
            dayWheel.setCurrentItem(day - 1);//选择时间到当前日期
            dialog.show();

        }
    }

    /**
     * Replaces any listener given to the constructor, for later button presses.
     */
    public void setOnClickListener(OnClickListener listener) {

        onClickListener = listener;
    }

    /**
     * Both methods return true to keep the dialog open, or false to let it dismiss.
     */
    public interface OnClickListener {
        boolean onCancel();

        boolean onSure(int year, int month, int day, long setTime);
    }
}
