/*
 * Fetches order-flow, printed-record and print-statistics data over HTTP for one user role and
 * search window, and reports every result to the caller's Handler as numbered messages.
 * getOrderList posts a page query and turns the reply into a flat list of day-header rows and
 * order rows. It fires one sub-total request per header; those replies fill the header rows in
 * place and are counted on an internal Handler, which sends the list to the caller only after
 * every header has its totals, or sends one failure if any sub-total fails. getPrintMessage and
 * getPrintTotalMessage are single requests whose parsed results go straight to the caller. Results
 * build up in instance fields that nothing here clears, and day grouping depends on the static
 * OrderFragment.lastOrderDay.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.http.bean.OrderPaySum;
import com.ixderio.haifu.haifu.base.component.http.bean.OrderSubTotalDtoBean;
import com.ixderio.haifu.haifu.base.component.http.bean.PrintSearchDtoBean;
import com.ixderio.haifu.haifu.base.component.http.response.ResponsePrintStatistics;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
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

/**
 * 订单数据联网计算
 */

public class OrderListService {
    private final int PRINT_MESSAGE = 7;
    private final int PRINT_MESSAGEFAIL = 9;
    /**
     * Sent only to myHandler, never to the caller; obj carries the number of day headers created
     * for the page just parsed.
     */
    private static final int GET_ORDER_COUNT_COMPLETE = 0;
    // 获取子交易汇总信息
    private static final int GET_SUB_TOTAL = 3;
    // 子交易汇总失败
    private static final int GET_SUB_TOTAL_FAIL = 4;
    /**
     * Sent to the caller when the server reports zero matching orders; obj is the page number
     * echoed back in the response.
     */
    private static final int ORDER_LISTCOUNT_Null = 5;

    /**
     * ORDER_LIST_SUCCESS carries the orderList field itself as obj, so the caller receives the
     * same list object that later pages keep appending to.
     */
    private static final int ORDER_LIST_SUCCESS = 1;
    /**
     * ORDER_LIST_FAIL covers network failures of all three requests, JSON errors of the order and
     * print-record requests, and the first failed sub-total of a page.
     */
    private static final int ORDER_LIST_FAIL = 2;

    // 获取打印信息成功
    private static final int ORDER_PRINT_LIST_SUCCESS = 100;
    //  获取的打印信息为空
    private static final int ORDER_PRINT_LIST_IS_NULL = 101;
    //  获取打印统计成功
    private static final int PRINT_TOTAL_SUCCESS = 111;
    //  获取打印统计失败
    private static final int PRINT_TOTAL_FAIL = 222;

    private final static String PRINT = "/print";
    /**
     * Read once when the instance is created, before either constructor body runs, so every
     * endpoint URL built from it is fixed for this instance.
     */
    private String baseUrl = InternetUtils.getBaseUrl();

    //  交易流水列表
    private String orderListUrl;
    //  子交易汇总接口
    private String OrderSubTotalListUrl;
    //   打印信息流水
    private String printMessageUrl;
    //   商家打印信息流水统计
    private String printTotalUrl;
    OkHttpClient client;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Caller's Handler: every result, error and LogoutUtils error message meant for the caller is
     * posted here, from OkHttp callback threads.
     */
    private Handler handler;
    // token
    private String token;
    /**
     * Scratch field rebuilt by each request method just before its Request is built, so it only
     * ever holds the body of the most recent call.
     */
    private RequestBody formBody;

    // 用户角色
    private Integer role;
    // 订单号
    private String orderNumber = "";
    private String timeStart;
    private String timeEnd;
    private Integer pageNo;
    // 订单状态
    private Integer status;
    // 支付方式
    private Integer type;
    //  店家id
    private Integer storeId = -1;

    // 订单展示 列表
    private ArrayList<OrderPaySum> orderList = new ArrayList<>();
    //打印交易流水
    private ArrayList<PrintSearchDtoBean> orderListPrint = new ArrayList<>();
    // 已返回的子交易汇总数量
    private int getSumTotalCount = 0;
    // 列表解析完后等待汇总的日期分组数（未解析完为null）
    private Integer waitSumTotalCount;
    // 有汇总失败时为true
    private boolean sumTotalFail = false;

    /**
     * Full constructor for order-list queries: it stores every filter, which getOrderList needs
     * because it calls toString on storeId, status, type and pageNo.
     */
    public OrderListService(Context context, int role, String orderNumber, Integer storeId,
                            String timeStart, String timeEnd, Integer pageNo, Integer status,
                            Integer type, String token, Handler handler) {
        // Each instance builds its own client with 5-second connect and read timeouts; a timeout
        // reaches onFailure like any other I/O error.
        client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        this.storeId = storeId;
        this.status = status;
        this.type = type;
        this.timeEnd = timeEnd;
        this.pageNo = pageNo;
        this.timeStart = timeStart;
        this.orderNumber = orderNumber;
        this.role = role;

        // Role 0 uses the merchant endpoints, role 1 the store endpoints and role 2 the clerk
        // endpoints; any other role leaves every URL null.
        switch (role) {
            case 0:
                //  交易流水列表
                orderListUrl = baseUrl + "/order/app/order-search";
                //  打印信息流水
                printMessageUrl = baseUrl + PRINT + "/app/search";
                //   商家打印信息流水统计
                printTotalUrl = baseUrl + PRINT + "/app/statistics";
                break;
            case 1:
                //  交易流水列表
                printTotalUrl = baseUrl + PRINT + "/app/store-statistics";
                printMessageUrl = baseUrl + PRINT + "/app/store-search";
                orderListUrl = baseUrl + "/order/app/store-search";
                break;
            case 2:
                //  交易流水列表
                orderListUrl = baseUrl + "/order/app/clerk-search";
                printTotalUrl = baseUrl + PRINT + "/app/clerk-statistics";
                printMessageUrl = baseUrl + PRINT + "/app/clerk-search";
                break;
        }
        // The sub-total endpoint follows the same role rule, but only this constructor sets it, so
        // getOrderSubTotalList needs an instance built here.
        switch (role) {
            case 1:
                //  子交易汇总列表
                OrderSubTotalListUrl = baseUrl + "/order/app/store-sub-total";
                break;
            case 2:
                //  子交易汇总列表
                OrderSubTotalListUrl = baseUrl + "/order/app/clerk-sub-total";
                break;
            case 0:
                //  子交易汇总列表
                OrderSubTotalListUrl = baseUrl + "/order/app/sub-total";
                break;
        }
        this.token = token;
        this.handler = handler;
    }

    /**
     * Sets only role, time window, token and handler: orderNumber stays empty, storeId stays -1,
     * and status, type, pageNo and the sub-total URL stay null. The two print requests read only
     * the times, token and print URLs.
     */
    public OrderListService(Context context, int role, String timeStart, String timeEnd, String token, Handler handler) {
        client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        this.timeEnd = timeEnd;
        this.timeStart = timeStart;
        this.role = role;

        switch (role) {
            case 0:
                //  交易流水列表
                orderListUrl = baseUrl + "/order/app/order-search";
                //  打印信息流水
                printMessageUrl = baseUrl + PRINT + "/app/search";
                //   商家打印信息流水统计
                printTotalUrl = baseUrl + PRINT + "/app/statistics";
                break;
            case 1:
                //  交易流水列表
                printTotalUrl = baseUrl + PRINT + "/app/store-statistics";
                printMessageUrl = baseUrl + PRINT + "/app/store-search";
                orderListUrl = baseUrl + "/order/app/store-search";
                break;
            case 2:
                //  交易流水列表
                orderListUrl = baseUrl + "/order/app/clerk-search";
                printTotalUrl = baseUrl + PRINT + "/app/clerk-statistics";
                printMessageUrl = baseUrl + PRINT + "/app/clerk-search";
                break;
        }
        this.token = token;
        this.handler = handler;
    }

    // 解析流水订单
    public void getOrderList() {
        // 流水获取 商家的
        if (role == 0) {
            // Role 0 adds storeId; both bodies ask for 20 rows of page pageNo and send the order
            // number, time range, status and payment type as form fields.
            formBody = new FormBody.Builder()
                    .add("storeId", storeId.toString())
                    .add("orderNumber", orderNumber)
                    .add("startTime", timeStart)
                    .add("endTime", timeEnd)
                    .add("status", status.toString())
                    .add("type", type.toString())
                    .add("page.pageNO", pageNo.toString())
                    .add("page.everyPageCount", "20")
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("orderNumber", orderNumber)
                    .add("startTime", timeStart)
                    .add("endTime", timeEnd)
                    .add("status", status.toString())
                    .add("type", type.toString())
                    .add("page.pageNO", pageNo.toString())
                    .add("page.everyPageCount", "20")
                    .build();
        }
        Request request = new Request.Builder()
                .url(orderListUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // Callbacks run on OkHttp worker threads; results reach the UI only through handler or
        // myHandler messages.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(ORDER_LIST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String json = response.body().string();
                try {
                    JSONObject root = new JSONObject(json);
                    // A false success hands the whole root to LogoutUtils.sendErrMsg with the
                    // caller's handler; a null data field sends no message at all.
                    if (root.getBoolean("success")) {
                        if (!root.isNull("data")) {
                            JSONObject jsonObject = root.getJSONObject("data");
                            JSONObject page = jsonObject.getJSONObject("page");
                            int totalCount = page.getInt("totalCount");
                            int pageNO = page.getInt("pageNO");
                            System.out.println("totalCount+++++++++++" + totalCount);
                            // A non-zero totalCount with a null orderSearchDto matches neither
                            // branch, so no message is sent for that reply.
                            if (totalCount != 0 && !jsonObject.isNull("orderSearchDto")) {
                                int orderhead = 0;
                                JSONArray jsonArray = jsonObject.getJSONArray("orderSearchDto");
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject orderJson = jsonArray.getJSONObject(i);
                                    // BigDecimal.valueOf uses the double's shortest decimal
                                    // string, so an amount of 12.5 stays 12.5 instead of its
                                    // binary expansion.
                                    BigDecimal bigDecimal = BigDecimal.valueOf(orderJson.getDouble("orderAmount"));
                                    // type and status are narrowed to byte, so only values from
                                    // -128 to 127 survive unchanged.
                                    byte type = (byte) orderJson.getInt("type");
                                    byte status = (byte) orderJson.getInt("status");
                                    String payTime = orderJson.getString("payTime");
                                    boolean b = isSameDay(payTime);
                                    // A header is added only when the day differs from the
                                    // previous row's day, so one day gets one header only if its
                                    // orders arrive consecutively; otherwise it gets a second
                                    // header and a second sub-total request.
                                    if (!b) {
                                        // 为真 标识为 非同一天
                                        orderhead++;
                                        // Header row: time holds the full payTime of the day's
                                        // first order, order stays null, and orderSubTotalDtoBean
                                        // is filled later by getOrderSubTotalList's callback.
                                        OrderPaySum orderPaySum = new OrderPaySum();
                                        orderPaySum.time = payTime;
                                        orderPaySum.order = null;
                                        orderPaySum.orderSubTotalDtoBean = null;
                                        orderList.add(orderPaySum);
                                        // Starts one asynchronous sub-total request per header;
                                        // its reply may reach myHandler before or after the count
                                        // message sent after the loop.
                                        getOrderSubTotalList(orderPaySum);
                                    }
                                    // Order row: time is empty and order is set, which tells rows
                                    // apart from headers. Example: orders on day A, A, B give
                                    // header A, order, order, header B, order, with orderhead = 2
                                    // and two sub-total requests.
                                    OrderPaySum orderPaySum = new OrderPaySum();
                                    orderPaySum.time = "";
                                    orderPaySum.orderSubTotalDtoBean = null;
                                    orderPaySum.order = new Order(orderJson.getLong("id"), orderJson.getString("orderNumber"),
                                            bigDecimal, status, payTime, type);
                                    orderList.add(orderPaySum);
                                }
                                // The header count goes to myHandler, not the caller. If no header
                                // was created because every row continued the stored last day, 0
                                // equals the reset reply count and the list is sent at once.
                                Message message = Message.obtain();
                                message.obj = orderhead;
                                message.what = GET_ORDER_COUNT_COMPLETE;
                                myHandler.sendMessage(message);
                            } else if (totalCount == 0) {
                                // 订单为0
                                Message message = Message.obtain();
                                message.obj = pageNO;
                                message.what = ORDER_LISTCOUNT_Null;
                                handler.sendMessage(message);

                            }
                        }

                    } else {
                        // 处理 error msg
                        LogoutUtils.sendErrMsg(root, handler);
                    }


                } catch (JSONException e) {
                    handler.sendEmptyMessage(ORDER_LIST_FAIL);
                    e.printStackTrace();
                }

            }
        });

    }

    // 获取商家打印的流水信息
    public void getPrintMessage() {
        // Asks for page 1 with 100000 rows per page so the whole window comes back in one
        // response; no order number, status or type filter is sent.
        formBody = new FormBody.Builder()
                .add("startTime", timeStart)
                .add("endTime", timeEnd)
                .add("page.pageNO", "1")
                .add("page.everyPageCount", "100000")
                .build();
        Request request = new Request.Builder()
                .url(printMessageUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(ORDER_LIST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String json = response.body().string();
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getBoolean("success")) {
                        if (!root.isNull("data")) {
                            JSONObject jsonObject = root.getJSONObject("data");
                            // 解析主题数据
                            JSONArray jsonArray = jsonObject.getJSONArray("printSearchDto");
                            int len = jsonArray.length();
                            // Each record is appended to orderListPrint, which nothing here
                            // clears, so repeated calls on one instance also return the records of
                            // earlier calls.
                            for (int i = 0; i < len; i++) {
                                JSONObject printJson = jsonArray.getJSONObject(i);
                                PrintSearchDtoBean printSearchDtoBean = new PrintSearchDtoBean();
                                printSearchDtoBean.orderAmount = printJson.getDouble("orderAmount");
                                // payTime is numeric here, unlike the order list, where payTime is
                                // a string whose first ten characters give the day.
                                printSearchDtoBean.payTime = printJson.getLong("payTime");
                                printSearchDtoBean.refundAmount = printJson.getDouble("refundAmount");
                                printSearchDtoBean.status = printJson.getInt("status");
                                printSearchDtoBean.type = printJson.getInt("type");
                                orderListPrint.add(printSearchDtoBean);
                            }
                            // page is read after the records; a missing printSearchDto or page
                            // throws JSONException, which becomes ORDER_LIST_FAIL.
                            JSONObject page = jsonObject.getJSONObject("page");
                            int totalCount = page.getInt("totalCount");
                            int pageNO = page.getInt("pageNO");
                            // The list is sent only for a non-zero totalCount; otherwise
                            // ORDER_PRINT_LIST_IS_NULL carries no data.
                            if (totalCount != 0) {
                                System.out.println("totalCount+++++++++++" + totalCount);
                                Message message = Message.obtain();
                                message.obj = orderListPrint;
                                message.what = ORDER_PRINT_LIST_SUCCESS;
                                handler.sendMessage(message);
                            } else {
                                // 订单为0
                                handler.sendEmptyMessage(ORDER_PRINT_LIST_IS_NULL);

                            }
                        }

                    } else {
                        // 处理 error msg
                        LogoutUtils.sendErrMsg(root, handler);
                    }


                } catch (JSONException e) {
                    handler.sendEmptyMessage(ORDER_LIST_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    // 获取商家打印信息的统计
    public void getPrintTotalMessage() {
        // Only the time window is sent; the role chosen at construction decides which statistics
        // endpoint answers.
        formBody = new FormBody.Builder()
                .add("startTime", timeStart)
                .add("endTime", timeEnd)
                .build();
        Request request = new Request.Builder()
                .url(printTotalUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(ORDER_LIST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String json = response.body().string();
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getBoolean("success")) {
                        if (!root.isNull("data")) {
                            JSONObject jsonObject = root.getJSONObject("data");
                            // Every statistics field is required: a missing one throws
                            // JSONException and yields PRINT_TOTAL_FAIL, whereas a network failure
                            // yields ORDER_LIST_FAIL.
                            ResponsePrintStatistics responsePrintStatistics = new ResponsePrintStatistics();
                            responsePrintStatistics.aliAmount = jsonObject.getDouble("aliAmount");
                            responsePrintStatistics.aliNumber = jsonObject.getInt("aliNumber");
                            responsePrintStatistics.amount = jsonObject.getDouble("amount");
                            responsePrintStatistics.endTime = jsonObject.getLong("endTime");
                            responsePrintStatistics.startTime = jsonObject.getLong("startTime");
                            responsePrintStatistics.number = jsonObject.getInt("number");
                            responsePrintStatistics.refundAmount = jsonObject.getDouble("refundAmount");
                            responsePrintStatistics.refundNumber = jsonObject.getInt("refundNumber");
                            responsePrintStatistics.wxAmount = jsonObject.getDouble("wxAmount");
                            responsePrintStatistics.wxNumber = jsonObject.getInt("wxNumber");

                            // Sent only when data is present; a null data field sends nothing.
                            Message message = Message.obtain();
                            message.obj = responsePrintStatistics;
                            message.what = PRINT_TOTAL_SUCCESS;
                            handler.sendMessage(message);
                        }

                    } else {
                        // 处理 error msg
                        LogoutUtils.sendErrMsg(root, handler);
                    }


                } catch (JSONException e) {
                    handler.sendEmptyMessage(PRINT_TOTAL_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    //  判断与上一条订单是不是同一天
    private boolean isSameDay(String payTime) {
        // Compares the first ten characters of payTime with the static OrderFragment.lastOrderDay
        // and stores them there on a mismatch, so the first order of a page is compared with
        // whatever day was last stored. A payTime shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        String s = payTime.substring(0,10);
        boolean b = false;
        if (OrderFragment.lastOrderDay.equals(s)) {
            b = true;
        } else {
            OrderFragment.lastOrderDay = s;
        }
        return b;
    }



    // 使用此函 交易总额 and 实付总额
    public void getOrderSubTotalList(OrderPaySum orderPaySum) {
        // Builds a one-day window for the header's day. Example: a search from day1 08:30 to day3
        // 17:00 gives day1 08:30–23:59, day2 00:00–23:59 and day3 00:00–17:00.
        String time = orderPaySum.time;
        String time_setDay = time.substring(0, 10);
//                判断第一个时间戳
        String startTime = time_setDay;
        String endTime = time_setDay;
        // A null or empty timeStart means no lower bound, so the full day from 00:00 is used;
        // timeEnd is handled the same way with 23:59.
        if (TextUtils.isEmpty(timeStart)) {
            startTime = startTime + " 00:00";
        } else {
            if (timeStart.substring(0, 10).equals(time_setDay)) {
                startTime = timeStart;
            } else {
                startTime = startTime + " 00:00";
            }
        }
        if (TextUtils.isEmpty(timeEnd)) {
            endTime = endTime + " 23:59";
        } else {
            if (timeEnd.substring(0, 10).equals(time_setDay)) {
                endTime = timeEnd;
            } else {
                endTime = endTime + " 23:59";
            }
        }
        // Only the payment type filter is sent with the window, not status or order number; role 0
        // also sends storeId.
        if (role == 0) {
            formBody = new FormBody.Builder()
                    .add("storeId", "" + storeId)
                    .add("startTime", startTime)
                    .add("endTime", endTime)
                    .add("type", type.toString()).build();
        } else if (role == 1 || role == 2) {
            formBody = new FormBody.Builder()
                    .add("startTime", startTime)
                    .add("endTime", endTime)
                    .add("type", type.toString()).build();
        }
        Request request = new Request.Builder()
                .url(OrderSubTotalListUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // Both callbacks post to myHandler, so the reply counting happens on its thread rather
        // than on OkHttp threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //  子交易计算失败
                myHandler.sendEmptyMessage(GET_SUB_TOTAL_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String json = response.body().string();
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getBoolean("success")) {
                        if (!root.isNull("data")) {
                            JSONObject jsonObject = root.getJSONObject("data");
                            // orderSubTotalDto is required whenever data is present; a missing one
                            // or a missing field throws JSONException and fails the page.
                            JSONObject subTotal = jsonObject.getJSONObject("orderSubTotalDto");

                            String mstartTime = subTotal.getString("startTime");
                            String mendTime = subTotal.getString("endTime");
                            Double mrefundAmount = subTotal.getDouble("refundAmount");
                            Double mtotalAmount = subTotal.getDouble("totalAmount");
                            Double mdiscountAmount = subTotal.getDouble("discountAmount");
                            Double mrealPayAmount = subTotal.getDouble("realPayAmount");

                            OrderSubTotalDtoBean orderSubTotalDtoBean = new OrderSubTotalDtoBean();
                            orderSubTotalDtoBean.startTime = mstartTime;
                            orderSubTotalDtoBean.endTime = mendTime;
                            orderSubTotalDtoBean.refundAmount = mrefundAmount;
                            orderSubTotalDtoBean.totalAmount = mtotalAmount;
                            orderSubTotalDtoBean.discountAmount = mdiscountAmount;
                            orderSubTotalDtoBean.realPayAmount = mrealPayAmount;
                            // Writes into the header object already held in orderList, so the list
                            // row is filled in place; the GET_SUB_TOTAL that follows counts it.
                            orderPaySum.orderSubTotalDtoBean = orderSubTotalDtoBean;
                            myHandler.sendEmptyMessage(GET_SUB_TOTAL);

                        } else {
                            // A null data field counts as a failed sub-total and fails the whole
                            // page.
                            myHandler.sendEmptyMessage(GET_SUB_TOTAL_FAIL);
                        }

                    } else {
                        // An unsuccessful reply both reports the server error to the caller and
                        // fails the page.
                        LogoutUtils.sendErrMsg(root, handler);
                        myHandler.sendEmptyMessage(GET_SUB_TOTAL_FAIL);
                    }


                } catch (JSONException e) {
                    myHandler.sendEmptyMessage(GET_SUB_TOTAL_FAIL);
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the service; the counters and the flag below change only on that thread, one
     * message at a time.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_SUB_TOTAL:
                    // Counts a reply even when the header count has not arrived yet;
                    // waitSumTotalCount is still null then, so no re-check is made.
                    getSumTotalCount++;
                    // 列表已解析完：每个汇总返回时再判断一次
                    if (waitSumTotalCount != null) {
                        // Re-sends the stored header count as a new GET_ORDER_COUNT_COMPLETE, so
                        // the comparison runs again with the updated reply count.
                        myHandler.obtainMessage(GET_ORDER_COUNT_COMPLETE, waitSumTotalCount).sendToTarget();
                    }
                    break;
                case GET_SUB_TOTAL_FAIL:
                    // 任一日期的汇总失败，整页加载失败（只报一次）
                    if (!sumTotalFail) {
                        // Only the first failure is reported; the flag is not cleared in this
                        // class, so later count checks on this instance stop at the break below.
                        handler.sendEmptyMessage(ORDER_LIST_FAIL);
                    }
                    sumTotalFail = true;
                    break;
                // 交易流水
                case GET_ORDER_COUNT_COMPLETE:
                    // 等到所有日期分组的汇总都返回后再通知列表
                    Integer dayHeaderCount = (Integer) msg.obj;
                    // The day-header count sent with the list is compared to the number of
                    // sub-total replies received so far; until they match the count is kept and
                    // checked again on each later sub-total reply, so the list is only delivered
                    // once every header has its totals. A failed or unsuccessful sub-total call
                    // fails the whole page instead.
                    if (sumTotalFail) {
                        break;
                    }
                    // dayHeaderCount is unboxed here, so the counts compare by value. Example:
                    // three headers with one reply already in gives 3 versus 1 and the count is
                    // kept; the second reply gives 3 versus 2, and the third delivers the list.
                    if (dayHeaderCount == getSumTotalCount) {
                        Message message = Message.obtain();
                        message.obj = orderList;
                        message.what = ORDER_LIST_SUCCESS;
                        handler.sendMessage(message);
                        // Resetting both values lets the next page's headers be counted from zero.
                        getSumTotalCount = 0;
                        waitSumTotalCount = null;
                    } else {
                        waitSumTotalCount = dayHeaderCount;
                    }
                    break;
            }
        }
    };
}
