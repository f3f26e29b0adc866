/*
 * Response envelope carrying an EmployeeInfoBean as its data payload.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

import com.ixderio.haifu.haifu.base.component.http.bean.EmployeeInfoBean;

public class ResponseEmployeeInfo extends BaseResponse {

    public EmployeeInfoBean data;
}
