/*
 * Holds a title string together with the View it is paired with.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist;

import android.view.View;

public class TitleViewBean {
    public String title;
    public View view;
}
