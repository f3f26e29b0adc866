/*
 * Posts statistics queries for a check-account summary and for a list of employee names, picks the
 * endpoint from the role given at construction, and reports results through the Handler. Each
 * method turns the caller's map into form fields with ConstraintUtils, adds the token header and
 * enqueues the call on one OkHttp client, then returns at once. The callback runs on an OkHttp
 * thread, parses the JSON reply and sends a Message. A transport or JSON error sends what=201,
 * success sends 200 with the summary bean or 202 with the employee list, and a reply with success
 * false goes to LogoutUtils.sendErrMsg.
 */
package com.ixderio.haifu.haifu.application.statistics.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.base.component.http.bean.StatisticEmployeeBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticForCheckAccountBean;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class StatisticAccountService {

    /**
     * These are the Message what codes the Handler owner must switch on; 201 is shared by both
     * requests, so a failure does not say which request failed.
     */
    private static final int GET_DATA_FAIL = 201;
    private static final int GET_STATISTIC_CHECK_ACCOUNT_SUCCESS = 200;
    private static final int GET_STATISTIC_GET_EMPLOYEE_SUCCESS = 202;
    private OkHttpClient client;
    private Context context;
    private Handler handler;
    /**
     * Both request methods read this to pick the endpoint path; a value with no matching case
     * leaves the URL as the bare base URL.
     */
    private int role;
    /**
     * Each request assigns this again and reads it at once to build its Request, so its value only
     * matters inside that method.
     */
    private RequestBody formBody;
    /**
     * Sent unchanged as the "token" header on every request.
     */
    private String token;

    /**
     * A connect or read timeout makes OkHttp call onFailure, which reaches the Handler as 201.
     */
    public StatisticAccountService(Context context, int role, Handler handler, String token) {
        // Both timeouts are 5000 milliseconds.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();
        this.context = context;
        this.role = role;
        this.handler = handler;
        this.token = token;
    }

    /**
     * Requests the check-account totals, with params sent as form fields; for example role 1 posts
     * to the base URL plus /statistics/app/store-check-account. The result arrives later as a
     * Message, not as a return value.
     */
    public void getStatisticCheckAccount(HashMap<String, String> params) {

        String url = InternetUtils.getBaseUrl();
        switch (role){
            case 0:
                url += "/statistics/app/check-account";
                break;
            case 1:
                url+="/statistics/app/store-check-account";
                break;
            case 2:
                url+="/statistics/app/clerk-check-account";
                break;
        }
        FormBody.Builder builder = new FormBody.Builder();
        formBody = ConstraintUtils.formateRequest(builder, params);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks run off the
        // calling thread and must not touch views; the Handler hands the Message to its own Looper
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(GET_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into one string before parsing; if that read throws an
                // IOException, onResponse exits before any Message is sent.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // and the catch below turns that into 201.
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        StatisticForCheckAccountBean statisticForCheckAccountBean = new StatisticForCheckAccountBean();
                        // All keys except the two laCara ones are required: a missing or null key
                        // makes getDouble or getInt throw, so the Handler gets 201 and never a
                        // half-filled bean.
                        statisticForCheckAccountBean.api = data.getDouble("api");
                        statisticForCheckAccountBean.apiNumber = data.getInt("apiNumber");
                        statisticForCheckAccountBean.app = data.getDouble("app");
                        statisticForCheckAccountBean.appNumber = data.getInt("appNumber");
                        // isNull is true for a missing key or a JSON null, and then the bean field
                        // keeps its starting value.
                        if(!data.isNull("laCara")){
                            statisticForCheckAccountBean.laCara = data.getDouble("laCara");
                        }
                        if(!data.isNull("laCaraNumber")){
                            statisticForCheckAccountBean.laCaraNumber = data.getInt("laCaraNumber");
                        }
                        statisticForCheckAccountBean.pc = data.getDouble("pc");
                        statisticForCheckAccountBean.pcNumber = data.getInt("pcNumber");
                        statisticForCheckAccountBean.qrcode = data.getDouble("qrcode");
                        statisticForCheckAccountBean.qrcodeNumber = data.getInt("qrcodeNumber");
                        statisticForCheckAccountBean.totalDiscount = data.getDouble("totalDiscount");
                        statisticForCheckAccountBean.totalIncome = data.getDouble("totalIncome");
                        statisticForCheckAccountBean.totalOrdersNumber = data.getInt("totalOrdersNumber");
                        statisticForCheckAccountBean.totalRealPay = data.getDouble("totalRealPay");
                        statisticForCheckAccountBean.totalrefund = data.getDouble("totalrefund");
                        statisticForCheckAccountBean.totalrefundNumber = data.getInt("totalrefundNumber");
                        // Message.obtain takes a Message from the shared pool, and obj carries the
                        // filled bean to the Handler.
                        Message message = Message.obtain();
                        message.what=GET_STATISTIC_CHECK_ACCOUNT_SUCCESS;
                        message.obj=statisticForCheckAccountBean;
                        handler.sendMessage(message);
                    } else {
                        // The parsed reply and the Handler go to LogoutUtils.sendErrMsg; this
                        // method sends no 201 on this branch.
                        LogoutUtils.sendErrMsg(jsonObject,handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GET_DATA_FAIL);
                }

            }
        });
    }


    /**
     * Looks up employee names. Only roles 0 and 1 have a path here, so role 2 posts to the bare
     * base URL. Success delivers what=202 with an ArrayList of StatisticEmployeeBean.
     */
    public void getEmployee(HashMap<String, String> params) {

        String url = InternetUtils.getBaseUrl();
        switch (role){
            case 0:
                url += "/statistics/app/search-user-realname";
                break;
            case 1:
                url+="/statistics/app/store-search-user-realname";
                break;
        }
        FormBody.Builder builder = new FormBody.Builder();
        formBody = ConstraintUtils.formateRequest(builder, params);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(GET_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    if (jsonObject.getBoolean("success")) {
                        // data must be a JSON object; if it is missing or null, getJSONObject
                        // throws and the Handler gets 201.
                        JSONObject data = jsonObject.getJSONObject("data");
                        ArrayList<StatisticEmployeeBean> list = new ArrayList<>();
                        // A missing or null storeUserRealnameDto still counts as success and
                        // delivers an empty list, so the receiver must handle size 0.
                        if(!data.isNull("storeUserRealnameDto")){
                            JSONArray storeUserRealnameDto = data.getJSONArray("storeUserRealnameDto");
                            for (int i=0;i<storeUserRealnameDto.length();i++){
                                JSONObject temp = storeUserRealnameDto.getJSONObject(i);
                                StatisticEmployeeBean statisticEmployeeBean = new StatisticEmployeeBean();
                                // Every entry needs an int storeUserId and a realname; one bad
                                // entry fails the whole reply with 201.
                                statisticEmployeeBean.storeUserId = temp.getInt("storeUserId");
                                statisticEmployeeBean.realname = temp.getString("realname");
                                list.add(statisticEmployeeBean);
                            }
                        }
                        Message message = Message.obtain();
                        message.what = GET_STATISTIC_GET_EMPLOYEE_SUCCESS;
                        message.obj=list;
                        handler.sendMessage(message);
                    } else {
                        LogoutUtils.sendErrMsg(jsonObject,handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GET_DATA_FAIL);
                }

            }
        });
    }
}
