/*
 * Sends one asynchronous POST to the role-function endpoint with the saved token as a header. It
 * turns the JSON reply into RoleFunctionBean objects, or hands failures to the handler. No results
 * are returned to the caller: everything arrives later as a Message on the handler's thread.
 */
package com.ixderio.haifu.haifu.application.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.base.component.http.bean.RoleFunctionBean;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the functions of the logged-in role. Results reach the handler as 200 (ArrayList of
 * RoleFunctionBean), 201 (network or parse failure), or 1111/1003 through LogoutUtils.
 */
public class LoginService {

    private static final int GET_DATA_SUCCESS = 200;
    private static final int GET_DATA_FAIL = 201;
    private OkHttpClient client = new OkHttpClient();
    private Context context;
    private Handler handler;

    public LoginService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void getRoleFunction() {
        // When no token has been saved, the literal text "null" goes out as the header value.
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", "null");
        Request request = new Request.Builder()
                .url(InternetUtils.getBaseUrl() + "/main/app/search-role-function")
                .addHeader("token", token)
                .post(new FormBody.Builder().build())
                .build();
        // OkHttp runs these callbacks on its own background thread, which is why results go
        // through the handler instead of touching views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(GET_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here and can be read only once.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // Only a true "success" flag leads to parsing "data"; any other reply is
                    // passed whole to LogoutUtils, which decides which message to send.
                    if (jsonObject.getBoolean("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        ArrayList<RoleFunctionBean> list = new ArrayList<>();
                        // Every element must have both "code" and "name"; one missing key throws
                        // JSONException, so the whole list is dropped and only GET_DATA_FAIL is
                        // sent.
                        for (int i = 0; i < data.length(); i++) {
                            RoleFunctionBean roleFunctionBean = new RoleFunctionBean();
                            roleFunctionBean.code = data.getJSONObject(i).getString("code");
                            roleFunctionBean.name = data.getJSONObject(i).getString("name");
                            list.add(roleFunctionBean);
                        }
                        Message message = Message.obtain();
                        message.what = GET_DATA_SUCCESS;
                        message.obj = list;
                        handler.sendMessage(message);
                    } else {
                        LogoutUtils.sendErrMsg(jsonObject, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GET_DATA_FAIL);
                }
            }
        });
    }
}
