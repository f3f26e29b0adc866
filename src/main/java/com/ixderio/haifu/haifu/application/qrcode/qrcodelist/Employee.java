/*
 * Gives the inherited StatisticEmployeeBean fields id/name accessors: getId and setId read and
 * write storeUserId, and getName and setName use realname, so both sets of names refer to one
 * value.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import com.ixderio.haifu.haifu.base.component.http.bean.StatisticEmployeeBean;

/**
 * 一名店员（"storeUserRealnameDto" 的一项）；与 StatisticEmployeeBean 是同一数据：
 * id 即 storeUserId，name 即 realname
 */
public class Employee extends StatisticEmployeeBean {

    public int getId() {
        return storeUserId;
    }

    public void setId(int id) {
        storeUserId = id;
    }

    public String getName() {
        return realname;
    }

    public void setName(String name) {
        realname = name;
    }
}
