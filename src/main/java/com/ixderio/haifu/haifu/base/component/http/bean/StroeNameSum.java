/*
 * Pairs a string key with a single StoreNameDetailBean, and toString shows both.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StroeNameSum {
    public String key1;
    public StoreNameDetailBean value1;


    @Override
    public String toString() {
        return "StroeNameSum{" +
                "key1='" + key1 + '\'' +
                ", value1=" + value1 +
                '}';
    }
}
