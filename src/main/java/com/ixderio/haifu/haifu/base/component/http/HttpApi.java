/*
 * Declares the Retrofit endpoints for login, the store-name list and the latest-version check.
 * Each method POSTs the map's entries as form-encoded fields and returns an unexecuted Call, which
 * the caller runs with execute or enqueue. The leading slash makes each path resolve from the base
 * URL's host root.
 */
package com.ixderio.haifu.haifu.base.component.http;

import com.ixderio.haifu.haifu.base.component.http.response.ResponsToken;
import com.ixderio.haifu.haifu.base.component.http.response.ResponseStoreName;
import com.ixderio.haifu.haifu.base.component.http.response.ResponseUpDate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface HttpApi {

    //App登陆
    @FormUrlEncoded
    @POST("/main/app/login")
    Call<ResponsToken> appLogin(@FieldMap Map<String, String> map);

    //获取门店列表
    @FormUrlEncoded
    @POST("/store/app/city-store-name")
    Call<ResponseStoreName> storeName(@FieldMap Map<String, String> map);

    //获得最新版本
    @FormUrlEncoded
    @POST("/main/app/version")
    Call<ResponseUpDate> appUpdate(@FieldMap Map<String, String> map);

}
