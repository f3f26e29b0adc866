/*
 * A subtotal over the period from startTime to endTime, with the times kept as strings. It holds
 * discount, real-pay, refund and total amounts as doubles. toString prints all six fields.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class OrderSubTotalDtoBean {
    public double discountAmount;
    public double realPayAmount;
    public double refundAmount;
    public String startTime;
    public String endTime;
    public double totalAmount;

    @Override
    public String toString() {
        return "OrderSubTotalDtoBean{" +
                "discountAmount=" + discountAmount +
                ", realPayAmount=" + realPayAmount +
                ", refundAmount=" + refundAmount +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", totalAmount=" + totalAmount +
                '}';
    }
}
