/*
 * Response envelope whose data payload is a single string.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

public class ResponsToken extends BaseResponse {
    public String data;
}
