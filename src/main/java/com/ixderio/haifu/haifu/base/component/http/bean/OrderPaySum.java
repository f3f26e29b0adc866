/*
 * Groups a time string, an OrderSubTotalDtoBean subtotal and an Order in one object.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

import com.ixderio.haifu.haifu.application.main.orderlist.Order;

public class OrderPaySum {
    public String time;
    public OrderSubTotalDtoBean orderSubTotalDtoBean;
    public Order order;
}
