/*
 * Response envelope carrying a StoreNameBean as its data payload.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

import com.ixderio.haifu.haifu.base.component.http.bean.StoreNameBean;

public class ResponseStoreName extends BaseResponse {
    public StoreNameBean data;
}
