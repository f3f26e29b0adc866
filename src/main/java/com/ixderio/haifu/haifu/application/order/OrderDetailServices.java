/*
 * Sends the order detail screen's form-encoded POST requests through one OkHttp client and reports
 * each outcome as a Message on an Android Handler. Every request carries the session token in a
 * token header. Each response is parsed as JSON; a true success field leads to a success message,
 * and a false one is passed to LogoutUtils.sendErrMsg with the same handler. Callbacks run on
 * OkHttp worker threads, and the Handler carries results back to its own thread. getOrderDetail
 * and refreshOrderDetail store their handler in handlerOrder, which getOrderNote then reports to,
 * so one of them must run before a note is saved.
 */
package com.ixderio.haifu.haifu.application.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailServices {
    private TextView orderMsg;
    /**
     * Values of Message.what posted here: 100 and 101 for note results, 102 for refund failure,
     * and 104 for order detail failure.
     */
    private static final int GET_NOTE_SUCCESS = 100;
    private static final int GET_NOTE_FAIL = 101;
    private static final int GETFUND_FAIL = 102;
    private static final int GETFUND_SUCCESS = 103;
    private static final int ORDER_LIST_FAIL = 104;

    /**
     * Used by the note request, which takes no handler parameter. Each getOrderDetail or
     * refreshOrderDetail call overwrites it.
     */
    private Handler handlerOrder;
    private Context context;
    private Boolean status = false;

    public Boolean getStatus() {
        return status;
    }

    /**
     * Both timeouts are 5000 milliseconds, so a stalled request reaches onFailure after 5 seconds.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public OrderDetailServices(Context context) {
        this.context = context;
    }

    public OrderDetailServices(Context context, TextView orderMsg) {
        this.context = context;
        this.orderMsg = orderMsg;
    }

    /**
     * 订单详情
     */
    public void getOrderDetail(String url, String orderNumber, String token, final Handler handlerOrder) {
        RequestBody formBody = new FormBody.Builder()
                .add("orderNumber", orderNumber)
                .build();
        this.handlerOrder = handlerOrder;
        // OkHttp rejects a null header value, so token must be non-null before the request is
        // built.
        Request request = new Request.Builder().url(url).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and the five-second timeouts both report 104.
                handlerOrder.sendEmptyMessage(ORDER_LIST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // string() reads the whole body once. A body that is not JSON, or lacks a boolean
                // success field, lands in the JSONException branch and reports 104.
                String toJson = response.body().string();
                try {
                    JSONObject json = new JSONObject(toJson);
                    boolean b = json.getBoolean("success");
                    if (b) {
                        JSONObject responseOrder = json.getJSONObject("data");
                        Message msg = Message.obtain();
                        msg.obj = responseOrder;
                        // what 1 carries the data object in msg.obj.
                        msg.what = 1;
                        handlerOrder.sendMessage(msg);
                    } else {
                        LogoutUtils.sendErrMsg(json, handlerOrder);
                    }
                } catch (JSONException e) {
                    handlerOrder.sendEmptyMessage(ORDER_LIST_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新订单
     */
    public void refreshOrderDetail(String url, final String refreUrlOrderDetail, final String orderNumber, final String token, final Handler handlerOrder) {
        // Works in two steps: it posts orderNumber to url, and only on success fetches the detail
        // from refreUrlOrderDetail. That fetch then delivers 1 with the data, or 104, to the same
        // handler.
        RequestBody formBody = new FormBody.Builder()
                .add("orderNumber", orderNumber).
                        build();
        this.handlerOrder = handlerOrder;
        Request request = new Request.Builder().url(url).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String toJson = response.body().string();
                try {
                    JSONObject json = new JSONObject(toJson);
                    boolean b = json.getBoolean("success");
                    if (b) {
                        getOrderDetail(refreUrlOrderDetail, orderNumber, token, handlerOrder);
                    } else {
                        LogoutUtils.sendErrMsg(json, handlerOrder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports 0 on a network failure, 3 when the server answers success, and the error path
     * otherwise. This method does not touch handlerOrder.
     */
    public void getOrderIsExist(String url, String orderNumber, String token, final Handler handlerOrder) {
        RequestBody formBody = new FormBody.Builder()
                .add("orderNumber", orderNumber)
                .build();
        Request request = new Request.Builder().url(url).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerOrder.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String toJson = response.body().string();
                try {
                    JSONObject json = new JSONObject(toJson);
                    boolean b = json.getBoolean("success");
                    if (b) {
                        handlerOrder.sendEmptyMessage(3);
                    } else {
                        LogoutUtils.sendErrMsg(json, handlerOrder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted after every response, including one whose JSON could not be parsed, so 1
                // always follows 3 or the error message.
                handlerOrder.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 备注接口
     */
    public void getOrderNote(String url, long orderId, String note, String token) {
        // orderId goes out as a decimal string, so 42 becomes "42".
        RequestBody formBody = new FormBody.Builder()
                .add("orderId", "" + orderId)
                .add("note", note)
                .build();
        Request request = new Request.Builder().url(url).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = GET_NOTE_FAIL;
                // Reports through handlerOrder rather than a parameter, so the handler from the
                // last detail or refresh call receives it.
                handlerOrder.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String toJson = response.body().string();
                Message msg = Message.obtain();
                try {
                    JSONObject json = new JSONObject(toJson);
                    boolean b = json.getBoolean("success");
                    if (b) {
                        msg.what = GET_NOTE_SUCCESS;
                        // With what 100, the note text that was sent comes back in msg.obj.
                        msg.obj = note;
                        handlerOrder.sendMessage(msg);
                        System.out.println("编辑备注成功" + "true");
                    } else {
                        LogoutUtils.sendErrMsg(json, handlerOrder);
                    }
                } catch (JSONException e) {
                    msg.what = GET_NOTE_FAIL;
                    handlerOrder.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退款接口
     */
    public void getRefund(String url, long orderId, double refundFee, String password, String token, final Handler mainHandler) {
        // refundFee is written with Java's double-to-string conversion, so 12.5 becomes "12.5" and
        // 100 becomes "100.0".
        RequestBody formBody = new FormBody.Builder()
                .add("orderId", "" + orderId)
                .add("refundFee", "" + refundFee)
                .add("password", password)
                .build();
        Request request = new Request.Builder().url(url).addHeader("token", token).post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = GETFUND_FAIL;
                mainHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String toJson = response.body().string();
                Message msg = Message.obtain();
                try {
                    JSONObject json = new JSONObject(toJson);
                    boolean b = json.getBoolean("success");
                    if (b) {
                        // Success posts 3 on mainHandler. The Message obtained above is used only
                        // for the failure code 102.
                        mainHandler.sendEmptyMessage(3);
                        System.out.println("退款成功" + "true");
                    } else {
                        LogoutUtils.sendErrMsg(json, mainHandler);
                    }
                } catch (JSONException e) {
                    msg.what = GETFUND_FAIL;
                    mainHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }
}
