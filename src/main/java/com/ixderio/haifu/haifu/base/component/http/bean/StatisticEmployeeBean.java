/*
 * Identifies one employee for statistics by real name and storeUserId. toString prints both
 * fields.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StatisticEmployeeBean {
    public String realname;
    public int storeUserId;

    @Override
    public String toString() {
        return "StatisticEmployeeBean{" +
                "realname='" + realname + '\'' +
                ", storeUserId=" + storeUserId +
                '}';
    }
}
