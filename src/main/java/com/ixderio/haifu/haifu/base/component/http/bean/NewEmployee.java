package com.ixderio.haifu.haifu.base.component.http.bean;

/**
 * A narrower employee record than EmployeeInfo: it drops sex, storeId and username, and it is not
 * Serializable. toString lists all seven fields for logging.
 */
public class NewEmployee {
    public int enable;
    public int id;
    public long mobilePhone;
    public String portrait;
    public String realname;
    public String storeName;
    public int type;

    @Override
    public String toString() {
        return "NewEmployee{" +
                "enable=" + enable +
                ", id=" + id +
                ", mobilePhone=" + mobilePhone +
                ", portrait='" + portrait + '\'' +
                ", realname='" + realname + '\'' +
                ", storeName=" + storeName +
                ", type=" + type +
                '}';
    }
}
