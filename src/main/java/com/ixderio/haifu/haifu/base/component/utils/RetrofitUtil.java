/*
 * Builds Retrofit clients for the HttpApi interface against InternetUtils.getBaseUrl, which swaps
 * in the host from the "haifu.host" system property when that property is set. Both variants use
 * Gson conversion. One uses OkHttp defaults, and the other uses a client that adds a "token"
 * header to every request. Each call builds a new instance and overwrites the static httpApi
 * field.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;

import com.ixderio.haifu.haifu.base.component.http.HttpApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static HttpApi httpApi;

    /**
     * 没有头部的创建方法
     * @return  httpApi
     */
    public static HttpApi createHttpApiInstance() {
        System.out.println("我是没有请求头的方法");
        httpApi = new Retrofit.Builder()
                .baseUrl(InternetUtils.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpApi.class);
        return httpApi;
    }

    /**
     *  有头部的方法
     * @param context
     * @return httpApi
     */
    public static HttpApi createHttpApiInstance(Context context) {
        System.out.println("我是有请求头的方法");
        httpApi = new Retrofit.Builder()
                .baseUrl(InternetUtils.getBaseUrl())
                .client(genericClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpApi.class);
        return httpApi;
    }


    /**
     *
     *添加请求头的方法
     */
    public static OkHttpClient genericClient(Context context) {
        // The token is read once, when the client is built, so a token saved later only reaches
        // requests through a newly built client.
        final String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Each request is rebuilt from a copy of the original with the token
                        // header added, then passed on down the chain.
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("token", token)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return httpClient;
    }
}
