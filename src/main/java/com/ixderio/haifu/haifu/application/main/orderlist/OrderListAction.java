/*
 * Click listener whose onClick takes no action for any view.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.view.View;

public class OrderListAction implements View.OnClickListener{

    @Override
    public void onClick(View view) {

    }
}
