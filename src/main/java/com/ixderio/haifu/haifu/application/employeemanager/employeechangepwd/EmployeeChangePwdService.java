/*
 * Posts a new password for the employee with the given id to a role-specific endpoint and reports
 * the result through the caller's Handler. changePwd builds a form with the id and password and
 * sends it with the token header. It then parses the JSON reply on OkHttp's background thread:
 * success posts 100, transport or parse failure posts 101, and a false success flag goes to
 * LogoutUtils.sendErrMsg.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeechangepwd;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeChangePwdService {
    /**
     * These must match the codes that EmployeeChangePwdActivity's handler switches on.
     */
    private final static int CHANGE_PWD_SUCCESS = 100;
    private final static int CHANGE_PWD_FAIL = 101;
    private Request request;
    private Context context;
    private Handler handler;
    private int role;
    private String token;
    private int id;
    private String password;

    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .build();

    public EmployeeChangePwdService(Context context, int role, String token, Handler handler, int id, String password) {
        this.context = context;
        this.handler = handler;
        this.id = id;
        this.role = role;
        this.token = token;
        this.password = password;
    }

    public void changePwd() {
        String urlPath = InternetUtils.getBaseUrl();
        // role 0 and role 1 use different endpoints
        if (role == 0) {
            urlPath = urlPath + "/user/app/edit-password";
        } else if (role == 1) {
            urlPath = urlPath + "/user/app/store-edit-password";
        }
        RequestBody formBody = new FormBody.Builder()
                .add("id", id + "")
                .add("password", password)
                .build();

        request = new Request.Builder()
                .url(urlPath)
                .addHeader("token", token)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(CHANGE_PWD_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // string() reads the whole body. The reply is parsed whatever the HTTP status, so
                // a body that is not JSON ends in the JSONException branch.
                String json = response.body().string();
                Message msg = Message.obtain();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(json);
                    // A missing success key also throws JSONException and is reported as 101.
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        handler.sendEmptyMessage(CHANGE_PWD_SUCCESS);
                    } else {
                        //如果success为false 则有此字段
                        LogoutUtils.sendErrMsg(jo, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(CHANGE_PWD_FAIL);
                }
            }
        });
    }
}
