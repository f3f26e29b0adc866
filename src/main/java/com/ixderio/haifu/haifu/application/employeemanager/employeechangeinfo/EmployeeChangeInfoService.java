/*
 * Sends an employee's details to the server, either to edit an existing record or to create a new
 * one, and reports the outcome through a Handler. The constructor captures the role, token, form
 * fields and edit flag. changeEmployeeInfoEdit picks the endpoint, posts the fields as a form with
 * the token header, and parses the JSON reply on OkHttp's background thread. Success posts 200,
 * transport or parse failure posts 201, and a false success flag is handed to
 * LogoutUtils.sendErrMsg.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeechangeinfo;

import android.os.Handler;

import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.HashMap;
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

public class EmployeeChangeInfoService {
    /**
     * These are the message codes the receiving Handler must switch on. They are private here, so
     * callers have to use the literal values 200 and 201.
     */
    private static final int GET_DATA_SUCCESS = 200;
    private static final int GET_DATA_FAIL = 201;
    private Handler handler;
    private HashMap<String, String> hashMap;
    private int role;
    private String token;
    private Boolean isChange;

    FormBody.Builder builder = new FormBody.Builder();
    private RequestBody formBody;
    /**
     * Each instance builds its own client with 5-second connect and read timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .build();

    public EmployeeChangeInfoService(int role, String token, HashMap<String, String> hashMap, Handler handler, Boolean isChange) {
        this.role = role;
        this.token = token;
        this.hashMap = hashMap;
        this.handler = handler;
        this.isChange = isChange;
    }

    public void changeEmployeeInfoEdit() {
        String url = InternetUtils.getBaseUrl();
        // role 0 and role 1 use different endpoints
        if (isChange) {
            if (role == 0) {
                url = url + "/user/app/edit";
            } else if (role == 1) {
                url = url + "/user/app/store-edit";
            }
        } else {
            if (role == 0) {
                url = url + "/user/app/create";
            } else if (role == 1) {
                url = url + "/user/app/store-create";
            }
        }
        formBody = ConstraintUtils.formateRequest(builder, hashMap);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // The callback runs off the main thread, so results reach the UI only through handler
        // messages.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(GET_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JSONObject jo = null;
                try {
                    jo = new JSONObject(json);
                    // A missing or non-boolean success key throws JSONException and is reported as
                    // 201.
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        handler.sendEmptyMessage(GET_DATA_SUCCESS);
                    } else {
                        //如果success为false 则有此字段
                        LogoutUtils.sendErrMsg(jo, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GET_DATA_FAIL);
                }
            }
        });
    }


}
