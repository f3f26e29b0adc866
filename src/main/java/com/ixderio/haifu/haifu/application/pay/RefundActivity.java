/*
 * Handles a scanned order code on the refund page: onCreate checks the saved login and picks the
 * order-detail URL for the user's role, and a returned scan result makes OrderDetailServices
 * request that order's detail with the saved token. Replies go to handlerOrder, which passes them
 * to the base Handler. createCount and resumeCount make the page finish on any resume after the
 * first, so returning here from another screen closes it.
 */
package com.ixderio.haifu.haifu.application.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailServices;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import qiu.niorgai.StatusBarCompat;

public class RefundActivity extends AppCompatActivity {
    private Context context;

    private String urlBase;
    private String urlOderdetail;
    /**
     * Read from preferences as "type"; -1 means no saved login.
     */
    private int role;
    private String token;
    /**
     * 之前打开的个数
     */
    private int createCount = 0;
    /**
     * createCount is 1 for each instance, so only the first onResume matches it.
     */
    private int resumeCount = 0;
    /**
     * 用来存放sharedPreferences
     */
    private SharedPreferences mySharedPreferences;
    /**
     * 返回码
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        urlBase = InternetUtils.getBaseUrl();
        // Runs before setContentView; finish inside it does not stop the rest of onCreate from
        // running.
        initURLAndRole();
        setContentView(R.layout.activity_refund);

        // 状态栏背景颜色修改
        StatusBarCompat.setStatusBarColor(RefundActivity.this,
                getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        createCount++;
    }


    /**
     *  登陆获取的数据初始化
     *  1.获取角色和token
     *  2.角色不同 获取url不同
     */
    private void initURLAndRole() {
        mySharedPreferences = MyInfoUtils.getInstance(this).getMySharedPreferences();
        role = mySharedPreferences.getInt("type", -1);
        token = mySharedPreferences.getString("token", "null");
        // A missing role or a token equal to the literal "null" default sends the user to login.
        if (role == -1 || "null".equals(token)){
            Intent intent = new Intent(this, LoginActivity.class);
            ConstraintUtils.showMessageCenter(this,"登陆过期，请重新登陆");
            startActivity(intent);
            finish();
        }else{
            // Role 0 uses the plain info path, 1 the store path and any other value the clerk
            // path.
            if (role == 0) {
                urlOderdetail = urlBase + "/order/app/info";
            }else if (role == 1) {
                urlOderdetail = urlBase + "/order/app/store-info";
            } else {
                urlOderdetail = urlBase + "/order/app/clerk-info";
            }
        }
    }


    /**
     * 扫描二维码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes above zero pass, which excludes RESULT_CANCELED (0) and RESULT_OK
        // (-1).
        if (data != null && resultCode > 0) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                OrderDetailServices orderDetailServices = new OrderDetailServices(context);
                // The reply is delivered to handlerOrder on the main thread.
                orderDetailServices.getOrderDetail(urlOderdetail, content, token, handlerOrder);
            }
        }
    }

    /**
     * Built without a Looper argument, so it binds to the thread creating the activity, the main
     * thread.
     */
    Handler handlerOrder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount ++;
        // onActivityResult runs before this resume, so a scan result sends its request and then
        // the page finishes.
        if (createCount != resumeCount){
            finish();
        }

    }
}
