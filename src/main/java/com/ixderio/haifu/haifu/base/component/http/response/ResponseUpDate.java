/*
 * Response envelope carrying an UpdateBean as its data payload.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

import com.ixderio.haifu.haifu.base.component.http.bean.UpdateBean;

public class ResponseUpDate extends BaseResponse {
    public UpdateBean data;
}
