/*
 * Public fields holding one order row's views: payment-method image, plus text views for number,
 * time, amount, status and a line.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.widget.ImageView;
import android.widget.TextView;

public class OrderListViewHolder {
    public ImageView payMethod;
    public TextView orderNumber;
    public TextView payTime;
    public TextView totalMoney;
    public TextView payStatus;
    public TextView tvHhorizontalLine;
}
