/*
 * Sends amount requests with OkHttp for two collection modes. scanCode posts a scanned payer code
 * and opens ReceiveSuccess on success; getQRCode fetches a pay link, draws it as a QR bitmap and
 * asks again every five minutes. Both requests carry totalFee and the token header from the
 * constructor, plus channel "2". Network callbacks run on OkHttp threads, so UI changes are sent
 * to the handler as message codes; scanCode stores the scanner view in pQRCodeView before sending
 * codes 0 or 1, so the handler can reach it. stopQRCodeRefresh removes all pending handler work,
 * which ends the refresh chain.
 */
package com.ixderio.haifu.haifu.application.main.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.ixderio.haifu.haifu.application.order.ReceiveSuccess;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMoneyService {
    //okhttpClient
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS)//设置超时时间
            .readTimeout(5000, TimeUnit.MILLISECONDS)//设置读取超时时间
            .build();
    //token
    private String token;
    //总费用
    private String totalFee;
    /**
     * Set inside the callbacks just before a failure message, so case 0 can restart this view's
     * camera and scanning.
     */
    private QRCodeView pQRCodeView;
    private Context context;
    private LinearLayout loadingPay;
    private ImageView loadingImageView;
    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * Kept so that each timed refresh repeats the request with the same id.
     */
    private String webScoketId;
    //handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgStr;
            String errMsgLogout;
            // Codes 0, 1 and 2 are sent from this class: 0 for a network or parse failure, 1 for a
            // refusal by the server, and 2 after success.
            switch (msg.what) {
                case 1000: //返回登录超时
                    errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(context, errMsgLogout);
                    break;
                case 0:
                    loadingHide();
                    // Camera and scanning restart after a failure, so another code can be scanned.
                    pQRCodeView.startSpot();
                    pQRCodeView.startCamera();
                    pQRCodeView.startSpot();
                    pQRCodeView.showScanRect();
                    // The application context is used for this message, while the other cases use
                    // the stored context.
                    ConstraintUtils.showMessageCenter(context.getApplicationContext(), "请求失败，请检查网络环境");
                    break;
                case 1111: //返回页面登录
                    LogoutUtils.logout(context, handler);
                    break;
                case 1003: //发送alert信息
                    msgStr = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(context, msgStr);
                    pQRCodeView.startCamera();
                    pQRCodeView.startSpot();
                    pQRCodeView.showScanRect();
                    break;
                case 1: //支付失败
                case 2:
                    loadingHide();
                    break;
                case 1001: //清空登录信息
                    LogoutUtils.logoutClearContent(context);
                    break;
                case 1002: //操作失败
                    ConstraintUtils.showMessageCenter(context, "操作失败");
                    break;
            }
        }
    };
    /**
     * 扫码获取支付数据url
     */
    String urlScanCode = InternetUtils.getBaseUrl() + "/pay/wx-pay";
    /**
     * 扫码出码url
     */
    String urlCreateCode = InternetUtils.getBaseUrl() + "/pay/create-pay-qrcode";

    /**
     * 构造函数--通过传递的参数赋值构造
     */
    public ReceiveMoneyService(Context context, String totalFee, String token) {
        // This constructor leaves loadingPay null, so scanCode, loadingShow and loadingHide need
        // an object built with the five-argument constructor.
        this.totalFee = totalFee;
        this.token = token;
        this.context = context;
    }

    /**
     * 构造函数--通过传递的参数赋值构造
     */
    public ReceiveMoneyService(Context context, String totalFee, String token, LinearLayout loadingPay, ImageView imageView) {
        // The ImageView passed here is the loading animation; the QR image comes later, in
        // getQRCode.
        this.totalFee = totalFee;
        this.token = token;
        this.context = context;
        this.loadingPay = loadingPay;
        this.loadingImageView = imageView;
    }

    /**
     * 扫码收款
     */
    public void scanCode(String authCode, Integer payType, final QRCodeView mQRCodeView) {
        //输入参数配置
        RequestBody formBody = new FormBody.Builder()
                .add("totalFee", totalFee)
                .add("authCode", authCode)
                .add("payType", payType.toString())
                .add("channel", "2")
                .build();
        // The token goes in a header, not in the form body.
        Request request = new Request.Builder()
                .url(urlScanCode)
                .addHeader("token", token)
                .post(formBody)
                .build();

        //隐藏进度条
        loadingHide();
        // enqueue returns at once, and the result arrives on an OkHttp worker thread.
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Stored before sending 0, so the handler restarts this scanner.
                pQRCodeView = mQRCodeView;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; that single string is both parsed and passed
                // whole to ReceiveSuccess.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // A missing or non-boolean "success" field throws JSONException, and the catch
                    // below treats that like a network failure.
                    if (jsonObject.getBoolean("success")) {
                        Intent intent = new Intent(context, ReceiveSuccess.class);
                        intent.putExtra("response",toJson);
                        context.startActivity(intent);
                        // The context must be an Activity here, because the scanning screen is
                        // closed after ReceiveSuccess starts.
                        Activity activity = (Activity) context;
                        activity.finish();
                        handler.sendEmptyMessage(2);
                    } else {
                        // When the helper reports an expired token, no failure message is sent
                        // from here.
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                        if (!isTokenOutOfDate) {
                            pQRCodeView = mQRCodeView;
                            // Message 1 hides the loading view, and sendErrMsg then passes the
                            // server's error on.
                            handler.sendEmptyMessage(1);
                            //发送错误提示信息
                            LogoutUtils.sendErrMsg(jsonObject, handler);
                        }
                    }
                } catch (JSONException e) {
                    pQRCodeView = mQRCodeView;
                    handler.sendEmptyMessage(0);
                }

            }
        });
    }

    /**
     * 获取二维码
     */
    public void getQRCode(final ImageView qrCode, final String webScoketId) {
        // Both values are saved so that the delayed Runnable can repeat this same request.
        this.webScoketId = webScoketId;
        imageView = qrCode;
        //输入参数配置
        RequestBody formBody = new FormBody.Builder()
                .add("totalFee", totalFee)
                .add("channel", "2")
                .add("id", webScoketId)
                .build();
        Request request = new Request.Builder()
                .url(urlCreateCode)
                .addHeader("token", token)
                .post(formBody)
                .build();
        Call call = client.newCall(request);

        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // If the reply is refused, the old image stays and no refresh is scheduled.
                    if (jsonObject.getBoolean("success")) {
                        //根据返回的url设置二维码
                        String url = jsonObject.getJSONObject("data").getString("payQrcodeUrl");
                        //根据url直接生成二维码
                        try {
                            // An encoding error is caught here, so a bad link leaves the current
                            // image in place.
                            createEnglishQRCode(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 根据url生成二维码，5分钟后重新获取
     */
    private void createEnglishQRCode(final String url) {
        // Encoding runs on a background thread, and onPostExecute runs on the main thread, where
        // the ImageView is updated.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // The size of 150 dp is converted to pixels for the screen density, and the
                // modules are drawn in black.
                return QRCodeEncoder.syncEncodeQRCode(url, BGAQRCodeUtil.dp2px(context, 150), Color.parseColor("#000000"));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // Each successful draw schedules the next request five minutes later, 5 * 60 *
                    // 1000 = 300000 ms. The chain stops when a request or an encode fails, or at
                    // stopQRCodeRefresh.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each refresh repeats the whole request, so the server issues a new
                            // link every five minutes.
                            getQRCode(imageView, webScoketId);
                        }
                    }, 5 * 60 * 1000);
                    imageView.setImageBitmap(bitmap);
                }

            }
        }.execute();
    }

    /**
     * 停止二维码的定时刷新（页面销毁时）
     */
    public void stopQRCodeRefresh() {
        // A null token removes every pending Runnable and message on this handler, including
        // queued error messages, not just the refresh.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 启动进度条
     */
    public void loadingShow() {
        // Starts the loading animation and then shows its layout; loadingHide only hides the
        // layout.
        LoadingUtil.loadingShow(context, loadingImageView);
        loadingPay.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条
     */
    public void loadingHide() {
        // Called at the start of scanCode and from handler cases 0, 1 and 2.
        loadingPay.setVisibility(View.GONE);
    }
}
