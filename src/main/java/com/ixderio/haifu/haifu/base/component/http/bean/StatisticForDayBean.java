/*
 * One day's statistics, with the day held as a string. It has double amounts for alipay, api, app,
 * bankCard, pc, qrcode, laCara and weixin, along with total income, a total refund amount and an
 * int order count. The totals are plain fields, not sums worked out here.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StatisticForDayBean {
    public double alipay;
    public double api;
    public double app;
    public double bankCard;
    public String day;
    public double pc;
    public double qrcode;
    public double laCara;
    public double totalIncome;
    public int totalOrders;
    public double totalrefund;
    public double weixin;

    @Override
    public String toString() {
        return "StatisticForDayBean{" +
                "alipay=" + alipay +
                ", api=" + api +
                ", app=" + app +
                ", day='" + day + '\'' +
                ", pc=" + pc +
                ", qrcode=" + qrcode +
                ", totalIncome=" + totalIncome +
                ", totalOrders=" + totalOrders +
                ", totalrefund=" + totalrefund +
                ", weixin=" + weixin +
                '}';
    }
}
