/*
 * A single day string paired with that day's total income, with toString printing both.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StatisticForRecentDayBean {
    public String day;
    public double totalIncome;

    @Override
    public String toString() {
        return "StatisticForRecentDayBean{" +
                "day='" + day + '\'' +
                ", totalIncome=" + totalIncome +
                '}';
    }
}
