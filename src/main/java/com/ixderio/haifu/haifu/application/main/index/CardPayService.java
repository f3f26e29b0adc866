/*
 * Sends card-payment order requests to the server and reports each outcome to a Handler the caller
 * supplies. Each method posts a form with the login token in a "token" header and enqueues it on
 * an OkHttp client with 5 s connect and read limits, so the method returns at once and its
 * callback runs on a background thread. Replies go back as Message objects: what 14 on success,
 * and what 13 on a network failure or on a server error, where err_msg is the obj. When
 * LogoutUtils.sendErrMsgYourself reports a stale token, or the body is not valid JSON, no message
 * is sent.
 */
package com.ixderio.haifu.haifu.application.main.index;

import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayService {

    private RequestBody formBody;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both timeouts are given in milliseconds, so each limit is 5 s.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Receives every reply; sendMessage hands each one to the thread of this handler's Looper, so
     * the caller's code runs there and not on the network thread.
     */
    private Handler handler;
    private String token;

    public CardPayService(Handler handler, String token){
        this.handler=handler;
        this.token=token;
    }

    /**
     * Asks the server to create an order for totalFee, which is sent in the form unchanged; on
     * success the reply's "data" string becomes msg.obj.
     */
    public void creatOrderNumber(String totalFee){
        String creatUrl= InternetUtils.getBaseUrl()+"/pay/lacara/create";
        formBody = new FormBody.Builder()
                    .add("totalFee",totalFee)
                    .build();
        handler.toString();
        Request request=new Request.Builder().url(creatUrl).addHeader("token",token)
                    .post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure or timeout sends an empty message 13, so obj is null here,
                // unlike in the server-error case below.
                handler.sendEmptyMessage(13);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body, and a reply with a non-2xx status is still parsed
                // as JSON.
                String toJson = response.body().string();
                Message msg;
                try {
                    msg=Message.obtain();
                    final JSONObject jsonObject=new JSONObject(toJson);
                    boolean success=jsonObject.getBoolean("success");
                    if (success) {

                        msg.obj=jsonObject.getString("data");
                        msg.what=14;

                        handler.sendMessage(msg);
                    }else{
                        // When this returns true the stale token counts as handled there, and no
                        // message 13 follows.
                        boolean isTokenOutOfDate=LogoutUtils.sendErrMsgYourself(jsonObject,handler);
                        if (!isTokenOutOfDate ) {
                            msg.obj=jsonObject.getString("err_msg");
                            msg.what=13;
                            handler.sendMessage(msg);
                        }
                    }
                }catch(JSONException e){
                    // A body that is not JSON, or one that lacks "success" or "data", ends without
                    // any message to the handler.
                    return;
                }
            }
        });
    }

    /**
     * Follows the same flow as creatOrderNumber but posts to the update path, with a form that
     * ConstraintUtils.formateRequest builds from the map; success sends what 14 with no obj.
     */
    public void updateOrderNumber(HashMap hashMap){
        String creatUrl= InternetUtils.getBaseUrl()+"/pay/lacara/update";
        RequestBody requestBody = ConstraintUtils.formateRequest(new FormBody.Builder(), hashMap);
        handler.toString();
        Request request=new Request.Builder().url(creatUrl).addHeader("token",token)
                .post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(13);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                Message msg;
                try {
                    msg=Message.obtain();
                    final JSONObject jsonObject=new JSONObject(toJson);
                    boolean success=jsonObject.getBoolean("success");
                    if (success) {

                        msg.what=14;

                        handler.sendMessage(msg);
                    }else{
                        boolean isTokenOutOfDate=LogoutUtils.sendErrMsgYourself(jsonObject,handler);
                        if (!isTokenOutOfDate ) {
                            msg.obj=jsonObject.getString("err_msg");
                            msg.what=13;
                            handler.sendMessage(msg);
                        }
                    }
                }catch(JSONException e){
                    return;
                }
            }
        });
    }



}
