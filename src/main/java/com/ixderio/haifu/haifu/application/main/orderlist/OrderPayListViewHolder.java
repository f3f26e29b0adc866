/*
 * Empty holder that getKeyView stores in the tag of day summary rows.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

public class OrderPayListViewHolder {
}
