/*
 * Holds the six views of one statistic row, so a recycled row found through its tag skips repeated
 * findViewById calls.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist;

import android.widget.ImageView;
import android.widget.TextView;

public class StatisticViewHolder {
    public ImageView ivOrderIcon;
    public ImageView ivIcon;
    public TextView twFirstName;
    public TextView twRealName;
    public TextView twStoreName;
    public TextView twAmount;
}
