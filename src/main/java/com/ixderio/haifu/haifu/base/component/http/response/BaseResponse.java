/*
 * Common response envelope: a success flag plus an error message and an error code, both strings.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

public class BaseResponse {
    public boolean success;

    public String err_msg;

    public String err_code;
}
