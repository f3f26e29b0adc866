/*
 * Helpers for ending a session and for routing server errors to a Handler. logout shows a centred
 * toast when there is no network and otherwise hands off to LogoutService. logoutClearContent
 * wipes the "common" and "myinfo" preference files, opens LoginActivity and finishes the current
 * screen. The two sendErrMsg methods read err_code and err_msg from a JSON reply and signal the
 * Handler with message codes.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.base.service.LogoutService;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutUtils {
    public static void logout(Context context, Handler handler) {
        if (!InternetUtils.isNetworkConnected(context)) {
            Toast tt = Toast.makeText(context,
                    "网络未连接", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
        } else {

            LogoutService logoutService = new LogoutService(context, handler);
            logoutService.logout();

        }
    }

    public static void logoutClearContent(Context context) {
        // The context must be an Activity; any other Context throws ClassCastException here,
        // before anything is cleared.
        Activity activity = (Activity) context;

        CommonUtils.getInstance(context).getEditor().clear().commit();
        MyInfoUtils.getInstance(context).getEditor().clear().commit();

        context.startActivity(new Intent(context, LoginActivity.class));
        ConstraintUtils.showMessage(activity,"请重新登录", Gravity.CENTER);
        activity.finish();
    }

    public static void sendErrMsg(JSONObject jsonObject, Handler handler) {
        String err_code = "";
        String err_msg = "";
        // A missing key or a JSON null leaves the value as an empty string.
        if (!jsonObject.isNull("err_code")) {
            try {
                err_code = jsonObject.getString("err_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!jsonObject.isNull("err_msg")) {
            try {
                err_msg = jsonObject.getString("err_msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When err_code is "000006" the handler gets empty message 1111 and err_msg is dropped.
        // Any other code, including a missing one, sends message 1003 with err_msg, possibly
        // empty, as obj.
        if ("000006".equals(err_code)) {
            handler.sendEmptyMessage(1111);
            return;
        } else {
            Message msg = Message.obtain();
            msg.what = 1003;
            msg.obj = err_msg;
            handler.sendMessage(msg);
        }
    }

    /**
     * Unlike sendErrMsg, this sends nothing for other codes and leaves them to the caller. It
     * returns true only after sending 1111 for "000006".
     */
    public static boolean sendErrMsgYourself(JSONObject jsonObject, Handler handler) {
        String err_code = "";
        String err_msg = "";
        if (!jsonObject.isNull("err_code")) {
            try {
                err_code = jsonObject.getString("err_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!jsonObject.isNull("err_msg")) {
            try {
                err_msg = jsonObject.getString("err_msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean isTokenOutOfDate = false;

        if ("000006".equals(err_code)) {
            handler.sendEmptyMessage(1111);
            isTokenOutOfDate = true;
        }
        return isTokenOutOfDate;
    }
}
