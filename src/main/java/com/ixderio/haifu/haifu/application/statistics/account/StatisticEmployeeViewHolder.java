/*
 * Holds one TextView reference that callers assign and read.
 */
package com.ixderio.haifu.haifu.application.statistics.account;

import android.widget.TextView;

public class StatisticEmployeeViewHolder {
    public TextView name;
}
