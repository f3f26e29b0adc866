/*
 * Two lists of StoreNameDetailBean, one per field; the field identifiers themselves serve as the
 * grouping keys.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

import java.util.List;

public class StoreNameBean {
    public List<StoreNameDetailBean> 上海;
    public List<StoreNameDetailBean> 杭州;
}
