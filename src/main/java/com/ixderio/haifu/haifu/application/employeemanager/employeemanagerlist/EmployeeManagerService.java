/*
 * Sends employee-list and enable/disable requests with OkHttp and reports each outcome to the
 * caller's Handler as a Message. getEmployeeList chooses the path and form fields by role, posts
 * them with the token header, and parses the JSON reply into a NewEmployeeBean with paging info,
 * sent as what 102. A network failure sends 101, and a reply with success false goes to
 * LogoutUtils. updateEnable chooses an enable or disable path from the current flag and the role,
 * then replies with what 9 carrying the flag, or with 7 and the server's err_msg. Callbacks run on
 * OkHttp's threads, so the handler carries each result to its own looper.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployee;
import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployeeBean;
import com.ixderio.haifu.haifu.base.component.http.bean.TotalCount;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工管理
 */

public class EmployeeManagerService {
    /**
     * The timeouts are in milliseconds, so 5000 means 5 seconds per connect or read.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Rebuilt by each request method just before its Request is built; it holds no state between
     * calls.
     */
    private RequestBody formBody;
    private Context context;
    private Handler handler;
    private String token;//  获取登录凭证
    /**
     * Only 0 and 1 are handled when choosing request paths and form fields.
     */
    private int role;    //  角色

    /**
     * Sent as msg.what from getEmployeeList: 101 on a network failure and 102 with the parsed
     * bean.
     */
    private static final int GET_DATE_FAIL = 101;
    private static final int GET_DATE_SUCCESS = 102;
    /**
     * Used by updateEnable: 3 when the request itself fails, and 7 when the server rejects it and
     * err_msg is sent as the object.
     */
    private static final int INTERNET_FAIL = 3;//  后台错误
    private static final int ORDER_EMPLOYEE_FAIL = 7; //  修改异常

    /**
     * @param context 上下文
     * @param role    用户角色，区分点
     * @param handler 处理器
     * @param token   登录凭证
     */
    public EmployeeManagerService(Context context, int role, Handler handler, String token) {
        this.context = context;
        this.role = role;
        this.handler = handler;
        this.token = token;
    }

    /**
     * 获取员工列表
     */
    public void getEmployeeList(String storeId, String type, String search, String status, String pageNO) {
        //拼接地址
        //User角色
        String getEmployeeListUrl=null;
        // Role 0 posts to the search path with a storeId field; role 1 posts to the store-search
        // path without one.
        if (role == 0) {
            getEmployeeListUrl = InternetUtils.getBaseUrl() + "/user/app/search";
            // The search field is added only when the search text is non-empty; the page size is
            // always fixed at "20".
            if (TextUtils.isEmpty(search)) {
                formBody = new FormBody.Builder().add("storeId", storeId).add("type", type).add("status", status).add("page.pageNO", pageNO).add("page.everyPageCount", "20").build();
            } else {
                formBody = new FormBody.Builder().add("storeId", storeId).add("type", type).add("search", search).add("status", status).add("page.pageNO", pageNO).add("page.everyPageCount", "20").build();
            }
        } else if (role == 1) {
            //Admin角色
            getEmployeeListUrl = InternetUtils.getBaseUrl() + "/user/app/store-search";
            if (TextUtils.isEmpty(search)) {
                formBody = new FormBody.Builder().add("type", type).add("status", status).add("page.pageNO", pageNO).add("page.everyPageCount", "20").build();
            } else {
                formBody = new FormBody.Builder().add("type", type).add("search", search).add("status", status).add("page.pageNO", pageNO).add("page.everyPageCount", "20").build();
            }
        }

        // Every request sends the login credential as a "token" header.
        Request request = new Request.Builder().url(getEmployeeListUrl).addHeader("token", token).post(formBody).build();
        //异步请求数据
        Call call = client.newCall(request);
        //内部类
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(GET_DATE_FAIL);//服务器开小差
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The body can only be read once, so it is kept as a string for JSON parsing.
                String responseText = response.body().string();
                Message msg = Message.obtain();

                try {
                    JSONObject root = new JSONObject(responseText);

                    // A missing success key throws JSONException; the outer catch only prints it,
                    // so the handler gets no message at all.
                    boolean success = root.getBoolean("success");//判断是否成功

                    if (success) {
                        // The data object is required when success is true; without it, the same
                        // catch applies and no message is sent.
                        JSONObject data = root.getJSONObject("data");
                        NewEmployeeBean newEmployeeBean = new NewEmployeeBean();
                        //设置集合
                        newEmployeeBean.userSearchDto = new ArrayList<NewEmployee>();
                        //判断是否数据为空
                        if (!isNull(data, "userSearchDto")) {
                            // Entries are added one at a time, so an exception partway through
                            // keeps the employees already parsed and drops the rest.
                            try {
                                //获取数据集合
                                JSONArray userSearchDto = data.getJSONArray("userSearchDto");
                                //遍历员工集合
                                for (int i = 0; i < userSearchDto.length(); i++) {
                                    //获取员工bean
                                    NewEmployee newEmployee = new NewEmployee();
                                    //获取员工bean的json格式
                                    JSONObject jsonObject = userSearchDto.getJSONObject(i);
                                    //判断数据是否为空
                                    if (!isNull(jsonObject, "id")) {
                                        // 员工信息id
                                        newEmployee.id = jsonObject.getInt("id");
                                    }
                                    // Each field is set only when its key is present and non-null;
                                    // otherwise the NewEmployee keeps its own default value.
                                    if (!isNull(jsonObject, "realname")) {
                                        // 真实姓名
                                        newEmployee.realname = jsonObject.getString("realname");
                                    }
                                    if (!isNull(jsonObject, "mobilePhone")) {
                                        // 手机号
                                        newEmployee.mobilePhone = jsonObject.getLong("mobilePhone");
                                    }
                                    if (!isNull(jsonObject, "storeName")) {
                                        // 所属商户
                                        newEmployee.storeName = jsonObject.getString("storeName");
                                    }
                                    if (!isNull(jsonObject, "type")) {
                                        // 角色类型
                                        newEmployee.type = jsonObject.getInt("type");
                                    }
                                    if (!isNull(jsonObject, "enable")) {
                                        // 用户使用状态
                                        newEmployee.enable = jsonObject.getInt("enable");
                                    }
                                    if (!isNull(jsonObject, "portrait")) {
                                        // 头像地址
                                        newEmployee.portrait = jsonObject.getString("portrait");
                                    }


                                    //添加员工bean至员工集合
                                    newEmployeeBean.userSearchDto.add(newEmployee);
                                }
                            } catch (Exception e) {
                            }
                        }


                        // If "page" is missing or malformed, page becomes null, so the receiver of
                        // what 102 must allow for a null page.
                        try {
                            newEmployeeBean.page = new TotalCount();
                            JSONObject page = data.getJSONObject("page");
                            if (!isNull(page, "pageNO")) {
                                newEmployeeBean.page.pageNO = page.getInt("pageNO");
                            }
                            if (!isNull(page, "everyPageCount")) {
                                newEmployeeBean.page.everyPageCount = page.getInt("everyPageCount");
                            }
                            if (!isNull(page, "totalCount")) {
                                newEmployeeBean.page.totalCount = page.getInt("totalCount");
                            }
                        } catch (Exception e) {
                            newEmployeeBean.page = null;
                        }
                        //获得成功数据
                        msg.what = GET_DATE_SUCCESS;
                        //获得实体类对象
                        msg.obj = newEmployeeBean;
                        handler.sendMessage(msg);
                    } else {
                        // A reply with success false is passed whole to LogoutUtils, which sends
                        // its own message to the same handler.
                        LogoutUtils.sendErrMsg(root, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 判断json中该键是否不存在或为null
     */
    public boolean isNull(JSONObject jsonObject, String key) {
        // JSONObject.isNull is true both when the key is absent and when its value is JSON null.
        return jsonObject.isNull(key);
    }

    /**
     * 修改单个员工启用状态
     *
     * @param enableFlag 员工当前状态：0为启用（此时禁用），1为禁用（此时启用）
     * @param storeUserId   修改的员工信息Id
     */
    public void updateEnable(final Integer enableFlag, Integer storeUserId) {
        //拼接修改地址路径
        String updateUrl = InternetUtils.getBaseUrl();
        //修改位置
        if (enableFlag != 0) {
            // The flag is the current state: a disabled employee (non-zero) calls the enable
            // endpoint and an enabled one (0) the disable endpoint. A null enableFlag throws on
            // unboxing.
            if (role == 0) {
                updateUrl += "/user/app/enable";
            } else if (role == 1) {
                updateUrl += "/user/app/store-enable";
            }
            // Both branches send only storeUserId; a null storeUserId throws here, before any
            // request is made.
            formBody = new FormBody.Builder().add("storeUserId", storeUserId.toString()).build();
        } else {
            if (role == 0) {
                updateUrl += "/user/app/disable";
            } else if (role == 1) {
                updateUrl += "/user/app/store-disable";
            }
            formBody = new FormBody.Builder().add("storeUserId", storeUserId.toString()).build();
        }
        //请求路径及其数据
        Request request = new Request.Builder().url(updateUrl).addHeader("token", token).post(formBody).build();
        //异步请求数据
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure sends what 3 with no object.
                handler.sendEmptyMessage(INTERNET_FAIL);//服务器开小差
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject root = new JSONObject(responseText);
                    boolean success = root.getBoolean("success");
                    if (success) {
                        // On success, the original flag is sent back, so the receiver knows which
                        // action finished; for example, 0 means a disable just succeeded.
                        msg.obj = enableFlag;//0是启用，1是禁用
                        msg.what = 9;
                        handler.sendMessage(msg);
                    } else {
                        // If err_msg is missing, getString throws and the catch only prints it, so
                        // no failure message reaches the handler.
                        msg.obj = root.getString("err_msg");
                        msg.what = ORDER_EMPLOYEE_FAIL;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
