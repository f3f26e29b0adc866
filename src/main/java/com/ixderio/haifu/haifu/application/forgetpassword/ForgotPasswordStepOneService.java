/*
 * Posts the entered account name, as form field "username", to the name-check endpoint under the
 * base URL and acts on the JSON reply. OkHttp's enqueue runs the call asynchronously and calls
 * back on its own thread. When "success" is true, the reply's "data" string is passed on as
 * "phoneNumber", together with the username, to ForgotPasswordStepTowActivity, and the current
 * activity is finished. Otherwise the toast from the caller is shown, and a network failure shows
 * a centered failure message through ConstraintUtils.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;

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

/**
 * 找回密码第一步的服务类
 */
public class ForgotPasswordStepOneService {

    private Context context = null;
    private Toast toast = null;
    /**
     * The URL is fixed when the service is constructed, from whatever InternetUtils.getBaseUrl()
     * returns at that moment.
     */
    private String url = InternetUtils.getBaseUrl()+"/main/forget-pwd/name-check";

    public ForgotPasswordStepOneService(Context context, Toast toast) {
        this.context = context;
        this.toast = toast;
    }

    /**
     * Builds a new client for each call and returns at once, because the request is only enqueued.
     */
    public void testAaccount(final String accountStr) {
        // Both timeouts are 5000 milliseconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
        RequestBody formBody = new FormBody.Builder()
                .add("username", accountStr)
                .build();
        //发送请求校验账号
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConstraintUtils.showMessageCenter(context, "操作失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // string() reads the whole body in one go; a reply that is not JSON, or lacks
                // "success", ends in the JSONException branch and nothing is shown to the user.
                String toJson = response.body().string();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(toJson);

                    if (jsonObject.getBoolean("success")) {
                        Intent in = new Intent(context,
                                ForgotPasswordStepTowActivity.class);
                        // The "data" value becomes the phone number that step two compares against
                        // what the user types.
                        in.putExtra("phoneNumber", jsonObject.getString("data"));
                        in.putExtra("username", accountStr);
                        // FLAG_ACTIVITY_NO_HISTORY keeps step two out of the back stack once the
                        // user leaves it.
                        in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        context.startActivity(in);

                        // The cast requires an Activity context, which the step-one screen
                        // supplies. Finishing it means Back from step two does not return to step
                        // one.
                        Activity activity = (Activity) context;
                        activity.finish();

                    } else {
                        toast.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
