/*
 * Carries one employee's profile: id, enable flag, phone number as a long, portrait, real name,
 * sex, store id and name, type and username. It implements Serializable so the whole object can be
 * put into an Intent or Bundle extra. toString prints every field, quoting the string ones.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

import java.io.Serializable;

public class EmployeeInfo implements Serializable {
    public int enable;
    public int id;
    public long mobilePhone;
    public String portrait;
    public String realname;
    public int sex;
    public int storeId;
    public String storeName;
    public int type;
    public String username;

    @Override
    public String toString() {
        return "EmployeeInfo{" +
                "enable=" + enable +
                ", id=" + id +
                ", mobilePhone=" + mobilePhone +
                ", portrait='" + portrait + '\'' +
                ", realname='" + realname + '\'' +
                ", sex=" + sex +
                ", storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                ", type=" + type +
                ", username='" + username + '\'' +
                '}';
    }
}
