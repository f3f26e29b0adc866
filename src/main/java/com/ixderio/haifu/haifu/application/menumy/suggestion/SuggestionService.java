/*
 * Sends one feedback entry as a form POST with the stored login token in a header, and reports the
 * outcome to the given Handler as a message code. The request runs asynchronously on OkHttp's own
 * threads, so results reach the caller only through handler messages, never through a return
 * value.
 */
package com.ixderio.haifu.haifu.application.menumy.suggestion;

import android.content.Context;
import android.os.Handler;

import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionService {
    /**
     * Must equal the codes SuggestionActivity's handler switches on.
     */
    private static final int COMMIT_SUCCESS=100;
    private static final int COMMIT_FAIL=102;
    private Context context;
    /**
     * The timeouts are set in milliseconds, so each one is 5 seconds.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    private RequestBody formBody;
    private Handler handler;
    private String content;
    private String title;


    /**
     * title holds the contact text the activity passes in, and it is sent under the form field
     * title.
     */
    public SuggestionService(Context context, String content, String title, Handler handler) {
        this.context=context;
        this.content=content;
        this.title=title;
        this.handler=handler;
    }

    public void commitSuggestion(){
        // With no stored token an empty one is sent, which the server refuses as a lapsed login.
        String commitSuggestionUrl= InternetUtils.getBaseUrl()+ "/advice/app/customer-advice";
        String token= MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token","");
        formBody=new FormBody.Builder()
                .add("content",content)
                .add("title",title)
                .build();
        Request request=new Request.Builder()
                .url(commitSuggestionUrl)
                .addHeader("token",token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, including the five-second connect or read timeouts, maps
                // to COMMIT_FAIL.
                handler.sendEmptyMessage(COMMIT_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole before parsing; a reply that is not JSON, or has no
                // boolean success field, lands in the catch and sends no message, so the screen
                // shows nothing.
                String toJson= response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(toJson);
                    if(jsonObject.getBoolean("success")){
                        handler.sendEmptyMessage(COMMIT_SUCCESS);
                    }else{
                        // A false success goes to LogoutUtils.sendErrMsg together with the whole
                        // parsed object and the caller's handler.
                        LogoutUtils.sendErrMsg(jsonObject,handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
