/*
 * Drives the second forgot-password step over HTTP: one instance posts the username and phone to
 * the phone-check endpoint to request a verification code, and another posts the code and phone to
 * the code-check endpoint. The constructor used decides which call the instance is fit for. With
 * the Button constructor, a successful getCode starts a thread that fires message 8 once a second,
 * and the handler at the bottom turns each message into the next countdown value on the button
 * through the shared num field. A successful sendCode opens ForgotPasswordStepThreeActivity with
 * phone, code and username and finishes the calling activity.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;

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

public class ForgotPasswordStepTowService {
    private OkHttpClient client;
    /**
     * Both URLs are built from InternetUtils.getBaseUrl() in each constructor, so they follow the
     * base the app reports when the instance is created.
     */
    String phoneCheckUrl,codeCheckUrl;
    private String username,phone,code;
    private Context context;
    private Toast toast,tooOftenToast;
    private Button getBtn;
    /**
     * Seconds left on the countdown, shared by two threads: the phone-check callback sets it to
     * 60, and the handler shows and lowers it on each message 8.
     */
    private Integer num=0;
    /**
     * This constructor is for sendCode. getBtn and tooOftenToast stay null, so getCode must not be
     * called on an instance built this way.
     */
    public ForgotPasswordStepTowService(Context context,Toast toast,String code,String phone,String username){
        phoneCheckUrl = InternetUtils.getBaseUrl()+"/main/forget-pwd/phone-check";
        codeCheckUrl = InternetUtils.getBaseUrl()+"/main/forget-pwd/code-check";
        // Connect and read each time out after 5000 ms, and a timeout lands in onFailure, which
        // shows the generic failure message.
        client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        this.code=code;
        this.phone=phone;
        this.code=code;
        this.toast=toast;
        this.context=context;
        this.username=username;
    }
    /**
     * Builds the instance for getCode: the Button shows the countdown and the toast is shown when
     * the server answers with success false, while code and the plain toast stay unset.
     */
    public ForgotPasswordStepTowService(Context context,String phone,String username,Toast toast,Button btn){
        phoneCheckUrl = InternetUtils.getBaseUrl()+"/main/forget-pwd/phone-check";
        codeCheckUrl = InternetUtils.getBaseUrl()+"/main/forget-pwd/code-check";
        client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        this.getBtn=btn;
        this.tooOftenToast=toast;
        this.phone=phone;
        this.context=context;
        this.username=username;
    }
    public void getCode(){
        RequestBody body = new FormBody.Builder()
                .add("username",username)
                .add("phone",phone)
                .build();
        final Request request = new Request.Builder()
                .url(phoneCheckUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConstraintUtils.showMessageCenter(context, "操作失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String s = response.body().string();
                // num is reset to 60 as soon as any reply body is read, but the countdown only
                // runs when success is true.
                num=60;
                try {
                    // The reply must be JSON with a boolean success field; a missing field or a
                    // non-JSON body throws JSONException, which is only printed, so nothing more
                    // is shown to the user.
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if(success){
                        // 每秒发一次消息，刷新按钮上的倒计时
                        Thread thread=new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                int i=60;
                                // i runs from 60 down to 0, so 61 messages are sent: with num at
                                // 60, the first 60 show 60, 59 … 1 and leave num at 0, and the
                                // 61st puts the button label back.
                                while (i>=0){
                                    handle.sendEmptyMessage(8);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    i--;
                                }
                            }
                        };
                        thread.start();
                    }else{
                        // The server said no, so the toast given to the constructor is shown and
                        // no countdown starts.
                        tooOftenToast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendCode(){
        RequestBody body = new FormBody.Builder()
                .add("code",code)
                .add("phone",phone)
                .build();
        final Request request = new Request.Builder()
                .url(codeCheckUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConstraintUtils.showMessageCenter(context, "操作失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String s = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if(success){
                        Intent in=new Intent(context,ForgotPasswordStepThreeActivity.class);
                        in.putExtra("phone",phone);
                        in.putExtra("code",code);
                        in.putExtra("username",username);
                        in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(in);
                        // context must be an Activity here, since it is cast and finished so that
                        // this step leaves the back stack once the next one opens.
                        Activity activity=(Activity)context;
                        activity.finish();
                    }else{
                        toast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * new Handler() binds to the looper of the thread that creates this object, so the instance
     * must be built on the main thread for the setText calls on the button to run there.
     */
    Handler handle=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 8 is the countdown tick sent by the thread in getCode; any other code is
                // ignored.
                case 8:
                    if(num>0){
                        getBtn.setText(num.toString());
                        num--;
                    }else{
                        getBtn.setText("获取验证码");
                    }break;
            }
        }
    };
}
