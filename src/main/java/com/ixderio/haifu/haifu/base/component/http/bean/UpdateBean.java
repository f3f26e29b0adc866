/*
 * A version record holding an id, download URLs for the apk and the ipa, long create and update
 * times, and an androidVersion string. It is Serializable so it can travel in an Intent or Bundle
 * extra.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    public int id;
    public String apkUrl;
    public String ipaUrl;
    public long createTime;
    public long updateTime;
    public String androidVersion;

    @Override
    public String toString() {
        return "UpdateBean{" +
                "id=" + id +
                ", apkUrl='" + apkUrl + '\'' +
                ", ipaUrl='" + ipaUrl + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", androidVersion='" + androidVersion + '\'' +
                '}';
    }
}
