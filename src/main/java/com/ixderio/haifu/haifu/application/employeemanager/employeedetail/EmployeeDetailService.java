/*
 * Fetches one employee's details over HTTP and reports the outcome to the caller's Handler as a
 * Message. getEmployeeInfo builds a POST that carries the id as a form field and the token as a
 * header, chooses the path by role, and enqueues the call on OkHttp; the callbacks run off the
 * main thread and only post messages. A reply with success true becomes GET_DATA_SUCCESS carrying
 * an EmployeeInfo, or null if the employee object cannot be read. A reply with success false is
 * handed to LogoutUtils.sendErrMsg. Network errors and unparsable JSON send GET_DATA_FAIL.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeedetail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.http.bean.EmployeeInfo;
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

public class EmployeeDetailService {
    /**
     * These values must match the codes that EmployeeDetailActivity's handler switches on.
     */
    private static final int GET_DATA_SUCCESS = 100;
    private static final int GET_DATA_FAIL = 101;
    private Handler handler;
    private Context context;
    private int role;
    private int id;
    private String token;
    /**
     * Connection and read each time out after 5 seconds; a timeout reaches onFailure and becomes
     * GET_DATA_FAIL.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)// 设置连接超时时间
            .readTimeout(5000L, TimeUnit.MILLISECONDS)// 设置读取超时时间
            .build();
    private Request request;

    public EmployeeDetailService(Context context, Handler handler, int id, int role, String token) {
        this.context = context;
        this.handler = handler;
        this.id = id;
        this.role = role;
        this.token = token;
    }

    public void getEmployeeInfo() {
        String getEmployeeInfoURL = InternetUtils.getBaseUrl();
        // 按角色选择请求地址
        if (role == 0) {
            getEmployeeInfoURL += "/user/app/info";
        } else if (role == 1) {
            getEmployeeInfoURL += "/user/app/store-info";
        }
        // 提交传递的数据
        final RequestBody formBody = new FormBody.Builder()
                .add("id", id + "")
                .build();
        // 创建请求
        request = new Request.Builder()
                .url(getEmployeeInfoURL)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // 把请求封装成任务
        client.newCall(request).enqueue(new Callback() {
            // 联网失败回调
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts both arrive here as IOException.
                handler.sendEmptyMessage(GET_DATA_FAIL);
            }

            // 联网成功回调
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Gson gson = new Gson();
                // 回调的方法执行在子线程，在这里不能进行UI操作
                String toJson = response.body().string();
                // 创建Message对象
                Message msg = Message.obtain();
                // 解析数据成功失败
                try {
                    // 创建 JSONObject 对象
                    JSONObject jsonObject = new JSONObject(toJson);
                    // 获取是否成功
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {// 成功
                        // 获取 data 对象
                        JSONObject data = jsonObject.getJSONObject("data");
                        // 解析数据
                        EmployeeInfo employeeInfo;
                        // A missing data object throws before this inner try and so ends in
                        // GET_DATA_FAIL. Any error inside it, such as a missing
                        // userStoreUserInfoDto or a field of the wrong type, only sets
                        // employeeInfo to null, and GET_DATA_SUCCESS is still sent.
                        try {
                            JSONObject jsonObjectEmployeeDetail = data.getJSONObject("userStoreUserInfoDto");
                            employeeInfo = new EmployeeInfo();
                            // Each field is copied only when it is present and not JSON null;
                            // otherwise EmployeeInfo's own default value stays.
                            if (!isNull(jsonObjectEmployeeDetail, "id")) {
                                employeeInfo.id = jsonObjectEmployeeDetail.getInt("id");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "enable")) {
                                employeeInfo.enable = jsonObjectEmployeeDetail.getInt("enable");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "sex")) {
                                employeeInfo.sex = jsonObjectEmployeeDetail.getInt("sex");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "storeId")) {
                                employeeInfo.storeId = jsonObjectEmployeeDetail.getInt("storeId");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "type")) {
                                employeeInfo.type = jsonObjectEmployeeDetail.getInt("type");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "mobilePhone")) {
                                employeeInfo.mobilePhone = jsonObjectEmployeeDetail.getLong("mobilePhone");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "portrait")) {
                                employeeInfo.portrait = jsonObjectEmployeeDetail.getString("portrait");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "realname")) {
                                employeeInfo.realname = jsonObjectEmployeeDetail.getString("realname");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "storeName")) {
                                employeeInfo.storeName = jsonObjectEmployeeDetail.getString("storeName");
                            }
                            if (!isNull(jsonObjectEmployeeDetail, "username")) {
                                employeeInfo.username = jsonObjectEmployeeDetail.getString("username");
                            }
                        } catch (Exception ex) {
                            employeeInfo = null;
                        }
                        msg.what = GET_DATA_SUCCESS;
                        msg.obj = employeeInfo;
                        // 发送消息
                        handler.sendMessage(msg);
                    } else {// 失败，调用处理失败方法
                        LogoutUtils.sendErrMsg(jsonObject, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 解析数据失败
                    handler.sendEmptyMessage(GET_DATA_FAIL);
                }
            }
        });
    }

    /**
     * 检查JSON字段是否为空
     *
     * @return true为空,false不为空
     */
    public boolean isNull(JSONObject jsonObject, String s) {
        // JSONObject.isNull is true both for an absent key and for an explicit JSON null.
        return jsonObject.isNull(s);
    }
}
