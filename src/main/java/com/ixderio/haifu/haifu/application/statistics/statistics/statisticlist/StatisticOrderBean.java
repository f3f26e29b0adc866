/*
 * Plain data for one ranked row: portrait image source, names and amount.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist;

public class StatisticOrderBean {
    public String portrait;
    public String realName;
    public String storeName;
    public double amount;
}
