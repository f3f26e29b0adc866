/*
 * Builds and sends the detail, create and edit requests for one user role, each as a form POST
 * that carries the login token in a token header. The role given to the constructor fixes all
 * three endpoints, so a new instance is needed when the role changes. Calls are enqueued on the
 * OkHttpClient and answered on its background threads. Results reach the caller only as Messages
 * to the main-thread Handler, never as return values, so callers react to them in handleMessage.
 */
package com.ixderio.haifu.haifu.application.qrcode.detailqrcode;

import android.content.Context;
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

/**
 * Sends QR-code requests for the detail screen and reports results to the given Handler. Message
 * codes: 2 for success, 3 for an error text, 1002 for a save reply that cannot be read, and
 * LogoutUtils' codes for an expired token.
 */
public class QRCodeDetailService {
	private String baseUrl = InternetUtils.getBaseUrl();
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    FormBody.Builder builder = new FormBody.Builder();
	/**
	 * The timeouts are given in milliseconds, so 5000 means 5 seconds.
	 */
	OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000,
			TimeUnit.MILLISECONDS).build();
	private Handler handler;
    private RequestBody formBody;
    private String token;
    private Integer role;
    private Context context;
    private String qrcodeDetailUrl;
    private String qrcodeSaveUrl;
    private String qrcodeUpdateUrl;

    public QRCodeDetailService(Handler handlerQRCode, String token, int role, Context context){
        this.handler = handlerQRCode;
        this.token = token;
        this.role = role;
        this.context = context;
        // Role 0 uses the info, create and edit paths, and role 1 uses their store- prefixed
        // versions; any other role, such as the -1 default the activity reads, leaves all three
        // URLs null.
        switch (role){
            case 0:
                qrcodeDetailUrl = baseUrl + "/qrcode/app/info";
                //保存二维码
                qrcodeSaveUrl = baseUrl + "/qrcode/app/create";
                //更新二维码
                qrcodeUpdateUrl = baseUrl + "/qrcode/app/edit";
                break;
            case 1:
                qrcodeDetailUrl = baseUrl + "/qrcode/app/store-info";
                //保存二维码
                qrcodeSaveUrl = baseUrl + "/qrcode/app/store-create";
                //更新二维码
                qrcodeUpdateUrl = baseUrl + "/qrcode/app/store-edit";
                break;
        }
    }

    /**
     * Posts the id as a form field; the reply's data object reaches the Handler as what 2, and
     * failures arrive as what 3 with a text for the failure panel unless LogoutUtils handles them.
     */
    public void getQRCodeDetail(String qrcodeId){
        formBody = new FormBody.Builder()
                .add("id", qrcodeId)
                .build();

        Request request = new Request.Builder()
                .url(qrcodeDetailUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();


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
                // OkHttp calls onResponse for any HTTP status, so a server error page also lands
                // here; if its body is not JSON, the outer catch reports "获取数据出错".
                String toJson = response.body().string();

                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);

                    try {
                        // A reply without a boolean success key throws here, and the inner catch
                        // reports it with the same text.
                        if (jsonObject.getBoolean("success")) {
                            if (!jsonObject.isNull("data")){
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                msg.obj = jsonData;
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }else{
                                // No detail: the screen shows this text in its failure panel.
                                msg.obj = "获取数据出错";
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }

                        } else {
                            // When this returns true, LogoutUtils has already messaged the
                            // Handler, so nothing more is sent; otherwise the server's err_msg is
                            // shown, and a missing err_msg falls to the inner catch.
                            boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                            if (!isTokenOutOfDate) {
                                msg.obj = jsonObject.getString("err_msg");
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }

                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(3, "获取数据出错").sendToTarget();
                    }
                } catch (JSONException e) {
                    handler.obtainMessage(3, "获取数据出错").sendToTarget();
                }
            }

        });
    }

    /**
     * Uses the edit URL when update is true and the create URL otherwise, and sends the map's
     * entries as form fields built by ConstraintUtils.formateRequest from the builder field.
     */
    public void addQRCode(HashMap qrCode, boolean update){
        formBody = ConstraintUtils.formateRequest(builder, qrCode);
        String commonUrl = update ? qrcodeUpdateUrl : qrcodeSaveUrl;
        Request request = new Request.Builder()
                .url(commonUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();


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
                        if (jsonObject.getBoolean("success")) {
                            // Success carries no object here, unlike the detail call, so what 2
                            // arrives with a null obj.
                            handler.sendEmptyMessage(2);
                        } else {
                            boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                            if (!isTokenOutOfDate) {
                                msg.obj = jsonObject.getString("err_msg");
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }

                        }
                    } catch (JSONException e) {
                        // Unreadable save replies use 1002 instead of 3, which the detail screen's
                        // handler shows as "操作失败".
                        handler.sendEmptyMessage(1002);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1002);
                }
            }

        });
    }

}
