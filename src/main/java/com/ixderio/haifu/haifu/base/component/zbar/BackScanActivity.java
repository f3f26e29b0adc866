/*
 * Lets a logged-in user look up an order by scanning its code with the ZBar camera view or by
 * typing the number, then opens that order's detail screen. onCreate wires the views and calls
 * initURLAndRole, which reads the saved role and token and either picks the role's detail endpoint
 * or sends the user to login. Scanned and typed input both go through onScanQRCodeSuccess. Values
 * starting with "2" stop scanning and are checked by OrderDetailServices, whose reply arrives in
 * handlerOrder. The camera follows onStart and onStop, and handlerOrder restarts spotting and
 * hides the loading overlay after every reply.
 */
package com.ixderio.haifu.haifu.base.component.zbar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailServices;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;

import qiu.niorgai.StatusBarCompat;

/**
 * 商户扫码类
 */

public class BackScanActivity extends AppCompatActivity implements QRCodeView.Delegate {

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    private QRCodeView mQRCodeView;
    private TextView twTitle;
    private Context context;
    private TextView twInput;
    // 加载控件
    private LinearLayout loadingBack;
    private ImageView loadingImageView;

    // 头信息
    private String token;
    /**
     * Last scanned or typed value, kept so handlerOrder can pass it to the detail screen once the
     * server confirms the order.
     */
    private String orderNumber;

    // 接口地址
    private String urlBase;
    /**
     * Detail-check endpoint chosen by role in initURLAndRole; stays null when the login check
     * fails.
     */
    private String urlOderdetail;
    // 秘钥
    private SharedPreferences mySharedPreferences;

    // 状态
    private int status = 0;
    private int status2 = 0;
    private int role;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_scan);
        loadingBack = (LinearLayout) findViewById(R.id.loading_pay);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.noneColor));
            toolbar.setNavigationIcon(R.mipmap.icon_return_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        twInput = (TextView) findViewById(R.id.tw_card_input_number);
        twInput.setText("请输入订单编号");
        twInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 24 reaches the dialog through countSizeYouself in showTextDialog.
                showTextDialog("请输入订单编号", 24);
            }
        });

        twTitle = (TextView) findViewById(R.id.toolbar_title);
        context = this;
        // Must be set before initURLAndRole, which appends the role-specific path to it.
        urlBase = InternetUtils.getBaseUrl();
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
        initURLAndRole();

    }

    /**
     * 初始化URL +角色
     */
    private void initURLAndRole() {
        mySharedPreferences = MyInfoUtils.getInstance(this).getMySharedPreferences();
        // -1 and the string "null" are the defaults for missing keys, so either one marks a user
        // who is not logged in.
        role = mySharedPreferences.getInt("type", -1);
        token = mySharedPreferences.getString("token", "null");

        if (role != -1 && !"null".equals(token)) {
            // Example: type 1 gives urlBase + "/order/app/store-info"; any value other than -1, 0
            // and 1 falls through to the clerk endpoint.
            if (role == 0) {
                urlOderdetail = urlBase + "/order/app/info";
            } else if (role == 1) {
                // role = 1 商家
                urlOderdetail = urlBase + "/order/app/store-info";
            } else {
                // 店员
                urlOderdetail = urlBase + "/order/app/clerk-info";
            }
        } else {
            // finish() does not return, so onCreate still runs to its end after this branch.
            Intent intent = new Intent(this, LoginActivity.class);
            Toast.makeText(this, "登陆过期，请重新登陆", Toast.LENGTH_SHORT).show();
            startActivity(intent);
            finish();
        }
    }


    /**
     * 手动输入订单编号的对话框
     */
    private void showTextDialog(String msg, final int i) {
        DialogEditYourself dialogEditYourself = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                String input = editYourself.getText().toString();
                // Empty text is rejected here, so typed input always has a first character for the
                // prefix check in onScanQRCodeSuccess.
                if (TextUtils.isEmpty(input)) {
                    return false;
                } else {
                    onScanQRCodeSuccess(input);

                    return true;
                }
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                // 只允许输入数字
                editYourself.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            @Override
            public int countSizeYouself() {
                // i is the value showTextDialog was called with, 24 for order numbers.
                return i;
            }
        };
        dialogEditYourself.showTextDialog(msg);
        dialogEditYourself.setInputShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, pairing with stopCamera in onStop, so the preview comes back when
        // the user returns to this screen.
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 250 ms once an order lookup has been sent.
        vibrator.vibrate(250);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {

        orderNumber = result;
        // Only the first character decides the path. Example: "2018..." sends a lookup, while
        // "1018..." restarts camera, spotting and frame so the next code can be read.
        String qR = orderNumber.substring(0, 1);
        if (qR.equals("2")) {
            loadingShow();
            // Spotting and the frame stay off until handlerOrder turns spotting back on.
            mQRCodeView.stopSpotAndHiddenRect();
            OrderDetailServices orderDetailServices = new OrderDetailServices(context);
            // The answer comes back as a Message to handlerOrder, not as a return value, so
            // nothing after this line sees the result.
            orderDetailServices.getOrderIsExist(urlOderdetail, result, token, handlerOrder);
            vibrate();
        } else {
            mQRCodeView.startCamera();
            mQRCodeView.startSpot();
            mQRCodeView.showScanRect();
        }

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("BackScan", "打开相机出错");
    }


    // 订单详情查询
    private Handler handlerOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 3 means the order exists, 4 and 1003 carry a server message in obj, and 0 is a
            // network failure.
            switch (msg.what) {
                case 3:
                    // The number saved in onScanQRCodeSuccess goes to the detail screen, and this
                    // scanner closes.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderNumber", orderNumber);
                    startActivity(intent);
                    finish();
                    break;
                case 1003:
                case 4:
                    Toast.makeText(context, "" + (String) msg.obj, Toast.LENGTH_SHORT).show();
                    mQRCodeView.startCamera();
                    mQRCodeView.showScanRect();
                    break;
                case 0:
                    mQRCodeView.startCamera();
                    mQRCodeView.startSpot();
                    Toast.makeText(context, "联网失败,请检查网络", Toast.LENGTH_SHORT).show();
                    break;

            }
            // Runs after every case, including 3 and unknown codes, so the overlay is hidden and
            // spotting resumes whatever the reply was.
            mQRCodeView.startSpot();
            loadingHide();
        }
    };

    public void loadingShow() {
        // Starts the loading animation on the image before the overlay is made visible.
        LoadingUtil.loadingShow(this, loadingImageView);
        loadingBack.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        loadingBack.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Translucent status and navigation bars need API 19; older versions keep the default
        // bars.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
