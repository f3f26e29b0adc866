/*
 * Sends an asynchronous logout request carrying the saved token and reports the outcome to the
 * caller's Handler as message codes. The codes are 1001 on success, 1000 with the server's err_msg
 * in msg.obj, and 1002 on a network failure or an unreadable reply. The handler passed to the
 * constructor must be non-null before logout is called, since the OkHttp callbacks post to it from
 * a background thread.
 */
package com.ixderio.haifu.haifu.base.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutService {
    private Context context;
    private String logoutUrl = InternetUtils.getBaseUrl()+"/main/logout";
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();

    private Handler handler;
    public LogoutService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
    public void logout () {
        // When no token is saved, the literal string "null" is sent as the header value.
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token","null");
        Request request = new Request.Builder()
                .url(logoutUrl)
                .addHeader("token",token)
                .build();
        // The callbacks run off the caller's thread; the Handler moves each result to its own
        // looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(1002);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    if(jsonObject.getBoolean("success")) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        // A failed reply without an err_msg string throws here and is reported as
                        // 1002 instead.
                        String errMsg = jsonObject.getString("err_msg");
                        Message msg = Message.obtain();
                        msg.obj = errMsg;
                        msg.what = 1000;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1002);

                }
            }
        });
    }
}
