/*
 * Sends the password change for the third step: username, both password entries, the verification
 * code and the phone go as form fields to the alter endpoint under the base URL. All values come
 * in through the constructor, so one instance serves one submission. The call is enqueued on
 * OkHttp's dispatcher. A reply whose "success" is true opens LoginActivity, a false one or a
 * network failure shows the caller's toast, and a reply that is not valid JSON only prints a stack
 * trace.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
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
 * 找回密码第三步的服务类
 */
public class ForgotPasswordStepThreeService {

    private Integer num = 60;
    /**
     * One client per service instance, with 5000-millisecond connect and read timeouts.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * The endpoint URL is resolved once per instance from InternetUtils.getBaseUrl().
     */
    private String url = InternetUtils.getBaseUrl()+"/main/forget-pwd/alter-paw";
    private Toast toast;
    private String code;
    private String phone;
    private String newPassword;
    private String newPasswordTow;
    private Context context;
    private String username;

    public ForgotPasswordStepThreeService(Context context, Toast toast, String code, String phone, String newPassword, String newPasswordTow, String username) {
        this.toast = toast;
        this.newPassword = newPassword;
        this.newPasswordTow = newPasswordTow;
        this.phone = phone;
        this.code = code;
        this.toast = toast;
        this.context = context;
        this.username = username;
    }

    /**
     * Returns as soon as the request is enqueued; the outcome is handled later in the callback on
     * OkHttp's thread.
     */
    public void testPassword() {

        // Both password entries are sent, although the action has already checked that they are
        // equal.
        RequestBody formBody = new FormBody.Builder()
                .add("username", username)
                .add("newPassword", newPassword)
                .add("verifyPassword", newPasswordTow)
                .add("code", code)
                .add("phone", phone)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The "change failed, retry" toast, as for a refused change.
                toast.show();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The body is read in full as a string; missing or non-boolean "success" makes
                // getBoolean throw JSONException, which is only printed.
                String toJson = response.body().string();
                JSONObject jsonObject1;
                try {
                    jsonObject1 = new JSONObject(toJson);

                    if (jsonObject1.getBoolean("success")) {
                        Intent in = new Intent(context,
                                LoginActivity.class);
                        // Only the login screen is started; this service does not finish the
                        // step-three activity.
                        context.startActivity(in);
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
