/*
 * One print-search entry with order and refund amounts as doubles, a payTime as a long, and
 * integer status and type codes. toString prints all five fields.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class PrintSearchDtoBean {
    public double orderAmount;
    public long payTime;
    public double refundAmount;
    public int status;
    public int type;

    @Override
    public String toString() {
        return "PrintSearchDtoBean{" +
                "orderAmount=" + orderAmount +
                ", payTime=" + payTime +
                ", refundAmount=" + refundAmount +
                ", status=" + status +
                ", type=" + type +
                '}';
    }
}
