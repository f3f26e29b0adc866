/*
 * Sends one password-change request to the server and reports the outcome to a handler.
 * editPassword posts the old, new and confirmation passwords as a form, with the stored token as a
 * header, asynchronously on OkHttp's dispatcher. On a JSON reply whose success flag is true it
 * sends the success code with the new password. Otherwise it passes the reply and the same handler
 * to LogoutUtils.sendErrMsg.
 */
package com.ixderio.haifu.haifu.application.menumy.changepwd;

import android.content.Context;
import android.os.Handler;

import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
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

public class ChangePwdService {
    private Context context;
    private String oldPwtText;
    private String newPwtText;
    private String newPwtAgainText;
    private Handler handler;
    /**
     * Connect and read timeouts are 5 seconds each; a timeout reaches onFailure as an IOException.
     */
    private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000, TimeUnit.MILLISECONDS).build();
    private RequestBody formBody;
    /**
     * Must match the success code that the receiving handler switches on.
     */
    private static final int EDIT_PWD_SUCCESS = 101;

    public ChangePwdService(Context context, String oldPwtText, String newPwtText, String newPwtAgainText, Handler handler) {
        this.context = context;
        this.oldPwtText = oldPwtText;
        this.newPwtText = newPwtText;
        this.newPwtAgainText = newPwtAgainText;
        this.handler = handler;
    }

    public void editPassword() {
        String editPasswordUrl = InternetUtils.getBaseUrl() + "/main/app/edit-password";
        // The token is read from the profile preferences when the request is built, not when the
        // service is constructed.
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
        formBody = new FormBody.Builder().add("wornPassword", oldPwtText).add("newPassword", newPwtText).add("verifyPassword", newPwtAgainText).build();
        Request request = new Request.Builder().url(editPasswordUrl).addHeader("token", token).post(formBody).build();
        // enqueue returns at once; both callbacks run on an OkHttp background thread, which is why
        // results go through the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConstraintUtils.showMessageCenter(context, "请检查网络是否连接");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // getBoolean throws JSONException when the key is absent or not a boolean;
                    // that case, like a non-JSON body, ends in the catch below with no message
                    // sent.
                    if (jsonObject.getBoolean("success")) {
                        // the receiver stores msg.obj as the new password
                        handler.obtainMessage(EDIT_PWD_SUCCESS, newPwtText).sendToTarget();
                    } else {
                        LogoutUtils.sendErrMsg(jsonObject, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
