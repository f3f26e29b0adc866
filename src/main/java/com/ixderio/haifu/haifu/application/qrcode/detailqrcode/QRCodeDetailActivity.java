/*
 * Shows one QR code's details, fetched by id, and links to a download screen and an edit screen.
 * onCreate reads the id from the launching intent, sets up the toolbar and loading overlay, starts
 * a request through QRCodeDetailService, then binds the content views. onResume repeats the
 * request each time the screen comes back to the front. The service answers from a background
 * thread by sending Messages to the handler field, which fills the views and the fields later
 * passed to the edit screen, then clears the loading overlay and refresh spinner. The fresh flag
 * tells getData whether a pull-to-refresh is in progress.
 */
package com.ixderio.haifu.haifu.application.qrcode.detailqrcode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.qrcode.addqrcode.AddQRcodeActivity;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class QRCodeDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private String token;
    private int role;
    private QRCodeDetailService qrCodeDetailService;
    private String qrcodeId;
    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;
    /**
     * True only while a pull-to-refresh request is in flight, so getData skips the full-screen
     * loading overlay; every handled message resets it to false.
     */
    private Boolean fresh = false;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout linearLoadFail;
    private TextView twLoadFail;
    private ImageView qrcodeImage;
    /**
     * Last detail object received; it is null until the first successful reply, which is what the
     * edit button checks.
     */
    private JSONObject data;
    private TextView qrcodeName;
    private TextView qrcodeAmount;
    private TextView qrcodeStore;
    private TextView qrcodeDetail;
    private TextView qrcodeEnable;
    private TextView qrcodeEmployee;
    /**
     * These text fields keep the last value read from a reply, so a later reply that lacks a key
     * leaves the old value in place instead of clearing it.
     */
    private String qrcodeNameText;
    private String storeNameText;
    /**
     * Stays -1 while no reply has carried a storeName, and that -1 is what the edit screen then
     * receives as storeId.
     */
    private Integer storeIdInt = -1;
    /**
     * 收款金额
     */
    private String amountText;
    private String detailText;
    private String enableText;
    private String qrcodeUrlText;
    /**
     * 归属店员
     */
    private String realnameText;

    /**
     * 处理更新UI的消息
     */
    private Handler handler = new Handler() {
        // Runs on the main thread because the Handler was created with the activity's looper, so
        // views can be touched here even though the service sends from OkHttp's background
        // threads.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 changes nothing itself, but like every other code it still reaches the
                // cleanup after the switch.
                case 1:
                    break;
                case 2:
                    setData(msg.obj);
                    break;
                case 3:
                    getFailed(msg.obj);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(QRCodeDetailActivity.this, errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(QRCodeDetailActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(QRCodeDetailActivity.this, "操作失败");
                    break;
                case 1111:
                    LogoutUtils.logout(QRCodeDetailActivity.this, handler);
                    break;
            }
            // Runs for every code, including unknown ones, so any reply ends the overlay and the
            // swipe spinner, and the next non-refresh load shows the overlay again.
            loadingHide();
            fresh = false;
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Shows the failure panel with the service's text, for example "网络异常" when the connection
     * fails or the server's err_msg; a null obj keeps the panel's previous text.
     */
    private void getFailed(Object obj) {
        refreshLayout.setVisibility(View.VISIBLE);
        linearLoadFail.setVisibility(View.VISIBLE);
        if (obj != null) {
            twLoadFail.setText(obj.toString());
        }
    }

    /**
     * Copies each present key into its view and into the matching field for the edit screen; a
     * JSONException stops at the key that threw, and the values set before it remain.
     */
    private void setData(Object obj) {
        refreshLayout.setVisibility(View.INVISIBLE);
        linearLoadFail.setVisibility(View.INVISIBLE);
        data = (JSONObject) obj;
        try {
            if (!data.isNull("qrcodeUrl")) {
                qrcodeUrlText = data.getString("qrcodeUrl");
                ConstraintUtils.createEnglishQRCode(qrcodeUrlText, qrcodeImage, QRCodeDetailActivity.this);
            }
            if (!data.isNull("qrcodeName")) {
                qrcodeNameText = data.getString("qrcodeName");
                qrcodeName.setText(qrcodeNameText);
            }
            if (!data.isNull("amount")) {
                amountText = data.getString("amount");
                // Zero in any written form, such as "0" or "0.00", counts as no fixed amount,
                // while "12.50" is shown exactly as received.
                if (Float.parseFloat(amountText) == 0) {
                    qrcodeAmount.setText("非固定金额");
                } else {
                    qrcodeAmount.setText(amountText);
                }
            } else {
                qrcodeAmount.setText("非固定金额");
            }
            if (!data.isNull("storeName")) {
                storeNameText = data.getString("storeName");
                // storeId is read only alongside storeName, so a reply with a storeId but no
                // storeName leaves storeIdInt unchanged.
                storeIdInt = data.getInt("storeId");
                qrcodeStore.setText(storeNameText);
            }
            if (!data.isNull("realname")) {
                realnameText = data.getString("realname");
            } else {
                realnameText = "未归属员工";
            }
            qrcodeEmployee.setText(realnameText);
            if (!data.isNull("detail")) {
                detailText = data.getString("detail");
                qrcodeDetail.setText(detailText);
            }
            // Any enable value other than 0, for example 2, is shown as disabled and passed on as
            // "1"; a missing enable key throws and ends in the catch below.
            if (data.getInt("enable") == 0) {
                qrcodeEnable.setText("启用");
                enableText = "0";
            } else {
                qrcodeEnable.setText("禁用");
                enableText = "1";
            }
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_detail);
        StatusBarCompat.setStatusBarColor(QRCodeDetailActivity.this, Color.parseColor("#ff5500"));
        MyApplication.getInstance().addActivity(QRCodeDetailActivity.this);
        // This id is sent unchanged as the id form field of every detail request this screen
        // makes.
        qrcodeId = getIntent().getStringExtra("qrcodeId");
        loadingInitView();
        // The request is only enqueued here; its reply is handled after onCreate returns, so
        // initView below has already bound refreshLayout and the views that handleMessage and
        // setData use.
        getData();
        initView();
    }

    /**
     * 加载动画初始化
     */
    private void loadingInitView() {
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        twLoadFail = (TextView) findViewById(R.id.tw_loadfail);
        Button toolUpdate = (Button) findViewById(R.id.btn_funcotion);
        toolUpdate.setOnClickListener(this);
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("二维码详情");
            toolUpdate.setVisibility(View.VISIBLE);
            toolUpdate.setText("修改");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 数据初始化获取，创建业务层类
     */
    private void getData() {
        // During a pull-to-refresh the swipe spinner is the only progress indicator.
        if (!fresh) {
            loadingShow();
        }
        linearLoadFail.setVisibility(View.INVISIBLE);
        // Token and role are read again on each load and a new service is built from them, so a
        // changed login is picked up; if a key is absent the token is empty and the role is -1.
        token = MyInfoUtils.getInstance(QRCodeDetailActivity.this).getMySharedPreferences().getString("token", "");
        role = MyInfoUtils.getInstance(QRCodeDetailActivity.this).getMySharedPreferences().getInt("type", -1);
        qrCodeDetailService = new QRCodeDetailService(handler, token, role, QRCodeDetailActivity.this);
        qrCodeDetailService.getQRCodeDetail(qrcodeId);
    }

    /**
     * 页面初始化
     */
    private void initView() {
        qrcodeImage = (ImageView) findViewById(R.id.iw_qrcode_image);
        qrcodeImage.setOnClickListener(this);
        qrcodeName = (TextView) findViewById(R.id.tw_qrcode_name);
        qrcodeAmount = (TextView) findViewById(R.id.tw_qrcode_amount);
        qrcodeStore = (TextView) findViewById(R.id.tw_qrcode_store);
        qrcodeEmployee = (TextView) findViewById(R.id.order_employee);
        qrcodeDetail = (TextView) findViewById(R.id.tw_qrcode_detail);
        qrcodeEnable = (TextView) findViewById(R.id.tw_qrcode_enable);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.st_refreshLayout);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        refreshLayout.setColorSchemeResources(R.color.themeColor,
                R.color.themeColor,
                R.color.themeColor,
                R.color.themeColor);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setProgressBackgroundColor(R.color.whiteColor);
        // fresh is set before getData so the overlay stays hidden; the spinner is stopped by
        // handleMessage when the reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fresh = true;
                getData();
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the front, so values saved on the edit screen
        // appear on return.
        getData();
        StatusBarCompat.setStatusBarColor(QRCodeDetailActivity.this, Color.parseColor("#ff5500"));
    }

    /**
     * 显示加载动画
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(QRCodeDetailActivity.this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载动画
     */
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iw_qrcode_image:
                // Before the first reply both extras are null.
                Intent intent_DownQRCodeActivity = new Intent(QRCodeDetailActivity.this, DownQRCodeActivity.class);
                intent_DownQRCodeActivity.putExtra("qrcodeName", qrcodeNameText);
                intent_DownQRCodeActivity.putExtra("downUrl", qrcodeUrlText);
                startActivity(intent_DownQRCodeActivity);
                break;
            case R.id.btn_funcotion:
                // Nothing to edit until the first detail reply has arrived.
                if (data == null) {
                    break;
                }
                // enable travels as the string "0" or "1" set in setData, while storeId is an
                // Integer that is -1 when no store was read.
                Intent intent_AddQRcodeActivity = new Intent(QRCodeDetailActivity.this, AddQRcodeActivity.class);

                intent_AddQRcodeActivity.putExtra("qrcodeId", qrcodeId);
                intent_AddQRcodeActivity.putExtra("qrcodeName", qrcodeNameText);
                intent_AddQRcodeActivity.putExtra("amount", amountText);
                intent_AddQRcodeActivity.putExtra("storeName", storeNameText);
                intent_AddQRcodeActivity.putExtra("storeId", storeIdInt);
                intent_AddQRcodeActivity.putExtra("realname", realnameText);
                intent_AddQRcodeActivity.putExtra("enable", enableText);
                /*streUserId可能不存在，此时不传*/
                try {
                    int streUserId = data.getInt("streUserId");
                    intent_AddQRcodeActivity.putExtra("streUserId", streUserId);
                } catch (JSONException e) {
                }

                intent_AddQRcodeActivity.putExtra("detail", detailText);
                startActivity(intent_AddQRcodeActivity);
                break;
        }
    }
}
