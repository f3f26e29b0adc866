/*
 * Reads a payment code, scanned by the ZBar camera view or typed in, and sends it with the amount
 * from the "money" extra to ReceiveMoneyService. innitBase reads that amount and the saved token
 * and wires the flashlight toggle and manual input; both input paths meet in onScanQRCodeSuccess.
 * The code's first digit picks the payment type, then a message posted to handler1 shows the
 * loading overlay while the service sends the charge. Camera start and stop follow onStart and
 * onStop.
 */
package com.ixderio.haifu.haifu.base.component.zbar;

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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.main.index.ReceiveMoneyService;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;

import permissions.dispatcher.NeedsPermission;

import qiu.niorgai.StatusBarCompat;

/**
 * 收款二维码扫面
 */

public class ReceiveMoneyScanActivity extends AppCompatActivity implements QRCodeView.Delegate {

    private static final String TAG = ReceiveMoneyScanActivity.class.getSimpleName();
    private QRCodeView mQRCodeView;
    private TextView twTitle;
    private TextView twInput;
    private LinearLayout loadingPay;
    private ImageView loadingImageView;

    // 支付金额
    private String countMoney;
    // 支付方式
    private int payType = -1;
    // 秘钥
    private SharedPreferences mySharedPreferences;
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_scan);
        loadingPay = (LinearLayout) findViewById(R.id.loading_pay);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        // The overlay starts hidden; setVisible shows it only after a code is accepted.
        setInvisible();
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);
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
        innitBase();

    }

    private void setInvisible() {
        loadingPay.setVisibility(View.GONE);
    }

    private void setVisible() {
        LoadingUtil.loadingShow(this, loadingImageView);
        loadingPay.setVisibility(View.VISIBLE);
    }

    /**
     * 秘钥+计算金额
     */
    private void innitBase() {
        twTitle = (TextView) findViewById(R.id.toolbar_title);
        countMoney = getIntent().getStringExtra("money");

        mySharedPreferences = MyInfoUtils.getInstance(this).getMySharedPreferences();
        // "null" is the default for a missing token key, which marks a user who is not logged in.
        token = mySharedPreferences.getString("token", "null");
        if ("null".equals(token)) {
            Toast.makeText(this, "登陆过期", Toast.LENGTH_SHORT).show();
            // finish() does not return, so the flash button and manual input below are still wired
            // before the activity closes.
            finish();
        }
        Button bnFlash = (Button) findViewById(R.id.btn_funcotion);
        bnFlash.setVisibility(View.VISIBLE);
        bnFlash.setBackgroundResource(R.mipmap.icon_flashlight);
        bnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the light is off: a tap opens it and flips the flag, and the next tap
                // closes it.
                if (flashBoolean) {
                    mQRCodeView.openFlashlight();
                    flashBoolean = false;
                } else {
                    mQRCodeView.closeFlashlight();
                    flashBoolean = true;
                }
            }
        });

        twInput = (TextView) findViewById(R.id.tw_card_input_number);
        twInput.setText("请输入付款码");
        twInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 18 reaches the dialog through countSizeYouself.
                showTextDialog("请输入付款码", 18);
            }
        });
    }

    /**
     * 手动输入付款码的对话框
     */
    private void showTextDialog(String msg, final int i) {
        DialogEditYourself dialogEditYourself = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                String input = editYourself.getText().toString();
                // Empty text is rejected, so typed codes always have a first character for the
                // prefix check.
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
                return i;
            }
        };
        dialogEditYourself.showTextDialog(msg);
        dialogEditYourself.setInputShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, pairing with stopCamera in onStop.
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
        // Vibrates for 100 ms; onScanQRCodeSuccess calls this for rejected codes too, since the
        // call sits outside both branches.
        vibrator.vibrate(100);
    }

    /**
     * Starts true so the first tap on the flash button opens the light.
     */
    private boolean flashBoolean = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result received");

        // Example: "28..." gives payType 1, "13..." gives 0, and anything else leaves -1, shows
        // the centred hint and restarts scanning.
        String right = result.substring(0, 1);
        if ("2".equals(right)) {
            // 支付宝
            payType = 1;
        } else if ("1".equals(right)) {
            /// 微信
            payType = 0;
        } else {
            payType = -1;
            Toast t = Toast.makeText(this, "请扫微信或支付宝付款码", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            mQRCodeView.startCamera();
            mQRCodeView.startSpot();
            mQRCodeView.showScanRect();
        }

        if (payType != -1) {
            // Posted rather than called, so setVisible and stopSpotAndHiddenRect run after this
            // method returns, after the service call and the camera stop below.
            handler1.sendEmptyMessage(2);
            // A new service is built for each accepted code, with the amount, token and loading
            // views, and gets the QR view so it can reach the scanner after the request.
            ReceiveMoneyService service = new ReceiveMoneyService(this, countMoney, token, loadingPay, loadingImageView);
            service.scanCode(result, payType, mQRCodeView);
            // The camera stops after the request is sent; the service restarts it when the
            // payment fails.
            mQRCodeView.stopCamera();
            mQRCodeView.stopSpot();
        }
        vibrate();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    /**
     * Created during construction on the main thread, so its messages are handled there and can
     * touch views.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    setVisible();
                    mQRCodeView.stopSpotAndHiddenRect();
                    // Scanning stays stopped while the payment request is in flight.
                    return;
            }
            // Any other message brings the camera and scan frame back.
            mQRCodeView.startCamera();
            mQRCodeView.startSpot();
            mQRCodeView.showScanRect();
        }
    };

    /**
     * Starts preview and spotting only; unlike onStart it does not show the scan frame.
     */
    @NeedsPermission("android.permission.CAMERA")
    void startCamera() {
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }
}
