/*
 * Splash screen that decides, after a one-second delay, whether the user goes to login or into the
 * main screen. onCreate initialises the push SDK, starts DownloadService and reads the saved
 * token; a missing token or no network queues START_ACTIVITY, otherwise MAIN_ACTIVITY.
 * MAIN_ACTIVITY hands this activity's handler to LoginService.getRoleFunction, and the reply comes
 * back through the same handler as a message code. GET_DATA_SUCCESS stores the role list and opens
 * MainActivity, GET_DATA_FAIL falls back to login, and other codes call logout helpers or show
 * messages. startLoginActivity also caches the push client id in shared preferences before
 * finishing.
 */
package com.ixderio.haifu.haifu.application.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.igexin.sdk.PushManager;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.login.LoginService;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.RoleFunctionBean;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.service.DownloadService;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class LaunchActivity extends AppCompatActivity {

    private static final int START_ACTIVITY = 1;
    private static final int MAIN_ACTIVITY = 2;
    /**
     * Delay in milliseconds before the first routing message is handled, which keeps the launch
     * layout on screen for one second.
     */
    private static final int UI_ANIMATION_DELAY = 1000;
    private Context context;
    private MyInfoUtils myInfoUtils;
    private SharedPreferences sharedPreferences;
    private String clientId;
    private PushManager pushManager;



    /**
     * All routing goes through this handler: it receives the delayed messages from onCreate and is
     * also passed to LoginService and LogoutUtils.logout, whose results arrive as the codes below,
     * so those senders must use the same numbers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                //登录界面
                case START_ACTIVITY:
                    startLoginActivity();
                    break;
                //主界面
                case MAIN_ACTIVITY:
                    // Without a network only a message is shown and nothing is queued, so the
                    // launch screen stays open.
                    if (!InternetUtils.isNetworkConnected(LaunchActivity.this)) {
                        ConstraintUtils.showMessageCenter(LaunchActivity.this, "网络未连接");
                    } else {
                        LoginService loginService = new LoginService(LaunchActivity.this, handler);
                        loginService.getRoleFunction();
                    }
                    break;
                // 1001 calls LogoutUtils.logoutClearContent with this activity.
                case 1001:
                    LogoutUtils.logoutClearContent(LaunchActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(LaunchActivity.this,"操作失败");
                    break;
                // 1111 calls LogoutUtils.logout with this handler, so whatever it reports can come
                // back here as another code.
                case 1111:
                    LogoutUtils.logout(LaunchActivity.this, handler);
                    break;
                //token可用,获取角色权限
                case TOKEN_USEABLE:
                    if (!InternetUtils.isNetworkConnected(LaunchActivity.this)) {
                        ConstraintUtils.showMessageCenter(LaunchActivity.this, "网络未连接");
                    } else {
                        LoginService loginService = new LoginService(LaunchActivity.this, handler);
                        loginService.getRoleFunction();
                    }
                    break;
                case GET_DATA_SUCCESS:
                    // msg.obj must hold an ArrayList of RoleFunctionBean, or this cast fails.
                    ArrayList<RoleFunctionBean> roleFunctions = (ArrayList<RoleFunctionBean>) msg.obj;
                    // The list is written under the key RoleFunctionBean before MainActivity
                    // starts.
                    MyInfoUtils.getInstance(LaunchActivity.this).setDataList(MyInfoUtils.getInstance(LaunchActivity.this).getEditor(), "RoleFunctionBean", roleFunctions);
                    Intent main = new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(main);
                    // finish removes the splash from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                    break;
                case GET_DATA_FAIL:
                    startLoginActivity();
                    break;
                // 1000 carries a text in msg.obj, which is shown as it is.
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(LaunchActivity.this, errMsgLogout);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reply codes for LoginService; they can be used in the handler's switch above because they
     * are compile-time constants.
     */
    private static final int TOKEN_USEABLE = 202;
    private static final int GET_DATA_SUCCESS = 200;
    private static final int GET_DATA_FAIL = 201;
    private Intent service;

    /**
     * Relies on sharedPreferences, pushManager and context, which onCreate assigns before any
     * routing message is queued.
     */
    private void startLoginActivity() {
        Intent login = new Intent(LaunchActivity.this, LoginActivity.class);
        startActivity(login);
        // The string "null" is the default that marks no cached push client id. Once an id is
        // stored, later launches read it back instead of querying the SDK. Without one yet (offline,
        // registration not done) it asks at most 100 times, as LoginActivity does, and goes on.
        if (sharedPreferences.getString("clientId","null").equals("null")){
            clientId=pushManager.getClientid(context);
            for (int i = 0; clientId==null && i < 100; i++){
                clientId=pushManager.getClientid(context);
            }
            System.out.println("pushManager"+pushManager.toString());
            System.out.println("clientId"+clientId);
            // If every try returned null, putString with null removes the key, so the next launch
            // reads the default "null" and asks again.
            sharedPreferences.edit().putString("clientId",clientId).apply();
        }else {
            clientId=sharedPreferences.getString("clientId","null");
        }
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
        PushManager.getInstance().initialize(this.getApplicationContext());

        StatusBarCompat.translucentStatusBar(this);
        StatusBarCompat.translucentStatusBar(this, true);
        MyApplication.getInstance().addActivity(this);
        context=this;
        String token = getToken();
        pushManager=PushManager.getInstance();
        pushManager.initialize(this);
        myInfoUtils=MyInfoUtils.getInstance(this);
        sharedPreferences=myInfoUtils.getMySharedPreferences();

        // DownloadService is started on every launch, whichever way routing then goes.
        service=new Intent(getApplicationContext(), DownloadService.class);
        startService(service);
        // "none" is getToken's default and means no token was ever saved, so the user is sent to
        // login after the delay.
        if (token.equals("none")) {

            handler.sendEmptyMessageDelayed(START_ACTIVITY, UI_ANIMATION_DELAY);

        } else {
            // With a saved token but no network the role lookup cannot run, so login is shown
            // instead.
            if (!InternetUtils.isNetworkConnected(this)) {
                ConstraintUtils.showMessageCenter(this, "网络未连接");
                handler.sendEmptyMessageDelayed(START_ACTIVITY, UI_ANIMATION_DELAY);
            } else {
                handler.sendEmptyMessageDelayed(MAIN_ACTIVITY, UI_ANIMATION_DELAY);

            }
        }

    }

    /**
     * Reads the token from MyInfoUtils' shared preferences and returns "none" when it is absent.
     */
    private String getToken() {
        MyInfoUtils instance = MyInfoUtils.getInstance(this);
        SharedPreferences mySharedPreferences = instance.getMySharedPreferences();
        return mySharedPreferences.getString("token", "none");
    }

}
