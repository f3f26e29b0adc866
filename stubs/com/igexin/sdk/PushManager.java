// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves.
// It makes and keeps a client id, hands it to the app's GetuiReceiver as the SDK does (action
// 10002), and keeps the push on/off state in its own preferences "push_standin" (key "on").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "push_standin";
    private static final String RECEIVER = "com.ixderio.haifu.haifu.base.component.getui.GetuiReceiver";
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Creates the client id on first use (kept across starts) and reports it to the receiver. */
    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).putBoolean("on", true).commit();
        }
        Intent intent = new Intent().setClassName(context, RECEIVER);
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        context.sendBroadcast(intent);
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).commit();
    }

    /** Receipt of a delivered message; there is no push server, so it is always accepted. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}
