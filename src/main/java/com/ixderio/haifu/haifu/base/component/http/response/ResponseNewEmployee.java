/*
 * Response envelope carrying a NewEmployeeBean as its data payload.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployeeBean;

public class ResponseNewEmployee extends BaseResponse {
    public NewEmployeeBean data;
}
