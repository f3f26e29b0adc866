/*
 * Account-check statistics. For each of five sources (api, app, pc, qrcode, laCara) there is a
 * double amount paired with an int count named with a "Number" suffix. Discount, income, real-pay
 * and refund totals, along with the order and refund counts, sit in their own fields.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StatisticForCheckAccountBean {
    public double api; // api收款合计
    public int apiNumber;
    public double app;
    public int appNumber;
    public double pc;
    public int pcNumber;
    public double qrcode;
    public int qrcodeNumber;
    public double laCara;
    public int laCaraNumber;
    /**
     * These totals are separate fields, not computed from the per-source pairs above, so nothing
     * in this class keeps them consistent with each other.
     */
    public double totalDiscount;
    public double totalIncome;
    public int totalOrdersNumber;
    public double totalRealPay;
    public double totalrefund;
    public int totalrefundNumber;

    @Override
    public String toString() {
        return "StatisticForCheckAccountBean{" +
                "api=" + api +
                ", apiNumber=" + apiNumber +
                ", app=" + app +
                ", appNumber=" + appNumber +
                ", pc=" + pc +
                ", pcNumber=" + pcNumber +
                ", qrcode=" + qrcode +
                ", qrcodeNumber=" + qrcodeNumber +
                ", totalDiscount=" + totalDiscount +
                ", totalIncome=" + totalIncome +
                ", totalOrdersNumber=" + totalOrdersNumber +
                ", totalRealPay=" + totalRealPay +
                ", totalrefund=" + totalrefund +
                ", totalrefundNumber=" + totalrefundNumber +
                '}';
    }
}
