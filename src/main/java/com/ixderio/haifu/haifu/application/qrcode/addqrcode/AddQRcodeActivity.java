/*
 * Creates or edits a QR code record. It reads the login token and role from shared preferences,
 * and when a "qrcodeId" extra is present it fills the fields from intent extras in edit mode.
 * Name, amount and description are edited through input dialogs, while store and employee come
 * back from picker activities through onActivityResult. Every edit, switch toggle or pick clears
 * saveBoolean, and both the save button and back navigation check it. The save sends a parameter
 * map to QRCodeDetailService, which reports back through the handler's message codes.
 */
package com.ixderio.haifu.haifu.application.qrcode.addqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.qrcode.detailqrcode.QRCodeDetailService;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.SelectEmployeeActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchViewCommen;

import java.util.HashMap;

import qiu.niorgai.StatusBarCompat;

/**
 * A single onClick dispatches clicks from the form fields, the toolbar save button and the buttons
 * of the exit-confirmation popup, so every new clickable view needs a case here.
 */
public class AddQRcodeActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolsbar;
    private LinearLayout ltqrcodeStoreName;
    private TextView qrcodeStoreName;
    private TextView qrcodeName;
    private TextView qrcodeAmount;
    private TextView qrcodeDetail;
    private SwitchViewCommen snStoreEnable;
    private Activity activity;
    /**
     * Created only in wraningDialog; the bn_ok and bn_cancle cases in onClick can only fire after
     * that popup has been shown.
     */
    private PopupWindow popupWindowMessage;
    private String token;
    /**
     * A value of -1 means no store is chosen yet. Role 0 must pick one before saving or opening
     * the employee picker.
     */
    private Integer storeId = -1;
    /**
     * True while nothing has been changed since the screen opened. Saving is then refused as
     * "未修改", and back navigation exits without asking.
     */
    private Boolean saveBoolean = true;
    /**
     * Each request code is also the result code the picker must return before its data is read in
     * onActivityResult.
     */
    private static final int RESULT_STORE_CODE = 1001;
    private static final int RESULT_REALNAME_CODE = 1002;
    //二维码名称
    private String qrcodeNameText = "未填写";
    private String storeNameText;
    /**
     * Holds either the entered number or the placeholder "非固定金额". saveQRCode skips the placeholder
     * and sends only values above zero.
     */
    private String amountText;
    private String snStoreEnableText;
    private String detailText;
    /**
     * A null value means create mode. Otherwise it is sent as "id" when update is true.
     */
    private String qrcodeId;
    private TextView realName;
    /**
     * Created on the main thread, so service callbacks run on the UI thread. Code 2 shows success
     * and closes the screen, while 3 and 1000 show the String in obj. Code 1002 shows a generic
     * failure, 1001 clears the session, and 1111 starts a logout that reports back to this
     * handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    ConstraintUtils.showMessage(activity, "保存成功", Gravity.CENTER);
                    finish();
                    break;
                case 3:
                    String message = (String) msg.obj;
                    ConstraintUtils.showMessage(activity, message, Gravity.CENTER);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(AddQRcodeActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(AddQRcodeActivity.this, "操作失败");
                    break;
                case 1111:
                    LogoutUtils.logout(AddQRcodeActivity.this, handler);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(AddQRcodeActivity.this, errMsgLogout);
                    break;
            }
        }
    };
    /**
     * Both -1 and 0 mean no employee is assigned, and saveQRCode then leaves out "storeUserId".
     */
    private Integer userId = -1;
    /**
     * Read from the "type" preference with a default of -1. Only role 0 sees the store row and
     * must choose a store.
     */
    private Integer role;
    /**
     * Set only by getQRCodeDetail. It makes saveQRCode add the id and tells addQRCode to update
     * instead of create.
     */
    private boolean update = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_qrcode);
        // 添加当前的Activity
        MyApplication.getInstance().addActivity(this);
        activity = this;
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ff5500"));
        initView();
    }

    private void initView() {
        // An empty token is passed through unchanged to the service.
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        Button toolSave = (Button) findViewById(R.id.btn_funcotion);
        toolSave.setOnClickListener(this);
        Intent intent = getIntent();
        toolSave.setVisibility(View.VISIBLE);
        toolSave.setText("保存");
        if (null != toolsbar) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Unsaved changes lead to a confirmation popup instead of closing right away.
                    if (saveBoolean) {
                        finish();
                    } else {
                        String msg = "当前设置未保存，确定退出？";
                        wraningDialog(msg);
                    }
                }
            });
        }
        ltqrcodeStoreName = (LinearLayout) findViewById(R.id.lt_qrcode_storename);
        qrcodeStoreName = (TextView) findViewById(R.id.tw_qrcode_store);
        qrcodeName = (TextView) findViewById(R.id.tw_qrcode_name);
        qrcodeAmount = (TextView) findViewById(R.id.tw_qrcode_amount);
        qrcodeDetail = (TextView) findViewById(R.id.tw_qrcode_detail);
        realName = (TextView) findViewById(R.id.order_employee);
        snStoreEnable = (SwitchViewCommen) findViewById(R.id.sn_store_enable);
        snStoreEnable.setOnClickListener(this);
        // New codes start enabled, which saveQRCode sends as "enable" = "0".
        snStoreEnable.setSwitchStatus(true);
        snStoreEnable.setOnCheckChangeListener(new SwitchViewCommen.OnCheckChangeListener() {
            @Override
            public void oncheckChanged(boolean isOpen) {
                // Any toggle marks the form as modified, even a toggle back to the original state.
                saveBoolean = false;
            }
        });
        qrcodeStoreName.setOnClickListener(this);
        qrcodeName.setOnClickListener(this);
        qrcodeAmount.setOnClickListener(this);
        qrcodeDetail.setOnClickListener(this);

        realName.setOnClickListener(this);

        qrcodeId = intent.getStringExtra("qrcodeId");

        if (null == qrcodeId) {
            toolTitle.setText("新增二维码");
        } else {
            toolTitle.setText("修改二维码");
            // getQRCodeDetail must run first, because setQRCodeDetailMessage only copies the text
            // fields it fills into the views.
            getQRCodeDetail(intent);
            setQRCodeDetailMessage();
        }
        // Runs after edit-mode loading, so the store row's visibility depends only on role.
        initRoleView();
    }

    private void initRoleView() {
        // The comparison unboxes role. It is never null here because getInt always returns an int.
        if (role != 0) {
            ltqrcodeStoreName.setVisibility(View.GONE);
        }
    }

    private void setQRCodeDetailMessage() {
        qrcodeName.setText(qrcodeNameText);
        qrcodeStoreName.setText(storeNameText);
        qrcodeAmount.setText(amountText);
        qrcodeDetail.setText(detailText);
        realName.setText(realnameText);
    }

    private String realnameText;

    /**
     * Every missing extra gets a display placeholder. The amount extra is parsed directly, so edit
     * mode expects it to be a numeric string. For example, "0" or "0.00" compares equal to zero
     * and becomes "非固定金额".
     */
    private void getQRCodeDetail(Intent intent) {
        qrcodeNameText = intent.getStringExtra("qrcodeName");
        if (null == qrcodeNameText) {
            qrcodeNameText = "未填写";
        }
        amountText = intent.getStringExtra("amount");
        if (Float.parseFloat(amountText) == 0) {
            amountText = "非固定金额";
        }
        update = true;
        realnameText = intent.getStringExtra("realname");
        if (null == realnameText) {
            realnameText = "未归属员工";
        }
        // The key "streUserId" is read exactly as written, with -1 when it is absent.
        userId = intent.getIntExtra("streUserId", -1);
        storeNameText = intent.getStringExtra("storeName");
        storeId = intent.getIntExtra("storeId", -1);
        if (null == storeNameText) {
            storeNameText = "未绑定门店";
        }
        // "0" turns the switch on, and any other non-null value turns it off. A missing extra
        // keeps the default on state set in initView.
        snStoreEnableText = intent.getStringExtra("enable");
        if (null != snStoreEnableText) {
            if ("0".equals(snStoreEnableText)) {
                snStoreEnable.setSwitchStatus(true);
            } else {
                snStoreEnable.setSwitchStatus(false);
            }
        }
        detailText = intent.getStringExtra("detail");
        if (null == detailText) {
            detailText = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar color each time the screen returns to the foreground.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ff5500"));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tw_qrcode_name:
                String msg = "设置二维码名称";
                // The arguments are title, countSize and field type. Type 1 is the name (15), type
                // 2 the amount (7) and type 3 the description (20). The countSize is handed back
                // to the dialog through countSizeYouself.
                showTextDialog(msg, 15, 1);
                break;
            case R.id.tw_qrcode_amount:
                String msgamunt = "设置二维码金额";
                showTextDialog(msgamunt, 7, 2);
                break;

            case R.id.tw_qrcode_store:
                intent = new Intent(this, SelectStoreActivity.class);
                startActivityForResult(intent, RESULT_STORE_CODE);
                break;
            case R.id.order_employee:
                // For role 0 the employee picker gets the chosen store id and refuses to open
                // without one. Other roles open it with no store filter.
                if (role == 0) {
                    if (storeId == -1) {
                        ConstraintUtils.showMessage(activity, "请先选择门店", Gravity.CENTER);
                        break;
                    }
                    intent = new Intent(this, SelectEmployeeActivity.class);
                    intent.putExtra("storeId", storeId);
                    startActivityForResult(intent, RESULT_REALNAME_CODE);
                    break;
                }
                intent = new Intent(this, SelectEmployeeActivity.class);
                startActivityForResult(intent, RESULT_REALNAME_CODE);
                break;
            case R.id.tw_qrcode_detail:
                String msgdetail = "设置二维码描述";
                showTextDialog(msgdetail, 20, 3);
                break;
            case R.id.btn_funcotion:
                // Checks run in order: a store for role 0, then whether anything changed, then a
                // real name. Only when all three pass is saveQRCode called.
                if (role == 0 && storeId == -1) {
                    ConstraintUtils.showMessage(activity, "请选择门店", Gravity.CENTER);
                    break;
                }
                if (saveBoolean) {
                    ConstraintUtils.showMessage(activity, "未修改", Gravity.CENTER);
                    break;
                }
                if (!"未填写".equals(qrcodeNameText)) {
                    saveQRCode();
                    break;
                }
                ConstraintUtils.showMessage(activity, "请填写二维码名称", Gravity.CENTER);

                break;
            // This case and the next are the buttons of the popup from wraningDialog. Cancel only
            // closes the popup, while OK also closes the screen and drops the edits.
            case R.id.bn_cancle:
                popupWindowMessage.dismiss();
                break;
            case R.id.bn_ok:
                popupWindowMessage.dismiss();
                this.finish();
                break;

        }
    }

    /**
     * Only fields holding real values go into the map, and placeholders and empty strings are left
     * out. Example: a new code with storeId 5, userId -1, name "A", amount "非固定金额", empty detail
     * and the switch on sends {storeId=5, qrcodeName=A, enable=0}.
     */
    private void saveQRCode() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (storeId != -1) {
            hashMap.put("storeId", storeId.toString());
        }
        if (userId != -1 && userId != 0) {
            hashMap.put("storeUserId", userId.toString());
        }
        if (!"未填写".equals(qrcodeNameText) && (null != qrcodeNameText)) {
            hashMap.put("qrcodeName", qrcodeNameText);
        }
        if (!"非固定金额".equals(amountText) && null != amountText) {
            // Amounts that parse to zero or less are not sent, so the server gets no fixed amount.
            if (Float.parseFloat(amountText) > 0)
                hashMap.put("amount", amountText);
        }
        if (!"".equals(detailText) && null != detailText) {
            hashMap.put("detail", detailText);
        }
        Boolean isOpen = snStoreEnable.getIsOpen();
        // The switch state maps in reverse to the wire value: on is "0" and off is "1".
        if (isOpen) {
            hashMap.put("enable", "0");
        } else {
            hashMap.put("enable", "1");
        }
        if (update) {
            hashMap.put("id", qrcodeId);
        }

        // The service gets this activity's handler, so its success, error and logout codes come
        // back through the switch above.
        QRCodeDetailService qrCodeDetailService = new QRCodeDetailService(handler, token, role, activity);


        qrCodeDetailService.addQRCode(hashMap, update);
    }

    private void showTextDialog(String msg, final int countSize, final int type) {
        // The dialog calls these three hooks: one to validate and store the input, one to set the
        // input type, and one to supply the length value.
        DialogEditYourself textDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                String text = editYourself.getText().toString();
                // Empty input returns false, so nothing is stored and saveBoolean is left as it
                // was.
                if (!TextUtils.isEmpty(text)) {
                    switch (type) {
                        case 1:
                            qrcodeNameText = text;
                            qrcodeName.setText(text);
                            break;
                        case 2:
                            // The amount must be strictly between 0 and 99000; returning false
                            // keeps the dialog open. Input made up only of a decimal point, which
                            // the input type accepts but no float parses, gets the same message.
                            if (!".".equals(text) && Float.parseFloat(text) > 0 && Float.parseFloat(text) < 99000) {
                                qrcodeAmount.setText(text);
                                amountText = text;
                            } else {
                                ConstraintUtils.showMessage(activity, "金额在99000 和 0之间", Gravity.CENTER);
                                return false;
                            }
                            break;
                        case 3:
                            qrcodeDetail.setText(text);
                            detailText = text;
                            break;
                    }
                    // Reached only after a valid entry for one of the three types, and it marks
                    // the form as modified.
                    saveBoolean = false;
                    return true;
                }
                return false;
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                // The amount field takes digits and a decimal point, which is why a lone "." has
                // to be rejected separately when the input is validated.
                if (type == 2) {
                    editYourself.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else {
                    editYourself.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            @Override
            public int countSizeYouself() {
                return countSize;
            }
        };
        // The input is shown only after the dialog is displayed.
        textDialog.showTextDialog(msg);
        textDialog.setInputShow();
    }

    /**
     * Shows a full-screen dimmed confirmation popup anchored below the toolbar. Its OK and cancel
     * buttons are handled by this activity's onClick.
     */
    private void wraningDialog(String msg) {
        View popView;
        popView = View.inflate(this, R.layout.popupwindow_message, null);
        Button btnOk = (Button) popView.findViewById(R.id.bn_ok);
        Button btnCancle = (Button) popView.findViewById(R.id.bn_cancle);
        btnCancle.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        //设置展示消息
        TextView message = (TextView) popView.findViewById(R.id.tw_message);
        message.setText(msg);
        // MATCH_PARENT in both directions lets the translucent popup view cover the screen below
        // the toolbar.
        popupWindowMessage = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popView.setBackgroundColor(Color.parseColor("#4c231815"));
        popupWindowMessage.setFocusable(true);
        popupWindowMessage.setBackgroundDrawable(new BitmapDrawable());
        popupWindowMessage.setOutsideTouchable(true);
        popupWindowMessage.setTouchable(true);
        popupWindowMessage.showAsDropDown(toolsbar, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new store clears the employee to "未归属员工" and userId -1, because a previous employee
        // may not belong to it. The form is marked changed only when a valid store id comes back.
        if (requestCode == RESULT_STORE_CODE && resultCode == RESULT_STORE_CODE) {
            storeNameText = data.getStringExtra("storeName");
            qrcodeStoreName.setText(storeNameText);
            realName.setText("未归属员工");
            userId = -1;
            storeId = data.getIntExtra("storeId", -1);
            if (storeId != -1) {
                saveBoolean = false;
            }
        } else if (requestCode == RESULT_REALNAME_CODE && resultCode == RESULT_REALNAME_CODE) {
            // Any returned employee marks the form as changed. userId falls back to -1, which
            // saveQRCode treats as no employee.
            realnameText = data.getStringExtra("userName");
            realName.setText(realnameText);
            userId = data.getIntExtra("userId", -1);
            saveBoolean = false;
        }
    }
}
