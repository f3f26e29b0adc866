/*
 * Caches one statistics row's name, percentage, amount and count TextViews plus its ProgressBar.
 */
package com.ixderio.haifu.haifu.application.statistics.account;

import android.widget.ProgressBar;
import android.widget.TextView;

public class MyProgressViewHolder {
    public TextView name;
    public TextView progress;
    public TextView amount;
    public TextView count;
    public ProgressBar progressbar;
}
