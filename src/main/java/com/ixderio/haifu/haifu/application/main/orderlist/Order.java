/*
 * Read-only list item: every field is set once in the constructor and cannot change afterwards.
 * status and type are small numeric codes stored as bytes. The amount is a BigDecimal, so it keeps
 * the exact decimal value.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import java.math.BigDecimal;

/**
 * 订单列表的一项（"orderSearchDto"）
 */
public class Order {

    private long id;
    private String orderNumber;
    private BigDecimal orderAmount;
    /**
     * 0 待支付, 1 支付成功, 2 支付失败（已撤销）, 3 已退款, 4 支付失败, 5 已退款(部分退款), 6 支付失败（已关闭）
     */
    private byte status;
    private String payTime;
    /**
     * 0 微信, 1 支付宝, 2 银行卡
     */
    private byte type;

    public Order(long id, String orderNumber, BigDecimal orderAmount, byte status, String payTime, byte type) {
        this.id = id;
        this.orderNumber = orderNumber;
        this.orderAmount = orderAmount;
        this.status = status;
        this.payTime = payTime;
        this.type = type;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public byte getStatus() {
        return status;
    }

    public String getPayTime() {
        return payTime;
    }

    public byte getType() {
        return type;
    }
}
