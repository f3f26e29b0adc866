/*
 * Fetches three kinds of statistics: one day's breakdown, a recent-day income series and a ranking
 * list, each from an endpoint chosen by role. Each method posts a form with the token header on
 * one OkHttp client and returns at once, and the callback parses the JSON reply on an OkHttp
 * thread. Success sends what=200 with a StatisticForDayBean, 202 with a list of
 * StatisticForRecentDayBean, or 203 with a list of StatisticsOrderBean. Transport or parse errors
 * send 201, and a reply with success false goes to LogoutUtils.sendErrMsg.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.base.component.http.bean.StatisticForDayBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticForRecentDayBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticsOrderBean;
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

public class StatisticService {

    /**
     * These are the what codes the Handler switches on; 201 stands for a failure of any of the
     * three requests.
     */
    private static final int GET_DATA_FAIL = 201;
    private static final int GET_STATISTIC_FOR_DAY_SUCCESS = 200;
    private static final int GET_STATISTIC_FOR_RECENT_DAY_SUCCESS = 202;
    private static final int GET_STATISTIC_FOR_ORDER_SUCCESS = 203;
    private OkHttpClient client;
    private Context context;
    private Handler handler;
    /**
     * The values 0, 1 and 2 pick the endpoint path; getStatisticForOrder also uses this to decide
     * which form fields to send.
     */
    private int role;
    /**
     * Each request assigns this again and reads it right away when it builds its Request.
     */
    private RequestBody formBody;
    private String token;

    /**
     * Stores the role, Handler and token for later requests; a connect or read timeout makes
     * OkHttp call onFailure, which reaches the Handler as 201.
     */
    public StatisticService(Context context, int role, Handler handler, String token) {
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
     * Requests one day's breakdown, with params turned into form fields by ConstraintUtils; for
     * example role 2 posts to the base URL plus /statistics/app/clerk-basic-statistics.
     */
    public void getStatisticForDay(HashMap<String, String> params) {

        String url = InternetUtils.getBaseUrl();
        switch (role){
            case 0:
                url += "/statistics/app/basic-statistics";
                break;
            case 1:
                url+="/statistics/app/store-basic-statistics";
                break;
            case 2:
                url+="/statistics/app/clerk-basic-statistics";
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
                // The body is read fully as a string before parsing; if that read throws an
                // IOException, onResponse exits with no Message sent.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        StatisticForDayBean statisticForDayBean = new StatisticForDayBean();
                        // These keys are required: a missing or null one makes getDouble, getInt
                        // or getString throw, so the Handler gets 201 instead of a partial bean.
                        statisticForDayBean.alipay = data.getDouble("alipay");
                        statisticForDayBean.api = data.getDouble("api");
                        statisticForDayBean.app = data.getDouble("app");
                        statisticForDayBean.day = data.getString("day");
                        statisticForDayBean.pc = data.getDouble("pc");
                        statisticForDayBean.qrcode = data.getDouble("qrcode");
                        statisticForDayBean.totalIncome = data.getDouble("totalIncome");
                        statisticForDayBean.totalOrders = data.getInt("totalOrders");
                        statisticForDayBean.totalrefund = data.getDouble("totalrefund");
                        statisticForDayBean.weixin = data.getDouble("weixin");
                        // bankCard and laCara are optional; when either is missing or null, the
                        // bean keeps its starting value for that field.
                        if(!data.isNull("bankCard")){
                            statisticForDayBean.bankCard = data.getDouble("bankCard");
                        }
                        if(!data.isNull("laCara")){
                            statisticForDayBean.laCara = data.getDouble("laCara");
                        }
                        Message message = Message.obtain();
                        message.what=GET_STATISTIC_FOR_DAY_SUCCESS;
                        message.obj=statisticForDayBean;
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


    /**
     * Requests the recent-day income series; here "data" is a JSON array, not the object that the
     * single-day reply uses.
     */
    public void getStatisticForRecentDay(HashMap<String, String> params) {

        String url = InternetUtils.getBaseUrl();
        switch (role){
            case 0:
                url += "/statistics/app/overview";
                break;
            case 1:
                url+="/statistics/app/store-overview";
                break;
            case 2:
                url+="/statistics/app/clerk-overview";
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
                        // getJSONArray throws when data is an object or null, which gives 201; an
                        // empty array gives a successful empty list.
                        JSONArray data = jsonObject.getJSONArray("data");
                        ArrayList<StatisticForRecentDayBean> list= new ArrayList<StatisticForRecentDayBean>();
                        // Each element contributes only day and totalIncome, and the list keeps
                        // the order of the server's array.
                        for(int i=0;i<data.length();i++){
                            StatisticForRecentDayBean statisticForRecentDayBean = new StatisticForRecentDayBean();
                            String day = data.getJSONObject(i).getString("day");
                            double totalIncome = data.getJSONObject(i).getDouble("totalIncome");
                            statisticForRecentDayBean.day=day;
                            statisticForRecentDayBean.totalIncome=totalIncome;
                            list.add(statisticForRecentDayBean);
                        }
                        Message message = Message.obtain();
                        message.what=GET_STATISTIC_FOR_RECENT_DAY_SUCCESS;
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


    /**
     * Default ranking query with type 0 and storeId -1; those two values are only sent when role
     * is 0.
     */
    public void getStatisticForOrder(String ranking) {
        getStatisticForOrder(ranking,0,-1);
    }

    /**
     * Requests page 1 of a ranking with 3 entries per page; only roles 0 and 1 have a path here.
     */
    public void getStatisticForOrder(String ranking,int type,int storeId) {

        String url = InternetUtils.getBaseUrl();
        switch (role){
            case 0:
                url += "/statistics/app/ranking";
                break;
            case 1:
                url+="/statistics/app/store-ranking";
                break;
        }

        // Role 0 also sends type and storeId, while role 1 sends only the ranking and paging
        // fields; with the defaults, role 0 posts the ranking string, page.pageNO=1,
        // page.everyPageCount=3, type=0 and storeId=-1.
        if(role==0){
            formBody = new FormBody.Builder()
                    .add("ranking",ranking)
                    .add("page.pageNO",1+"")
                    .add("page.everyPageCount",3+"")
                    .add("type",type+"")
                    .add("storeId",storeId+"")
                    .build();
        }

        else if(role==1){
            formBody = new FormBody.Builder()
                    .add("ranking",ranking)
                    .add("page.pageNO",1+"")
                    .add("page.everyPageCount",3+"")
                    .build();
        }

        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // The callback works like the other requests, so transport failures, timeouts and parse
        // errors all reach the Handler as 201.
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
                        ArrayList<StatisticsOrderBean> list= new ArrayList<StatisticsOrderBean>();
                        // data must be an array, and each element needs storeLogo, storeName,
                        // storeUserLogo, storeUserName and totalIncome; one missing key fails the
                        // whole reply with 201.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i=0;i<data.length();i++){
                            JSONObject temp = data.getJSONObject(i);
                            StatisticsOrderBean statisticsOrderBean = new StatisticsOrderBean();
                            statisticsOrderBean.storeLogo = temp.getString("storeLogo");
                            statisticsOrderBean.storeName = temp.getString("storeName");
                            statisticsOrderBean.storeUserLogo = temp.getString("storeUserLogo");
                            statisticsOrderBean.storeUserName = temp.getString("storeUserName");
                            statisticsOrderBean.totalIncome = temp.getDouble("totalIncome");
                            list.add(statisticsOrderBean);
                        }
                        // The list reaches the Handler in the server's order, and what=203 marks
                        // it as ranking data.
                        Message message = Message.obtain();
                        message.what=GET_STATISTIC_FOR_ORDER_SUCCESS;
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
