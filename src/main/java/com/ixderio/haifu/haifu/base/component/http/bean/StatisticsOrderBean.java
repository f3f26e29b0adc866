/*
 * Holds a store's name and logo together with a store user's name and logo, plus a double
 * totalIncome figure. toString prints all five fields.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StatisticsOrderBean {
    public String storeLogo;
    public String storeName;
    public String storeUserLogo;
    public String storeUserName;
    public double totalIncome;

    @Override
    public String toString() {
        return "StatisticOrderBean{" +
                "storeLogo='" + storeLogo + '\'' +
                ", storeName='" + storeName + '\'' +
                ", storeUserLogo='" + storeUserLogo + '\'' +
                ", storeUserName='" + storeUserName + '\'' +
                ", totalIncome=" + totalIncome +
                '}';
    }
}
