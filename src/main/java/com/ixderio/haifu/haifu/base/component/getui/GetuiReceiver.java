/*
 * Handles broadcasts from the Getui push SDK, choosing its work by the integer "action" extra. For
 * a payload message it reports receipt back to the SDK, parses an order number from the payload,
 * opens OrderDetailActivity with it, and appends the payload text to a shared static buffer. For a
 * client-ID message it saves the ID in preferences from MyInfoUtils. The online-state and
 * set-tag-result messages are only logged.
 */
package com.ixderio.haifu.haifu.base.component.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

public class GetuiReceiver extends BroadcastReceiver {

    /**
     * Static, so it outlives any single receiver instance and collects every payload received
     * during the process's life, one per line.
     */
    public static StringBuilder payloadData = new StringBuilder();


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // getInt returns 0 when "action" is absent, which falls through to the default branch and
        // does nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据

                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                // Receipt is reported to the SDK even when there is no payload, but only a payload
                // leads to navigation.
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    // Takes the text between the first and second colon of the first
                    // comma-separated piece: "orderNumber:A12:x,amount:5" gives "A12". If that
                    // first piece has no colon, the index [1] throws
                    // ArrayIndexOutOfBoundsException.
                    String orderNumber = data.split(",")[0].split(":")[1];
                    Intent in = new Intent(context, OrderDetailActivity.class);
                    // Needed because the activity is started from a receiver's Context, not from
                    // an Activity.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtra("orderNumber", orderNumber);
                    context.startActivity(in);
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);

                    payloadData.append(data);
                    payloadData.append("\n");
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                // 第三方应该保存该ClientID，当有消息推送时，凭借该ClientID进行消息推送
                String cid = bundle.getString("clientid");
                SharedPreferences.Editor editor = MyInfoUtils.getInstance(context).getEditor();
                editor.putString("clientId", cid);
                // commit writes synchronously, so the ID is stored under "clientId" before
                // onReceive returns.
                editor.commit();
                System.out.print(cid + ":" + "--------cid");

                break;

            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);

                break;

            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");//返回状态信息，“0”：成功

                // Starts as the generic failure message, so any code not listed below keeps this
                // text.
                String text = "设置标签失败, 未知异常";
                // The code arrives as a String; a null or non-numeric value makes Integer.valueOf
                // throw NumberFormatException before any case is chosen.
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;
                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;
                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;
                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;
                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;
                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;
                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;
                    case 20008:
                        text = "还未登陆成功";
                        break;
                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;
                    case 20010:
                        text = "已存 tag 超过限制";
                        break;
                    default:
                        break;
                }

                Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "settag result sn = " + text);
                break;

            default:
                break;
        }
    }
}
