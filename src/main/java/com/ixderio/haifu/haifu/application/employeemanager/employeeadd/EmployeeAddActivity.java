/*
 * Collects the fields for a new employee through dialogs, validates them and submits them to the
 * server. Each row click in onClick opens a picker or edit dialog whose callback writes one
 * activity field and the matching TextView. Saving reads those fields in a fixed order and stops
 * at the first missing one; otherwise it builds a string map and hands it, with the handler, to
 * EmployeeChangeInfoService. Avatar images from the camera or gallery are uploaded through
 * PersonInfoAction, which reports back on the same handler. The handler hides the loading overlay,
 * shows the result and finishes the screen after a successful save.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeeadd;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.employeemanager.employeechangeinfo.EmployeeChangeInfoService;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.application.menumy.personinfo.PersonInfoAction;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.EmployeeInfo;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.GetAlbumImageUrl;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogChooseYourself;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchViewCommen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qiu.niorgai.StatusBarCompat;

public class EmployeeAddActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivIcon;
    private ImageView loadingImageView;
    private LinearLayout ltLoadRefresh;
    private LinearLayout llStorename;
    private LinearLayout llEmployeeInfoIcon;
    private LinearLayout llJob;
    private LinearLayout llRealname;
    private LinearLayout llSex;
    private LinearLayout llPhoneNumber;
    private LinearLayout llUsername;
    private LinearLayout llPassword;

    private TextView twLine;
    private TextView twStorename;
    private TextView twJob;
    private TextView twRealname;
    private TextView twSex;
    private TextView twPhoneNumber;
    private TextView twUsername;
    private TextView twPassword;

    /**
     * Handler message codes. 200 and 201 are the save outcomes, 100 is a finished avatar upload,
     * and 203 is posted locally when the network is down.
     */
    private static final int GET_DATA_SUCCESS = 200;
    private static final int GET_DATA_FAIL = 201;
    private static final int UP_LOAD_FILE_SUCCESS = 100;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning camera,
     * gallery and store picker apart by these values.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_ALBUM_CODE = 2;
    private static final int REQUEST_STORENAME_CODE = 101;
    /**
     * A store is only taken from SelectStoreActivity when it returns this result code, not the
     * usual RESULT_OK.
     */
    private static final int RESULT_CODE = 1001;
    private static final int INTERNET_FAIL = 203;

    private String realname;
    private String storeName;
    private AlertDialog alertDialog;
    private String fileName, portrait;
    private SwitchViewCommen swStatus;
    private PopupWindow popupWindowMessage;
    private TextView btnFuncotion;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    private EmployeeInfo employeeInfo;
    private String token;
    private int position;
    private int id;
    private int role;

    /**
     * -1 means the value has not been chosen yet. The save checks and isAddChange both test for
     * this value, so a real value must never be -1.
     */
    private int storeId = -1;
    private int type = -1;
    private int sex = -1;
    private long mobilePhone = -1;
    /**
     * 0 while the status switch is on, which is its starting state, and 1 when it is switched off.
     */
    private int enable = 0;
    private String username = null;
    private String password = null;
    /**
     * Server value for the uploaded avatar, taken from msg.obj on UP_LOAD_FILE_SUCCESS. It is sent
     * as "portrait" only when it is non-empty.
     */
    private String link = null;

    /**
     * When true, the toolbar back button closes the screen without the unsaved-changes popup.
     * isAddChange sets it, and every handler message resets it to false.
     */
    private Boolean saveBoolean = false;


    /**
     * The dialog callbacks compare the picked text against these same literals, so a change here
     * must also be made in showJobDialog or showSexDialog.
     */
    private static final String[] jobArr = {"店长", "店员"};
    private static final String[] sexArr = {"男", "女"};


    /**
     * Created during construction on the main thread, so the default constructor binds it to the
     * UI looper. The service and upload classes can then post results here and the views can be
     * touched safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message code, so the overlay shown by loadingShow is removed whether
            // the request succeeded, failed or matched no case.
            loadingHide();
            super.handleMessage(msg);
            switch (msg.what) {
                case UP_LOAD_FILE_SUCCESS://文件上传成功
                    link = (String) msg.obj;
                    ivIcon.setVisibility(View.VISIBLE);
                    // The preview loads the local file in fileName, not the returned link. That
                    // keeps fileName from the capture or gallery step valid until the upload
                    // message arrives.
                    Glide.with(getApplicationContext())
                            .load(fileName)
                            .transform(new GlideCircleTransform(EmployeeAddActivity.this))
                            .into(ivIcon);
                    break;
                case GET_DATA_SUCCESS://保存成功
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "保存成功");
                    // finish() only queues the close, and saveBoolean is set to false again at the
                    // end of this method.
                    saveBoolean = true;
                    finish();
                    break;
                case GET_DATA_FAIL://保存失败
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "操作失败");
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, errMsgLogout);
                    break;
                case 1111://退出登录
                    // The handler is passed to LogoutUtils.logout, and codes 1000 and 1001 below
                    // are handled here as well.
                    LogoutUtils.logout(EmployeeAddActivity.this, handler);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(EmployeeAddActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "操作失败");
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, errMsg);
                    break;
            }
            saveBoolean = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_add);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        // Registers the screen with the application object, which keeps its own list of
        // activities.
        MyApplication.getInstance().addActivity(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("新增员工");

        btnFuncotion = (Button) findViewById(R.id.btn_funcotion);
        btnFuncotion.setVisibility(View.VISIBLE);
        btnFuncotion.setOnClickListener(this);
        btnFuncotion.setText("保存");
        if (toolbar != null) {
            //使用Toolbar标题
            setSupportActionBar(toolbar);
            //设置Toolbar的点击事件
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAddChange();
                    if (saveBoolean) {
                        finish();
                    } else {
                        String msg = "当前设置未保存，确定退出？";
                        warningDialog(msg);
                    }
                }
            });
        }
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        employeeInfo = (EmployeeInfo) intent.getSerializableExtra("employeeInfo");
        // Token and role come from shared preferences. A missing role reads as -1, which is
        // neither 0 nor 1, so the store row stays visible and storeId is not validated or sent.
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", null);//得到token
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);

        // Must run after role is read, because initView hides the store row when role is 1.
        initView();
    }

    /**
     * Sets saveBoolean only when every field still holds its starting value (nulls, -1 sentinels
     * and enable 0), so leaving an untouched form needs no confirmation. It never sets the flag
     * back to false.
     */
    private void isAddChange() {
        if (link == null && realname == null && mobilePhone == -1 && storeId == -1 && type == -1 && username == null
                && password == null && sex == -1 && enable == 0) {
            saveBoolean = true;
        }
    }

    private void initView() {
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);

        llStorename = (LinearLayout) findViewById(R.id.ll_storename);
        twLine = (TextView) findViewById(R.id.tw_line);
        // For role 1 the store row and its divider are hidden. The save also skips storeId because
        // that check only runs for role 0.
        if (role == 1) {
            llStorename.setVisibility(View.GONE);
            twLine.setVisibility(View.GONE);
        }
        llEmployeeInfoIcon = (LinearLayout) findViewById(R.id.ll_employee_info_icon);
        twStorename = (TextView) findViewById(R.id.tw_storename);

        llJob = (LinearLayout) findViewById(R.id.ll_job);
        twJob = (TextView) findViewById(R.id.tw_job);

        llRealname = (LinearLayout) findViewById(R.id.ll_realname);
        twRealname = (TextView) findViewById(R.id.tw_realname);

        llSex = (LinearLayout) findViewById(R.id.ll_sex);
        twSex = (TextView) findViewById(R.id.tw_sex);

        llPhoneNumber = (LinearLayout) findViewById(R.id.ll_phone_number);
        twPhoneNumber = (TextView) findViewById(R.id.tw_phone_number);

        llUsername = (LinearLayout) findViewById(R.id.ll_username);
        twUsername = (TextView) findViewById(R.id.tw_username);

        llPassword = (LinearLayout) findViewById(R.id.ll_password);
        twPassword = (TextView) findViewById(R.id.tw_password);

        swStatus = (SwitchViewCommen) findViewById(R.id.sw_status);


        llEmployeeInfoIcon.setOnClickListener(this);
        llStorename.setOnClickListener(this);
        llJob.setOnClickListener(this);

        llRealname.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llPhoneNumber.setOnClickListener(this);
        llUsername.setOnClickListener(this);
        llPassword.setOnClickListener(this);
        // The switch starts on, matching the initial enable of 0. The listener alone keeps enable
        // in step afterwards.
        swStatus.setSwitchStatus(true);
        swStatus.setOnCheckChangeListener(new SwitchViewCommen.OnCheckChangeListener() {
            @Override
            public void oncheckChanged(boolean isOpen) {
                if (isOpen) {
                    enable = 0;
                } else {
                    enable = 1;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_employee_info_icon:
                showDialog();
                break;
            case R.id.ll_storename://选择门店
                Intent intentStore = new Intent(this, SelectStoreActivity.class);
                // The chosen store comes back in onActivityResult under REQUEST_STORENAME_CODE.
                startActivityForResult(intentStore, REQUEST_STORENAME_CODE);
                break;
            case R.id.ll_job://选择职位
                showJobDialog();
                break;
            case R.id.ll_realname://员工姓名
                showRealNameDialog();
                break;
            case R.id.ll_sex://员工性别
                showSexDialog();
                break;
            case R.id.ll_phone_number://手机号码
                showPhoneDialog();
                break;

            case R.id.ll_username://登录账号
                showUserNameDialog();
                break;
            case R.id.ll_password://登录密码
                showPassWordDialog();
                break;

            case R.id.tw_cancel:
                // alertDialog is only assigned in showDialog. This case and the camera and album
                // cases are reached only through views inside that dialog, so it is set by then.
                alertDialog.dismiss();
                break;
            case R.id.btn_funcotion://保存
                if (!InternetUtils.isNetworkConnected(EmployeeAddActivity.this)) {
                    Toast tt = Toast.makeText(EmployeeAddActivity.this, "网络未连接", Toast.LENGTH_SHORT);
                    tt.setGravity(Gravity.CENTER, 0, 0);
                    tt.show();
                    // INTERNET_FAIL has no case in the handler, so the message only hides the loading
                    // overlay and clears saveBoolean.
                    handler.sendEmptyMessage(INTERNET_FAIL);
                    break;
                }
                // Checks run in a fixed order: name, phone, sex, job, store (role 0 only),
                // account, password. The first failure shows its message and breaks before
                // anything is sent.
                HashMap<String, String> hashMap = new HashMap<>();
                if (TextUtils.isEmpty(realname)) {
                    ConstraintUtils.showMessageCenter(this, "员工姓名不能为空");
                    break;
                }
                hashMap.put("realname", realname);//姓名
                // Because mobilePhone is a long, its string form is never empty. The -1 sentinel
                // is what blocks a save when no number was entered.
                if (TextUtils.isEmpty("" + mobilePhone) || "-1".equals("" + mobilePhone)) {
                    ConstraintUtils.showMessageCenter(this, "手机号码不能为空");
                    break;
                }
                hashMap.put("mobilePhone", "" + mobilePhone);//手机号码
                if (!"0".equals("" + sex) && !"1".equals("" + sex)) {
                    ConstraintUtils.showMessageCenter(this, "员工性别不能为空");
                    break;
                }
                hashMap.put("sex", "" + sex);//员工性别
                // The string of an int is never empty, so enable is put into the map on every
                // save.
                if (!TextUtils.isEmpty("" + enable)) {//状态
                    hashMap.put("enable", "" + enable);
                }
                if (!"1".equals("" + type) && !"2".equals("" + type)) {
                    ConstraintUtils.showMessageCenter(this, "员工职位不能为空");
                    break;
                }
                hashMap.put("type", "" + type);//员工职位


                // Only role 0 must pick a store. Other roles send no storeId key at all.
                if (role == 0) {
                    if ("-1".equals("" + storeId)) {
                        ConstraintUtils.showMessageCenter(this, "所属门店不能为空");
                        break;
                    }
                    hashMap.put("storeId", "" + storeId);
                }

                if (TextUtils.isEmpty(username)) {
                    ConstraintUtils.showMessageCenter(this, "登录账号不能为空");
                    break;
                }
                hashMap.put("username", username);//必填

                if (TextUtils.isEmpty(password)) {
                    ConstraintUtils.showMessageCenter(this, "登录密码不能为空");
                    break;
                }
                hashMap.put("password", password);//必填

                if (!TextUtils.isEmpty(link)) {//员工头像
                    hashMap.put("portrait", link);
                }

                // The map and the handler are passed to the service. Handler codes 200 and 201
                // report save success and failure, and codes 1000 to 1003 and 1111 show messages
                // or log out.
                EmployeeChangeInfoService employeeChangeInfoService = new EmployeeChangeInfoService(role, token, hashMap, handler, false);
                employeeChangeInfoService.changeEmployeeInfoEdit();
                break;

            //下面是员工头像的相机 相册  以及其监听
            case R.id.tw_camera:
                // Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra,
                // which onActivityResult saves to a file itself.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
                alertDialog.dismiss();
                break;
            case R.id.tw_photo_album:
                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent1, REQUEST_ALBUM_CODE);
                alertDialog.dismiss();
                break;
            case R.id.bn_cancle:
                popupWindowMessage.dismiss();
                break;
            case R.id.bn_ok:
                // The popup's confirm button leaves without saving. Its cancel button only closes
                // the popup.
                popupWindowMessage.dismiss();
                finish();
                break;
        }
    }

    private void showJobDialog() {
        // DialogChooseYourself is given twJob along with the choices. This callback only maps the
        // picked text to the job code, 1 or 2, and any other text leaves type unchanged.
        DialogChooseYourself dialogChooseYourself = new DialogChooseYourself(this, jobArr, twJob) {
            @Override
            public void writeOkButtonYouselfSuccess(String object) {
                if ("店长".equals(object)) {
                    type = 1;
                } else if ("店员".equals(object)) {
                    type = 2;
                }
            }
        };
        dialogChooseYourself.showDialog();
    }

    private void showSexDialog() {
        DialogChooseYourself dialogChooseYourself = new DialogChooseYourself(this, sexArr, twSex) {
            @Override
            public void writeOkButtonYouselfSuccess(String object) {
                if ("男".equals(object)) {
                    sex = 0;
                } else if ("女".equals(object)) {
                    sex = 1;
                }
            }
        };
        dialogChooseYourself.showDialog();

    }

    private void showPassWordDialog() {
        DialogEditYourself passwordDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText edit) {
                // Returns testPassword's result, so the dialog callback reports false both for
                // empty input and for input that breaks the 6-16 letter-and-digit rule.
                return testPassword(edit);
            }

            @Override
            public void editStyleYouself(EditText edit) {
                edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            @Override
            public int countSizeYouself() {
                // 16 equals the upper bound of the 6-16 length rule in testPassword.
                return 16;
            }
        };
        passwordDialog.showTextDialog("请输入登录密码");
        passwordDialog.setInputShow();
    }


    private void showRealNameDialog() {
        DialogEditYourself realNameDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText edit) {
                // Stores the name only when it is non-empty and returns that outcome. Whitespace
                // is not trimmed, so a name of only spaces is accepted.
                boolean realnameFlag = false;
                String realnameTemp = edit.getText().toString();
                if (TextUtils.isEmpty(realnameTemp)) {
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "姓名不能为空");
                } else {
                    realname = realnameTemp;
                    twRealname.setText(realname);
                    realnameFlag = true;
                }
                return realnameFlag;
            }

            @Override
            public void editStyleYouself(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int countSizeYouself() {
                return 16;
            }
        };
        realNameDialog.showTextDialog("请输入姓名");
        realNameDialog.setInputShow();
    }

    private void showUserNameDialog() {
        DialogEditYourself userNameDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText edit) {
                boolean usernameFlag = false;
                String usernameTemp = edit.getText().toString();
                if (TextUtils.isEmpty(usernameTemp)) {
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "账号不能为空");
                } else if (usernameTemp.matches("^[a-zA-Z\\d]{6,16}$")) {//6-16位英语+数字
                    // The outer pattern already limits input to 6-16 letters and digits. This
                    // rejects input that is all letters or all digits, so "ab12cd" is stored while
                    // "abcdef" and "123456" are refused.
                    if (usernameTemp.matches("^[a-zA-Z]{6,16}$") || usernameTemp.matches("^[\\d]{6,16}$")) {
                        ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "请输入6-16位字母+数字组合");
                    } else {
                        username = usernameTemp;
                        twUsername.setText(username);
                        usernameFlag = true;
                    }

                } else {
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "请输入6-16位字母+数字组合");
                }
                return usernameFlag;
            }

            @Override
            public void editStyleYouself(EditText edit) {
                edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            @Override
            public int countSizeYouself() {
                return 16;
            }
        };
        userNameDialog.showTextDialog("请输入登录账号");
        userNameDialog.setInputShow();
    }

    private void showPhoneDialog() {
        DialogEditYourself phoneDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText edit) {
                boolean flagPhone = false;//true:正确  false:错误
                String mobilePhoneTemp = edit.getText().toString();
                if (testPhoneNum(mobilePhoneTemp)) {
                    // testPhoneNum allows only 11 digits, so parseLong cannot overflow here. For
                    // example, 13812345678 is stored as that long value.
                    mobilePhone = Long.parseLong(mobilePhoneTemp);
                    twPhoneNumber.setText(mobilePhone + "");
                    flagPhone = true;
                } else {
                    ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "请输入正确手机号");
                }
                return flagPhone;
            }

            @Override
            public void editStyleYouself(EditText edit) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            @Override
            public int countSizeYouself() {
                // 11 is the full length that testPhoneNum needs: 1, one of 3 to 9, and 9 digits.
                return 11;
            }
        };
        phoneDialog.showTextDialog("请输入手机号");
        phoneDialog.setInputShow();
    }

    /**
     * 认证手机号码
     */
    private boolean testPhoneNum(String mobiles) {
        // The regex accepts exactly 11 digits starting 13 to 19, e.g. 13812345678 and
        // 17012345678 match.
        String telRegex = "^1[3-9]\\d{9}$";
        // The pattern is compiled again on each call, and m.matches() tests the whole string, not
        // a substring.
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * 显示上传头像的dialog
     */
    private void showDialog() {
        // show() runs before the window is changed, so window.setContentView replaces the dialog's
        // content. The findViewById calls below then search the dialog_icon_show layout.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_icon_show);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, content height and bottom gravity make the dialog sit as a sheet at the foot
        // of the screen.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.dialog_menu_info_icon_color_bg);

        TextView camera = (TextView) alertDialog.findViewById(R.id.tw_camera);
        TextView photoAlbum = (TextView) alertDialog.findViewById(R.id.tw_photo_album);
        TextView cancel = (TextView) alertDialog.findViewById(R.id.tw_cancel);
        // The three buttons send their clicks to this activity's onClick, where the tw_camera,
        // tw_photo_album and tw_cancel cases use the alertDialog field.
        camera.setOnClickListener(this);
        photoAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    private void setText(String text, TextView textView) {
        // Null and empty text both become "", so a missing value clears the view instead of
        // showing stale text.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA_CODE://相机拍摄照片获得头像
                switch (resultCode) {
                    // A cancelled result matches no case and leaves the avatar as it was.
                    case RESULT_OK:
                        // If external storage is not mounted, the method returns, and the photo is
                        // neither saved nor uploaded.
                        String sdStatus = Environment.getExternalStorageState();
                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  // 检测sd是否可用
                            Log.v("TestFile",
                                    "SD card is not avaiable/writeable right now.");
                            return;
                        }
                        Bundle bundle = data.getExtras();
                        // The camera puts its thumbnail bitmap under the "data" key because no
                        // output file was requested.
                        Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
                        FileOutputStream outputStream = null;
                        // The photo is written to a "QRCode" folder at the root of external
                        // storage, created on first use.
                        File file = new File(Environment.getExternalStorageDirectory(), "QRCode");
                        if (!file.exists())
                            file.mkdir();
                        String name;
                        // A current-millis name gives each capture its own file, so a new photo
                        // never overwrites an earlier one.
                        name = System.currentTimeMillis() + ".jpg";
                        File out = new File(file, name);
                        // fileName keeps the path for two uses: the upload below and the Glide
                        // preview once the handler receives UP_LOAD_FILE_SUCCESS.
                        fileName = out.getAbsolutePath();
                        try {
                            outputStream = new FileOutputStream(fileName);
                            // JPEG quality 100 is the highest quality setting, so the file keeps
                            // as much detail as the camera thumbnail has.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把数据写入文件
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outputStream != null) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The file has already been saved by this point, so when offline it stays
                        // on disk but is not uploaded.
                        if (!InternetUtils.isNetworkConnected(EmployeeAddActivity.this)) {
                            Toast tt = Toast.makeText(EmployeeAddActivity.this, "网络未连接", Toast.LENGTH_SHORT);
                            tt.setGravity(Gravity.CENTER, 0, 0);
                            tt.show();
                            handler.sendEmptyMessage(INTERNET_FAIL);
                            break;
                        }
                        // The overlay stays visible until the handler receives the upload result,
                        // because every handled message calls loadingHide.
                        loadingShow();
                        // The current job code in type is passed along, and is -1 if no job has
                        // been picked yet.
                        PersonInfoAction personInfoAction = new PersonInfoAction(EmployeeAddActivity.this, fileName, handler, type);
                        personInfoAction.upLoadFile();
                        break;
                }
                break;
            case REQUEST_ALBUM_CODE://相册
                switch (resultCode) {
                    case RESULT_OK:
                        Uri uri = data.getData();
                        // GetAlbumImageUrl turns the content Uri into a file path, which serves
                        // both the upload and the later preview.
                        fileName = GetAlbumImageUrl.getPath(this, uri);
                        if (!InternetUtils.isNetworkConnected(EmployeeAddActivity.this)) {
                            Toast tt = Toast.makeText(EmployeeAddActivity.this, "网络未连接", Toast.LENGTH_SHORT);
                            tt.setGravity(Gravity.CENTER, 0, 0);
                            tt.show();
                            handler.sendEmptyMessage(INTERNET_FAIL);
                            break;
                        }
                        loadingShow();
                        PersonInfoAction personInfoAction = new PersonInfoAction(EmployeeAddActivity.this, fileName, handler, type);
                        personInfoAction.upLoadFile();
                        break;
                }
                break;
            case REQUEST_STORENAME_CODE:
                switch (resultCode) {
                    case RESULT_CODE:
                        String storeNameTemp = data.getStringExtra("storeName");
                        int storeIdTemp = data.getIntExtra("storeId", -1);
                        // A store with no id comes in as -1 from the default of getIntExtra. It is
                        // refused so that storeId keeps its sentinel and the save still asks for a
                        // store.
                        if (storeIdTemp == -1) {
                            ConstraintUtils.showMessageCenter(EmployeeAddActivity.this, "请选择正确门店");
                            break;
                        }
                        storeId = storeIdTemp;
                        storeName = storeNameTemp;
                        twStorename.setText(storeName);
                        break;
                }
                break;
        }
    }

    private boolean testPassword(EditText edit) {
        // The two negative lookaheads reject strings made only of digits or only of letters. The
        // class then requires 6-16 ASCII letters or digits, so "abc123" passes while "abcdef" and
        // "123456" fail.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        // The input is trimmed first, so " abc123 " is stored as "abc123". This local shadows the
        // field, which is why the field is written as this.password.
        String password = edit.getText().toString().trim();
        Matcher m = p.matcher(password);
        boolean rs = false;
        if (!password.isEmpty()) {
            rs = m.matches();
            if (rs) {
                this.password = password;
                // The accepted password is shown in plain text in twPassword.
                twPassword.setText(this.password);
            } else {
                ConstraintUtils.showMessageCenter(this, "请输入6-16位字母+数字组合");
            }
        } else {
            ConstraintUtils.showMessageCenter(this, "密码不能为空");
        }
        return rs;
    }


    private void warningDialog(String msg) {
        View popView = View.inflate(this, R.layout.popupwindow_message, null);
        Button btnOk = (Button) popView.findViewById(R.id.bn_ok);
        Button btnCancle = (Button) popView.findViewById(R.id.bn_cancle);
        btnCancle.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        TextView message = (TextView) popView.findViewById(R.id.tw_message);
        message.setText(msg);
        // A MATCH_PARENT popup covers the whole screen, with its buttons wired to this activity's
        // onClick cases bn_ok and bn_cancle.
        popupWindowMessage = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The colour is ARGB: alpha 0x33, about 20% opacity, over a grey, which tints the screen
        // behind the message.
        popView.setBackgroundColor(Color.parseColor("#33505050"));
        popupWindowMessage.setFocusable(true);// 取得焦点
        //注意  要是点击外部空白处弹框消息  必须给弹框设置一个背景色  不然是不起作用的
        popupWindowMessage.setBackgroundDrawable(new BitmapDrawable());
        //点击外部消失
        popupWindowMessage.setOutsideTouchable(true);
        //设置可以点击
        popupWindowMessage.setTouchable(true);
        // Anchored below the toolbar with no offset. The popupWindowMessage field lets the onClick
        // cases dismiss it.
        popupWindowMessage.showAsDropDown(toolbar, 0, 0);
    }


    public void loadingShow() {
        // LoadingUtil gets the loading image to animate, and the container is made visible here.
        // loadingHide only hides the container.
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }

}
