/*
 * Runs the login screen. It checks the account and password, then posts them with a fresh device
 * UUID and the push client id through an asynchronous Retrofit call. On success it stores the
 * token and fetches menu components, then personal details, then role functions. Each step reports
 * by sending a numbered message to the main-thread handler, which starts the next step: 2 leads to
 * setComponent, 6 to setMyselfInfo, 4 to a LoginService request, and GET_DATA_SUCCESS opens
 * MainActivity. Three SharedPreferences stores are shared: personal info (token, clientId,
 * macCode), menu component data, and saved account fields, where the remember-password checkbox
 * decides what is kept.
 */
package com.ixderio.haifu.haifu.application.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.igexin.sdk.PushManager;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.forgetpassword.ForgotPasswordStepOneActivity;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.RoleFunctionBean;
import com.ixderio.haifu.haifu.base.component.http.response.ResponsToken;
import com.ixderio.haifu.haifu.base.component.utils.AESUtils;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.utils.CommonUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.utils.RetrofitUtil;
import com.ixderio.haifu.haifu.base.service.ComponentService;
import com.ixderio.haifu.haifu.base.service.MySelfDetialService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qiu.niorgai.StatusBarCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity{

    /**
     * These two codes share one message space with the bare numbers 2 to 7 and 1003 used in
     * handleMessage, so a new code must not reuse any of them.
     */
    private static final int GET_DATA_SUCCESS = 200;// 成功拿到网络数据
    private static final int GET_DATA_FAIL = 201;// 访问网络失败
    /**
     * Key string passed to AESUtils by both aES and noAES, so a saved password is only read back
     * with the same key it was written with.
     */
    private static final String pwdAES = "pwdAES";
    // 内容类
    private Context content;
    // 获取基础URL
    private static String BASE_URL = InternetUtils.getBaseUrl();
    // 获取菜单内容URL
    private static String URL_COMPONENT = BASE_URL + "/main/componentList";
    // 获取個人信息
    private static String URL_SEACHER_MY_DETAILS = BASE_URL + "/main/app/search-my-details";
    // 登录 URL
    private static String url = BASE_URL + "/main/app/login";
    /**
     * Set by okEvent from the trimmed inputs; initAccount declares locals with the same names and
     * does not touch these fields.
     */
    private String user;
    private String pwd;
    /**
     * Push client id, loaded in onCreate and sent as "cid" on login; it can still be null if every
     * retry fails.
     */
    private String clientId;
    private LinearLayout progressBar;
    private ImageView loadingImageView;
    private GoogleApiClient client;

    private EditText account;
    private EditText password;
    // 個人基础信息 SharedPreferences
    private SharedPreferences sharedPreferences;
    // 菜单组件信息 SharedPreferences
    private SharedPreferences comSharedPreferences;
    // 账号信息 SharedPreferences
    private SharedPreferences accountSharedPreferences;
    //《记住密码》组件
    private CheckBox cbRememberPwd;
    /**
     * The three utility singletons each supply one of the SharedPreferences stores declared above.
     */
    private PushManager pushManager;
    private MyInfoUtils myInfoUtils;
    private CommonUtils comInfoUtils;
    private AccountUtils accountUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //透明状态栏
        StatusBarCompat.translucentStatusBar(this);
        StatusBarCompat.translucentStatusBar(this,true);
        MyApplication.getInstance().addActivity(this);
        progressBar =  (LinearLayout) findViewById(R.id.progress_bar);
        account = (EditText) findViewById(R.id.account);
        account.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cbRememberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
        password = (EditText) findViewById(R.id.password);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        content = this;
        //推送获取Clientid实例
        pushManager = PushManager.getInstance();
        //初始化推送
        pushManager.initialize(LoginActivity.this);
        //获取工具类实例
        myInfoUtils = MyInfoUtils.getInstance(content);
        comInfoUtils = CommonUtils.getInstance(content);
        accountUtils = AccountUtils.getInstance(content);

        sharedPreferences = myInfoUtils.getMySharedPreferences();
        comSharedPreferences = comInfoUtils.getMySharedPreferences();
        accountSharedPreferences =accountUtils.getMySharedPreferences();
        // Must run after the findViewById calls and the preference assignments, because it writes
        // into the views from accountSharedPreferences.
        initAccount();
        // The literal "null" marks a missing id. okEvent clears this store before each login
        // attempt, so the next onCreate asks the push manager again.
        if(sharedPreferences.getString("clientId","null").equals("null")){
            //取得客户端id，最多重试100次
            clientId = pushManager.getClientid(this);
            int i = 0;
            // Polls getClientid up to 100 more times with no delay between calls; if all return
            // null, the loop exits and null is written.
            while(clientId == null){
                if(i<100){
                    i++;
                    clientId = pushManager.getClientid(this);
                }else{
                    break;
                }
            }
            sharedPreferences.edit().putString("clientId",clientId).commit();
        }else{
            clientId = sharedPreferences.getString("clientId","null");
        }
    }

    /**
     * Prefills the form from the account store. The saved password is decrypted by noAES, which
     * yields "" on failure, so the field stays empty; ischeck can only tick the box, never untick
     * it.
     */
    private void initAccount() {
        String user = accountSharedPreferences.getString("user","");
        String pwd = accountSharedPreferences.getString("pwd","");
        boolean ischeck =accountSharedPreferences.getBoolean("ischeck",false);
        if(!TextUtils.isEmpty(user)){
            account.setText(user);
        }
        if(!TextUtils.isEmpty(pwd)){
            String pwdNoAes = noAES(pwd);
            password.setText(pwdNoAes);
        }
        if(ischeck){
            cbRememberPwd.setChecked(true);
        }
    }
    /**
     * Passes the trimmed account text as the "account" extra so the next screen can start with it.
     */
    public void fogetPassword(View view){
        String user = this.account.getText().toString().trim();
        Intent intent = new Intent(content,ForgotPasswordStepOneActivity.class);
        intent.putExtra("account",user);
        startActivity(intent);
    }
    //主线程消息处理
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // 得到服务器传回的数据
                    ArrayList<RoleFunctionBean> list = (ArrayList<RoleFunctionBean>) msg.obj;
                    // 将数据保存到全局控制类中, 保存信息值为核心角色
                    MyInfoUtils.getInstance(LoginActivity.this).setDataList(MyInfoUtils.getInstance(LoginActivity.this).getEditor(),
                            "RoleFunctionBean", list);
                        // Finishing after starting MainActivity removes the login screen from the
                        // back stack.
                        Intent intent = new Intent(content, MainActivity.class);
                        // 跳转时不显示切换动画
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(LoginActivity.this, errMsg);
                    break;
                case 2:
                    // 登陆成功,获取menu其他数据
                    setComponent();
                    break;
                // Login was rejected: drops the personal store (including the token) and all
                // remembered account fields.
                case 3:
                    loadingHide();
                    sharedPreferences.edit().clear().commit();
                    clearAccount();
                    break;
                // Personal details were saved. The network is checked again before asking
                // LoginService for role functions; the request is given this handler so it can
                // reply here.
                case 4:
                    loadingHide();
                    if(!InternetUtils.isNetworkConnected(LoginActivity.this)){
                        ConstraintUtils.showMessageCenter(LoginActivity.this,"网络未连接");
                    }else {
                        LoginService service = new LoginService(LoginActivity.this, handler);
                        service.getRoleFunction();
                    }
                    break;
                // Generic failure from the login call or the details fetch: hides loading and
                // drops any menu component data already stored.
                case 5:
                    loadingHide();
                    comSharedPreferences.edit().clear().commit();
                    break;
                case 6:
                    // 登陆成功,获取個人其他数据
                    setMyselfInfo();
                    break;
                // The component fetch failed or threw; its store is cleared and a failure message
                // shown.
                case 7:
                    loadingHide();
                    comSharedPreferences.edit().clear().commit();
                    ConstraintUtils.showMessageCenter(LoginActivity.this,"操作失败");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 显示 loading 动画
     */
    public void loadingShow() {
        // Starts the image animation through LoadingUtil and shows the container that holds it.
        LoadingUtil.loadingShow(this, this.loadingImageView);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏 loading 动画
     */
    public void loadingHide() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Makes a new random UUID on every call, so each login sends a different device code. It is
     * saved as "macCode" after okEvent's clear, so it survives into the session.
     */
    private String getMyUUID() {
        //取得UUID
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        //打印UUID
        Log.d("debug", "----->UUID" + uuid);
        sharedPreferences.edit().putString("macCode", uuidStr).commit();
        return uuidStr;
    }
    /**
     * 判断网络是否连接
     *
     * @return
     */
    public boolean isNetworkConnected() {
        // 获取手机所有连接管理对象(包括对wi-fi,net等连接的管理)
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            // 判断当前网络是否已经连接
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
    /**
     * Tap guard for okEvent. A tap sets it false and a background thread sets it true 2000 ms
     * later, whatever the login outcome. Example: taps at 0 s and 1.5 s give one attempt; a tap at
     * 2.1 s is accepted.
     */
    boolean flagClick = true;
    public void okEvent(View view) {
        if (flagClick) {
            flagClick = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        flagClick = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

            //网络判断
            if(!isNetworkConnected()){
                Toast toast = Toast.makeText(content, "网络未连接", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                //清除数据
                comSharedPreferences.edit().clear().commit();
                sharedPreferences.edit().clear().commit();
                loadingShow();
                user = this.account.getText().toString().trim();
                pwd = this.password.getText().toString().trim();
                // testUserName runs first and && short-circuits, so a bad account shows only the
                // account message and the password is not checked.
                if(testUserName(user)&&testPassword(pwd)){
                    //生成设备标识
                    String macCode = getMyUUID();
                    login(user, pwd,clientId,macCode);
                }else{
                    loadingHide();
                }
            }
        }
    }

    private boolean testPassword(String pwd) {
        boolean flag = false;
        // Only letters and digits, 6 to 16 of them; the two lookaheads reject all-digit or
        // all-letter strings. Example: "abc123" passes, "123456" fails a lookahead, "ab12" fails
        // the length.
        String pwdReg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        Pattern pattern = Pattern.compile(pwdReg);
        Matcher matcher = pattern.matcher(pwd);
        // An empty password gets its own message instead of the format message.
        if (pwd.isEmpty()) {
            ConstraintUtils.showMessageCenter(this,"密码不能为空");
        }else{
            boolean rs = matcher.matches();
            if (rs){
                flag = true;
            }else{
                ConstraintUtils.showMessageCenter(this,"请输入6-16位字母+数字组合的密码");
            }
        }
        return flag;
    }

    /**
     * Same rule as the password, built from three matches calls: character set and length first,
     * then rejection of all-letter or all-digit values. "user01" passes; "useronly" fails.
     */
    private boolean testUserName(String user) {
        boolean flag = false;
        if (TextUtils.isEmpty(user)) {
            ConstraintUtils.showMessageCenter(this,"账号不能为空");
        }else {
            if (user.matches("^[a-zA-Z\\d]{6,16}$")){
                if (user.matches("^[a-zA-Z]{6,16}$") || user.matches("^[\\d]{6,16}$")) {
                    ConstraintUtils.showMessageCenter(this,"请输入6-16位字母+数字组合的账户");
                } else {
                    flag = true;
                }
            }else {
                ConstraintUtils.showMessageCenter(this,"请输入6-16位字母+数字组合的账户");
            }

        }
        return  flag;
    }
    /**
     * Uses the token stored by login. If the token is missing, no message is sent and the chain
     * stops at this point.
     */
    private void setMyselfInfo() {
        final String token = sharedPreferences.getString("token","null");
        if(!token.equals("null")){
            MySelfDetialService myInfo = new MySelfDetialService(content);
            new Thread(){
                public void run() {
                    super.run();
                    try {
                        // setMsg does blocking network work on this worker thread. true sends 4
                        // (fetch role functions); false or an IOException sends 5.
                        if(myInfo.setMsg(URL_SEACHER_MY_DETAILS,token)){
                            handler.sendEmptyMessage(4);
                        }else{
                            handler.sendEmptyMessage(5);
                        }
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(5);
                        ConstraintUtils.showMessageCenter(LoginActivity.this,"操作失败");
                    }
                };
            }.start();
        }
    }

    /**
     * Second step after login. The component list is fetched off the main thread; success sends 6
     * (personal details), while false or an IOException sends 7.
     */
    private void setComponent() {
        final String token = sharedPreferences.getString("token","null");
        if(!token.equals("null")){
            ComponentService componentService = new ComponentService(content);
            new Thread(){
                public void run() {
                    super.run();
                    try {
                        if(componentService.setMsg(URL_COMPONENT,token)){
                            handler.sendEmptyMessage(6);
                        }else{
                            handler.sendEmptyMessage(7);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(7);
                    }
                };
            }.start();
        }
    }

    /**
     * The parameters shadow the user and pwd fields. The request map carries the credentials, push
     * id, device code and a fixed deviceType of "1".
     */
    private void login(String user, String pwd, String clientId,String macCode) {
        System.out.println("aaa"+clientId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", user);
        map.put("password", pwd);
        map.put("cid", clientId);
        map.put("macCode",macCode);
        map.put("deviceType", "1");
        // enqueue returns at once; on Android, Retrofit runs these callbacks on the main thread,
        // so reading the checkbox below touches no view from another thread.
        RetrofitUtil.createHttpApiInstance().appLogin(map).enqueue(new Callback<ResponsToken>()
        {
            @Override
            public void onResponse(Call<ResponsToken> call, final Response<ResponsToken> response)
            {
                // isSuccessful covers HTTP 2xx only; inside it, the body's success flag separates
                // accepted from rejected credentials.
                if (response.isSuccessful())
                {
                    ResponsToken responsToken = response.body();
                    if (responsToken.success) {
                        String token = responsToken.data;
                        //将用户登陆信息保存在本地文件中
                        SharedPreferences.Editor editor = MyInfoUtils.getInstance(LoginActivity.this).getEditor();
                        editor.putString("token",token);
                        editor.commit();
                        // Old account fields are wiped, then rewritten. If checked: user,
                        // encrypted password and ischeck true. If not: only user and ischeck
                        // false, so next time the account is prefilled but the password is not.
                        clearAccount();
                        if(cbRememberPwd.isChecked()){
                            saveAccount("user",user);
                            String pwdForAES = aES(pwd);
                            saveAccount("pwd",pwdForAES);
                            saveAccount("ischeck",true);
                        }else{
                            saveAccount("ischeck",false);
                            saveAccount("user",user);
                        }
                        handler.sendEmptyMessage(2);
                        ConstraintUtils.showMessageCenter(LoginActivity.this,"登录成功");
                    }else {
                        // Uses the server's err_msg when present; the default text covers a null
                        // message or an exception while reading it.
                        String message = "密码错误";
                        try {
                            message = responsToken.err_msg;
                            if (message == null) {
                                message = "密码错误";
                            }
                        }catch (Exception e){
                            message = "密码错误";
                        }
                       handler.sendEmptyMessage(3);
                        ConstraintUtils.showMessageCenter(LoginActivity.this,message);
                    }
                } else {
                    // A non-2xx reply takes the same failure path as a transport error.
                    handler.sendEmptyMessage(5);
                    ConstraintUtils.showMessageCenter(LoginActivity.this,"操作失败");
                }
            }

            @Override
            public void onFailure(Call<ResponsToken> call, Throwable t)
            {
                // Called for transport errors or a response that cannot be converted; both lead to
                // message 5.
                System.out.println(t);
                handler.sendEmptyMessage(5);
                ConstraintUtils.showMessageCenter(LoginActivity.this,"操作失败");
            }
        });
    }

    /**
     * String and boolean overloads write one key each and commit synchronously.
     */
    private void saveAccount(String key, String value) {
        accountSharedPreferences.edit().putString(key,value).commit();

    }
    private void saveAccount(String key,boolean value) {
        accountSharedPreferences.edit().putBoolean(key,value).commit();

    }
    /**
     * Called on every successful login and on a rejected one, so the remember state always
     * reflects the latest attempt.
     */
    private void clearAccount() {
        //清除用户名
        accountSharedPreferences.edit().remove("user").commit();
        //清除密码
        accountSharedPreferences.edit().remove("pwd").commit();
        //清除是否选中记住密码
        accountSharedPreferences.edit().remove("ischeck").commit();
    }
    /**
     * Returns "" when encryption throws. An empty stored password is then skipped by initAccount's
     * isEmpty check.
     */
    public String aES(String pwd) {
        String value = "";
        try {
            String encrypt = AESUtils.encrypt(pwd, pwdAES);
            value = new String(encrypt);
        } catch (Exception e){
            e.printStackTrace();
            value =  new String("");
        }
        return value;
    }
    /**
     * Inverse of aES with the same key; returns "" when decryption throws, so a bad stored value
     * leaves the field empty.
     */
    public String noAES(String pwd) {
        String value = "";
        try {
            String decrypt = AESUtils.decrypt(pwd, pwdAES);
            value = decrypt;
        } catch (Exception e){
            e.printStackTrace();
            value =  new String("");
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
