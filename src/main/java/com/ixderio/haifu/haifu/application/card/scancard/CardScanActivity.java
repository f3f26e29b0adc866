/*
 * Scans a QR code with the camera, or takes a typed number, and looks it up through CardService
 * using the saved token and role. CardService answers on the handler: message 2 carries the card's
 * JSON data and message 3 carries error text. When the lookup reports canConsume 0, the screen
 * opens CardDetailActivity with the code and closes itself. Any other result shows a notice and
 * scanning resumes. The camera runs between onStart and onStop, and the screen closes at once if
 * no token is saved.
 */
package com.ixderio.haifu.haifu.application.card.scancard;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.card.carddetail.CardDetailActivity;
import com.ixderio.haifu.haifu.application.card.service.CardService;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;

import qiu.niorgai.StatusBarCompat;

/*
* 优惠卡--扫描二维码
* */
public class CardScanActivity extends AppCompatActivity implements QRCodeView.Delegate {

    private static final String TAG = CardScanActivity.class.getSimpleName();
    private QRCodeView mQRCodeView;
    /**
     * Holds this activity so the handler and the listeners can use it as a Context.
     */
    private CardScanActivity context;

    private LinearLayout loadingPay;
    private ImageView loadingImageView;

    private SharedPreferences mySharedPreferences;
    /**
     * Last number typed in the dialog, which is then handled exactly like a scan result.
     */
    private String cardNumber;

    /**
     * The value last sent to searchCard. obtainDataSuccess forwards it as the "cardNumber" extra,
     * so it must stay unchanged until that lookup's reply is handled.
     */
    private String code;

    private TextView twInput;
    /**
     * The string "null" is the default read when no token is stored, and innitBase checks for it.
     */
    private String token;
    /**
     * The "type" preference, -1 when unset, which CardService uses to choose its endpoints.
     */
    private int role;
    private String countMoney;

    private int payType = -1;

    /**
     * A Handler built without a Looper uses the creating thread's Looper, here the main thread.
     * CardService posts to it from OkHttp callback threads, so the UI work below runs on the main
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A lookup succeeded, and obj is the response's "data" JSONObject.
                case 2:
                    obtainDataSuccess(msg);
                    break;
                case 3:
                    // obj is the text from a network failure, a server err_msg or the "该券已核销"
                    // notice. Scanning restarts only when that text is non-null.
                    String objMessage = (String) msg.obj;
                    if (objMessage != null) {
                        ConstraintUtils.showMessageCenter(context, objMessage);
                        mQRCodeView.startCamera();
                        mQRCodeView.startSpot();
                        mQRCodeView.showScanRect();
                    }
                    break;
            }
        }
    };
    /**
     * True means the next tap turns the flashlight on.
     */
    private boolean flashBoolean = true;

    /**
     * Only canConsume == 0 opens the card detail screen, passing the scanned or typed code, and
     * closes the scanner. Any other value hides the loading view, tells "该券已核销" and scans on.
     */
    private void obtainDataSuccess(Message msg) {
        // Stops spotting and hides the scan box so no further code starts a second lookup while
        // this reply is handled.
        setVisible();
        mQRCodeView.stopSpotAndHiddenRect();
        JSONObject obj = (JSONObject) msg.obj;
        try {
            int canConsume = obj.getInt("canConsume");
            if (canConsume == 0) {
                Intent intent = new Intent(context, CardDetailActivity.class);
                intent.putExtra("cardNumber", code);
                startActivity(intent);
                finish();
            } else {
                // Hides the loading view before posting message 3, which shows the notice and
                // restarts the camera.
                setInvisible();
                handler.obtainMessage(3, "该券已核销").sendToTarget();
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Colour 0 is fully transparent in ARGB.
        StatusBarCompat.setStatusBarColor(this,0);
        setContentView(R.layout.activity_card_scan);

        MyApplication.getInstance().addActivity(this);

        // Read once here and passed to every CardService built by onScanQRCodeSuccess.
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type",-1);

        //加载动画
        loadingPay = (LinearLayout) findViewById(R.id.loading_pay);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        // Stays hidden until a lookup is being handled.
        setInvisible();

        // Set as the delegate, so decoded results arrive in onScanQRCodeSuccess and camera
        // failures arrive in onScanQRCodeOpenCameraError.
        mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
        mQRCodeView.setDelegate(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        final Button bnFlash = (Button)findViewById(R.id.btn_funcotion);
        bnFlash.setVisibility(View.VISIBLE);
        bnFlash.setBackgroundResource(R.mipmap.icon_flashlight);
        // The flashlight state is tracked only in flashBoolean, toggled on each tap.
        bnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashBoolean){
                    mQRCodeView.openFlashlight();
                    flashBoolean = false;
                }else {
                    mQRCodeView.closeFlashlight();
                    flashBoolean = true;
                }

            }
        });
        // The back arrow simply finishes the screen.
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

    //输入卡券号
    private void showTextDialog(String msg, final int maxLength) {
        DialogEditYourself textDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                boolean flag = false;
                String text = editYourself.getText().toString();
                if (TextUtils.isEmpty(text)) {

                } else {
                    cardNumber = text;
                    flag = true;
                    onScanQRCodeSuccess(cardNumber);
                }
                return flag;
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                // Brings up a numeric keyboard.
                editYourself.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            @Override
            public int countSizeYouself() {
                // Caps the input length, which is 12 when the dialog is opened from innitBase.
                return maxLength;
            }
        };
        textDialog.showTextDialog(msg);
        textDialog.setInputShow();
    }

    //加载数据的动画
    private void setInvisible() {
        loadingPay.setVisibility(View.GONE);
    }

    private void setVisible() {
        LoadingUtil.loadingShow(this, loadingImageView);
        loadingPay.setVisibility(View.VISIBLE);
    }

    private void innitBase() {
        twInput = (TextView) findViewById(R.id.tw_card_input_number);
        twInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input label opens the dialog with a limit of 12 characters.
                showTextDialog("输入卡券号", 12);
            }
        });
        Intent intent = getIntent();
        countMoney = intent.getStringExtra("money");
        mySharedPreferences = MyInfoUtils.getInstance(this).getMySharedPreferences();
        token = mySharedPreferences.getString("token", "null");
        // With no token stored, the screen shows a short toast and closes.
        if ("null".equals(token)) {
            Toast.makeText(this, "登陆过期", Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopCamera in onStop, so the camera is released whenever the screen is not
        // visible and restarted when it returns.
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
        // A 100 ms buzz confirms that a code was taken.
        vibrator.vibrate(100);
    }
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        result.substring(0, 1);
        if (result != null) {
            // A new CardService is built for each lookup with the current token and role, and its
            // reply comes back on this handler.
            code = result;
            CardService cardService = new CardService(handler, token, role, this);
            cardService.searchCard(code);
        }
        // Runs for typed numbers as well as camera scans.
        vibrate();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Translucent status and navigation bars need API 19 (KITKAT); the flags are added again
        // on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only logs; the user sees no message.
        Log.e(TAG, "打开相机出错");
    }

    /**
     * Marks the method as needing the CAMERA permission for the PermissionsDispatcher library.
     * Unlike onStart, it does not show the scan box.
     */
    @NeedsPermission(android.Manifest.permission.CAMERA)
    void startCamera() {
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }
}
