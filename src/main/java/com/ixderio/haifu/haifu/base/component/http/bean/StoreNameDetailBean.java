/*
 * One store's city, store id, name and mobile phone. The phone is kept as a String here, unlike
 * the long used in EmployeeInfo.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class StoreNameDetailBean {
    public String city;
    public String mobilePhone;
    public int storeId;
    public String storeName;

    @Override
    public String toString() {
        return "StoreNameDetailBean{" +
                "city='" + city + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                '}';
    }
}
