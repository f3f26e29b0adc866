/*
 * Builds a role's three card endpoints and posts token-headed form requests with OkHttp, reporting
 * outcomes as Messages on the caller's Handler. Roles 0, 1 and 2 select the plain, "store-" and
 * "clerk-" prefixed paths. Every request is asynchronous: callbacks run on OkHttp's threads and
 * forward results to the handler, with what 3 carrying "网络异常" on network failure. When a response
 * has success false, LogoutUtils sees it first, and this class sends its own error message only if
 * that call returns false. The lookup and list calls use what 2 for data and 3 for errors, and the
 * cancel call uses 6 and 7.
 */
package com.ixderio.haifu.haifu.application.card.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.application.card.maincard.Card;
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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardService {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Handler handler;
    /**
     * Read once per instance when the object is created.
     */
    private String baseUrl = InternetUtils.getBaseUrl();
    private String searchCardUrl;
    private String storeCancleListUrl;
    private String cancleCrdUrl;
    /**
     * Shared by all calls; each call overwrites it before building its request.
     */
    private RequestBody formBody;
    private String token;
    private Context context;
    /**
     * Reused by getCancelCodeList, which clears it before filling it, so the handler receives the
     * same list object on each call.
     */
    private ArrayList list = new ArrayList();

    /**
     * Each CardService has its own client with 5-second connect and read timeouts.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)//设置连接超时时间
            .readTimeout(5000, TimeUnit.MILLISECONDS)//设置读取超时时间
            .build();

    public CardService(Handler handler, String token, int role, Context context) {
        this.handler = handler;
        this.token = token;
        this.context = context;
        // Any other role, such as the -1 default, leaves all three URLs null.
        switch (role) {
            case 0:
                searchCardUrl = baseUrl + "/card/app/search-card";
                storeCancleListUrl = baseUrl + "/card/app/cancel-code-list";
                cancleCrdUrl = baseUrl + "/card/app/cancel-card";
                break;
            case 1:
                searchCardUrl = baseUrl + "/card/app/store-search-card";
                storeCancleListUrl = baseUrl + "/card/app/store-cancel-code-list";
                cancleCrdUrl = baseUrl + "/card/app/store-cancel-card";
                break;
            case 2:
                searchCardUrl = baseUrl + "/card/app/clerk-search-card";
                storeCancleListUrl = baseUrl + "/card/app/clerk-cancel-code-list";
                cancleCrdUrl = baseUrl + "/card/app/clerk-cancel-card";
                break;
        }

    }

    /**
     * Posts the cancel-code list query. It sends 6 when page.totalCount is
     * 0 and otherwise 2 with the parsed cards.
     */
    public void getCancelCodeList(HashMap<String, String> hashMap) {
        FormBody.Builder builder = new FormBody.Builder();
        // The form body is built from the map's entries by ConstraintUtils.
        formBody = ConstraintUtils.formateRequest(builder, hashMap);
        Request request = new Request.Builder().url(storeCancleListUrl).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string on the OkHttp callback thread.
                String toJson = response.body().string();
                try {
                    // Obtained before parsing and sent at most once on any path below.
                    Message msg = Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    try {
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // A null "data" shows "获取数据出错" through ConstraintUtils and sends no
                            // handler message.
                            if (!jsonObject.isNull("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // A null "page" sends nothing at all.
                                if (!data.isNull("page")) {
                                    int totalCount = data.getJSONObject("page").getInt("totalCount");
                                    if (totalCount == 0) {
                                        handler.sendEmptyMessage(6);
                                    } else {
                                        // Cleared so that cards from earlier calls do not pile up.
                                        list.clear();
                                        if (!data.isNull("cancelListDto")) {
                                            JSONArray cancelListDto = data.getJSONArray("cancelListDto");
                                            int len = cancelListDto.length();
                                            for (int i = 0; i < len; i++) {
                                                JSONObject jsonObj = cancelListDto.getJSONObject(i);
                                                Card card = new Card();

                                                // Each entry needs createTime as a long, plus title
                                                // and discountNumber. A missing key throws
                                                // JSONException, and then no message is sent.
                                                // Example: totalCount 3 with two entries sends what
                                                // 2 with two cards.
                                                card.setCreateTime(jsonObj.getLong("createTime"));
                                                card.setTitle(jsonObj.getString("title"));
                                                card.setDiscountNumber(jsonObj.getString("discountNumber"));
                                                list.add(card);
                                            }
                                            msg.obj = list;
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        } else {
                                            // A missing "cancelListDto" still sends what 2, with
                                            // the just-cleared empty list.
                                            msg.obj = list;
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }
                            } else {
                                ConstraintUtils.showMessageCenter(context, "获取数据出错");
                            }


                        } else {
                            // When this returns true, no message is sent from here.
                            boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                            if (!isTokenOutOfDate) {
                                // err_msg must be present, or the JSONException ends the callback
                                // without a message.
                                msg.obj = jsonObject.getString("err_msg");
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {

                    }

                } catch (JSONException e) {

                }

            }
        });

    }

    public void searchCard(String code) {
        // The scanned or typed code is the only form field.
        formBody = new FormBody.Builder()
                .add("code", code)
                .build();
        Request request = new Request.Builder().url(searchCardUrl).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    try {
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            if (!jsonObject.isNull("data")) {
                                // The whole "data" object is handed on; CardScanActivity reads
                                // canConsume from it.
                                JSONObject jsonData = jsonObject.getJSONObject("data");

                                msg.obj = jsonData;
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else {
                                ConstraintUtils.showMessageCenter(context, "获取数据出错");
                            }


                        } else {
                            boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                            if (!isTokenOutOfDate) {
                                msg.obj = jsonObject.getString("err_msg");
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {

                    }

                } catch (JSONException e) {

                }

            }
        });
    }

    public void cancleCard(HashMap<String, String> hashMap) {
        FormBody.Builder builder = new FormBody.Builder();
        // Built from the map the same way as getCancelCodeList's body.
        formBody = ConstraintUtils.formateRequest(builder, hashMap);

        Request request = new Request.Builder().url(cancleCrdUrl).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    try {
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // Success sends an empty what 6, with no obj.
                            msg.what = 6;
                            handler.sendMessage(msg);

                        } else {
                            boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                            if (!isTokenOutOfDate) {
                                msg.obj = jsonObject.getString("err_msg");
                                // Server errors use what 7 here, although a network failure in
                                // this call still uses 3.
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {

                    }
                } catch (JSONException e) {

                }

            }
        });

    }
}
