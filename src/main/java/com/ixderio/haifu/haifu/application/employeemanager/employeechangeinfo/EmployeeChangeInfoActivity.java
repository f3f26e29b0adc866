/*
 * Lets the user edit one employee record passed in through the Intent and send the changes to the
 * server. onCreate reads the caller's token and role, initView wires the rows, and showData copies
 * the record into editable fields and onto the screen. The row dialogs, the photo picker and the
 * store picker each overwrite one of those fields. Save packs the non-empty fields into a map for
 * EmployeeChangeInfoService, and every reply, like the photo upload result, comes back as a
 * message on the shared handler.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeechangeinfo;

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
import com.ixderio.haifu.haifu.application.employeemanager.SetImageIcon;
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

/**
 * A single onClick serves the editable rows, the toolbar save button, the photo-choice dialog
 * buttons and the warning popup buttons, all of which register this activity as their listener.
 */
public class EmployeeChangeInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView btnFuncotion;

    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;

    private LinearLayout llEmployeeInfoIcon;
    private TextView twFirstName;
    private ImageView ivIcon;

    private LinearLayout llStorename;
    private TextView twStorename;
    private LinearLayout llJob;
    private TextView twJob;

    private LinearLayout llRealname;
    private TextView twRealname;
    private LinearLayout llSex;
    private TextView twSex;
    private LinearLayout llPhoneNumber;
    private TextView twPhoneNumber;
    private LinearLayout llUsername;
    private TextView twUsername;

    private SwitchViewCommen swStatus;

    //修改信息时用到的信息
    private int id;
    /**
     * These fields are the working copy of the record: showData seeds them, the dialogs and
     * pickers change them, and the save branch of onClick reads them back into the request map.
     */
    private int storeId;
    private String username;
    private int type;
    private String realname;
    private int sex;
    /**
     * Held as a long, so it is only set from text that testPhoneNum has already accepted, and it
     * is turned back into text with "" + mobilePhone.
     */
    private long mobilePhone;
    private int enable;
    private String portrait;
    private String token;
    private String storeName;
    /**
     * Read from the stored "type" preference. Role 0 may pick a store and sends storeId; role 1
     * loses the row's drawable, and getHashMap drops storeId.
     */
    private int role;

    //上一个页面传递过来的数据
    private int position;
    /**
     * When this is null, showData skips everything, so the views stay blank and the fields keep
     * their zero or null defaults.
     */
    private EmployeeInfo employeeInfo;

    //职位数据
    private static final String[] jobArr = {"店长", "店员"};

    //性别数据
    private static final String[] sexArr = {"男", "女"};

    /**
     * The result code SelectStoreActivity must return; any other result from the store request is
     * ignored.
     */
    private static final int RESULT_CODE = 1001;
    private static final int REQUEST_STORENAME_CODE = 101;
    //照相REQUEST值
    private static final int REQUEST_CAMERA_CODE = 1;
    //相册REQUEST值
    private static final int REQUEST_ALBUM_CODE = 2;

    /**
     * Message codes this activity sends or expects on its handler; INTERNET_FAIL has no case of
     * its own, so it only triggers the loading-hide step.
     */
    private static final int GET_DATA_SUCCESS = 200;
    private static final int GET_DATA_FAIL = 201;
    private static final int UP_LOAD_FILE_SUCCESS = 100;
    private static final int INTERNET_FAIL = 203;

    //文件头像路径
    private String fileName;

    //上传成功后的头像链接
    private String link;

    //选择照片Dialog
    private AlertDialog alertDialog;
    private AlertDialog alertDialogJob;

    /**
     * Created on the main thread with the no-argument constructor, so it handles messages on that
     * thread's looper and can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, known or not, so any reply from a service or action also
            // clears the loading overlay started by loadingShow.
            loadingHide();
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "保存成功");
                    finish();
                    break;
                case GET_DATA_FAIL:
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "操作失败");
                    break;
                case UP_LOAD_FILE_SUCCESS:
                    // Keeping the uploaded link marks the record as changed for isInfoChange and
                    // makes the save branch send it as "portrait".
                    link = (String) msg.obj;
                    twFirstName.setVisibility(View.INVISIBLE);
                    ivIcon.setVisibility(View.VISIBLE);
                    // The preview loads the local file that was just uploaded, not the returned
                    // link, into the round icon.
                    Glide.with(getApplicationContext()).load(fileName).transform(new GlideCircleTransform(EmployeeChangeInfoActivity.this)).into(ivIcon);
                    break;
                // These codes hand off to LogoutUtils; the 1111 case passes this same handler, so
                // follow-up messages from it land back in this switch.
                case 1111:
                    LogoutUtils.logout(EmployeeChangeInfoActivity.this, handler);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(EmployeeChangeInfoActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "操作失败");
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, errMsg);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, errMsgLogout);
                    break;
            }
        }
    };
    //标记是否保存
    private Boolean saveBoolean = false;
    /**
     * Built fresh by warningDialog each time it runs, and dismissed by the bn_cancle or bn_ok
     * branch of onClick.
     */
    private PopupWindow popupWindowMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_change_info);

        //app状态栏颜色设置
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));

        // Registers the screen with the application object so it can be tracked alongside the
        // other open activities.
        MyApplication.getInstance().addActivity(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("信息修改");
        // The view is cast to Button but stored in a TextView field; only text, visibility and the
        // click listener are used.
        btnFuncotion = (Button) findViewById(R.id.btn_funcotion);
        btnFuncotion.setVisibility(View.VISIBLE);
        btnFuncotion.setOnClickListener(this);
        btnFuncotion.setText("保存");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         // Back navigation checks for edits first: unchanged
                                                         // data leaves at once, otherwise the warning popup
                                                         // asks before leaving.
                                                         isInfoChange();
                                                         if (saveBoolean) {
                                                             finish();
                                                         } else {
                                                             String msg = "当前设置未保存，确定退出？";
                                                             warningDialog(msg);
                                                         }
                                                     }
                                                 }
            );
        }
        Intent intent = getIntent();
        // Defaults to -1 when the caller gives no position; showData passes position - 1 on to
        // SetImageIcon.
        position = intent.getIntExtra("position", -1);
        employeeInfo = (EmployeeInfo) intent.getSerializableExtra("employeeInfo");

        // Token and role must be loaded before initView, because initView chooses the store-row
        // behaviour from role. showData comes after initView because it writes into the views
        // found there.
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", null);
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);

        initView();
        showData();
    }

    /**
     * Sets saveBoolean to true only when every edited field still equals the value passed in and
     * no new photo was uploaded; it never sets it back to false, so once true it stays true for the
     * life of the screen.
     */
    private void isInfoChange() {
        if (employeeInfo != null) {
            try {
                if (
                        this.id == employeeInfo.id
                                && this.storeId == employeeInfo.storeId
                                && this.type == employeeInfo.type
                                && this.sex == employeeInfo.sex
                                && this.mobilePhone == employeeInfo.mobilePhone
                                && this.enable == employeeInfo.enable
                                && this.portrait == employeeInfo.portrait
                                && this.storeName == employeeInfo.storeName
                                && this.realname == employeeInfo.realname
                                && this.username == employeeInfo.username
                                && this.link == null
                ) {
                    saveBoolean = true;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Both the baseline that isInfoChange compares against and the editable fields start from the
     * same employeeInfo values.
     */
    private void showData() {
        if (employeeInfo != null) {
            //初始化修改信息时用到的数据
            this.id = employeeInfo.id;
            this.storeId = employeeInfo.storeId;
            this.portrait = employeeInfo.portrait;
            this.storeName = employeeInfo.storeName;
            this.type = employeeInfo.type;
            this.realname = employeeInfo.realname;
            this.sex = employeeInfo.sex;
            this.mobilePhone = employeeInfo.mobilePhone;
            this.enable = employeeInfo.enable;
            this.username = employeeInfo.username;
            // Index handed to SetImageIcon along with name and portrait; for example, position 3
            // gives index 2.
            SetImageIcon.setImage(this, realname, portrait, position - 1, twFirstName, ivIcon);
            setText(storeName, twStorename);
            // Type codes map 1 to 店长 and 2 to 店员, the reverse of showJobDialog. Any other code
            // leaves the job text as the layout set it.
            if (type == 1) {
                setText("店长", twJob);
            } else if (type == 2) {
                setText("店员", twJob);
            }
            setText(realname, twRealname);
            // Sex codes map 0 to 男 and 1 to 女, matching showSexDialog; other values leave the row
            // unchanged.
            if (sex == 0) {
                setText("男", twSex);
            } else if (sex == 1) {
                setText("女", twSex);
            }
            // The long is shown as plain digits, for example 13812345678.
            setText("" + mobilePhone, twPhoneNumber);
            setText(username, twUsername);
            // An enable value of 0 shows the switch on and any other value shows it off, mirroring
            // the listener in initView.
            if (enable == 0) {
                swStatus.setSwitchStatus(true);
            } else {
                swStatus.setSwitchStatus(false);
            }
        }
    }

    /**
     * Finds every view and attaches click handling; it must run before showData and before any
     * click can reach onClick.
     */
    private void initView() {
        llEmployeeInfoIcon = (LinearLayout) findViewById(R.id.ll_employee_info_icon);
        twFirstName = (TextView) findViewById(R.id.tw_first_name);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);

        llStorename = (LinearLayout) findViewById(R.id.ll_storename);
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

        swStatus = (SwitchViewCommen) findViewById(R.id.sw_status);

        // Only role 0 gets a click handler on the store row, so the other roles cannot open
        // SelectStoreActivity.
        if (role == 0) {
            llStorename.setOnClickListener(this);
        } else if (role == 1) {
            twStorename.setCompoundDrawables(null, null, null, null);
        }

        llEmployeeInfoIcon.setOnClickListener(this);
        llJob.setOnClickListener(this);
        llRealname.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llPhoneNumber.setOnClickListener(this);
        llUsername.setOnClickListener(this);

        // Switch on stores enable = 0 and off stores 1, so flipping it twice returns to the
        // original value.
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
        // tw_camera, tw_photo_album and tw_cancel exist only in the layout showDialog puts in
        // alertDialog, so alertDialog is set whenever those cases run. bn_ok and bn_cancle
        // likewise come from warningDialog's popup.
        switch (view.getId()) {
            case R.id.ll_employee_info_icon:
                showDialog();
                break;
            case R.id.ll_storename:
                Intent intentStore = new Intent(EmployeeChangeInfoActivity.this, SelectStoreActivity.class);
                startActivityForResult(intentStore, REQUEST_STORENAME_CODE);
                break;
            case R.id.ll_job:
                showJobDialog();
                break;
            case R.id.ll_realname:
                showRealNameDialog();
                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.ll_phone_number:
                showPhoneDialog();
                break;
            case R.id.ll_username:
                showUserNameDialog();
                break;
            case R.id.tw_cancel:
                alertDialog.dismiss();
                break;
            case R.id.btn_funcotion:
                // Numeric fields always reach the map as strings such as "0". Text fields that are
                // null or empty are dropped by getHashMap, so "portrait" is sent only after an
                // upload has set link.
                if (InternetUtils.isNetworkConnected(this)) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    getHashMap("id", "" + id, hashMap);
                    getHashMap("realname", realname, hashMap);
                    getHashMap("mobilePhone", "" + mobilePhone, hashMap);
                    getHashMap("sex", "" + sex, hashMap);
                    getHashMap("enable", "" + enable, hashMap);
                    getHashMap("type", "" + type, hashMap);
                    // storeId is added only for role 0; getHashMap also drops it for role 1, and
                    // other roles skip it here.
                    if (role == 0) {
                        getHashMap("storeId", "" + storeId, hashMap);
                    }
                    getHashMap("username", username, hashMap);
                    getHashMap("portrait", link, hashMap);
                    // The service is given the handler, so the save result returns as a message:
                    // GET_DATA_SUCCESS shows a toast and finishes, GET_DATA_FAIL shows a failure
                    // toast.
                    EmployeeChangeInfoService employeeChangeInfoService = new EmployeeChangeInfoService(role, token, hashMap, handler, true);
                    employeeChangeInfoService.changeEmployeeInfoEdit();
                } else {
                    Toast tt = Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT);
                    tt.setGravity(Gravity.CENTER, 0, 0);
                    tt.show();
                    // No request was started here; the empty message only runs the handler's
                    // loading-hide step.
                    handler.sendEmptyMessage(INTERNET_FAIL);
                }
                break;
            case R.id.tw_camera:
                // Without an output URI the camera app returns a small bitmap in the "data" extra,
                // which onActivityResult reads.
                Intent intent = new
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
                alertDialog.dismiss();
                break;
            case R.id.tw_photo_album:
                Intent albumIntent = new Intent();
                albumIntent.setType("image/*");
                albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(albumIntent, REQUEST_ALBUM_CODE);
                alertDialog.dismiss();
                break;
            case R.id.bn_cancle:
                popupWindowMessage.dismiss();
                break;
            case R.id.bn_ok:
                popupWindowMessage.dismiss();
                finish();
                break;
        }
    }

    /**
     * twJob is handed to the dialog, and the override turns the chosen label back into type 1 or
     * 2. A label outside jobArr leaves type unchanged.
     */
    private void showJobDialog() {
        DialogChooseYourself dialogChooseYourself = new DialogChooseYourself(this, jobArr, twJob) {
            @Override
            public void writeOkButtonYouselfSuccess(String item) {
                if ("店长".equals(item)) {
                    EmployeeChangeInfoActivity.this.type = 1;
                } else if ("店员".equals(item)) {
                    EmployeeChangeInfoActivity.this.type = 2;
                }
            }
        };
        dialogChooseYourself.showDialog();
    }

    /**
     * Same pattern as the job dialog: the chosen label sets sex to 0 or 1 and any other label
     * changes nothing.
     */
    private void showSexDialog() {
        DialogChooseYourself dialogChooseYourself = new DialogChooseYourself(this, sexArr, twSex) {
            @Override
            public void writeOkButtonYouselfSuccess(String item) {
                if ("男".equals(item)) {
                    EmployeeChangeInfoActivity.this.sex = 0;
                } else if ("女".equals(item)) {
                    EmployeeChangeInfoActivity.this.sex = 1;
                }
            }
        };
        dialogChooseYourself.showDialog();
    }

    /**
     * An empty entry shows a toast and returns false. A non-empty one is stored and shown, then
     * returns true.
     */
    private void showRealNameDialog() {
        DialogEditYourself realNameDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                String realnameTemp = editYourself.getText().toString();

                if (TextUtils.isEmpty(realnameTemp)) {
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "姓名不能为空");
                    return false;
                } else {
                    EmployeeChangeInfoActivity.this.realname = realnameTemp;
                    EmployeeChangeInfoActivity.this.twRealname.setText(realname);

                    return true;
                }
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                editYourself.setInputType(InputType.TYPE_CLASS_TEXT);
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
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                // Accepts 6 to 16 letters and digits that include at least one of each. For
                // example, "abc123" passes, "abcdef" and "123456" fail the second test, and
                // "abc12" fails the first.
                String usernameTemp = editYourself.getText().toString();
                boolean b = false;
                if (TextUtils.isEmpty(usernameTemp)) {
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "账号不能为空");
                } else if (usernameTemp.matches("^[a-zA-Z\\d]{6,16}$")) {
                    if (usernameTemp.matches("^[a-zA-Z]{6,16}$") || usernameTemp.matches("^[\\d]{6,16}$")) {
                        ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "请输入6-16位字母+数字组合");
                    } else {
                        EmployeeChangeInfoActivity.this.username = usernameTemp;
                        EmployeeChangeInfoActivity.this.twUsername.setText(username);
                        b = true;
                    }
                } else {
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "请输入6-16位字母+数字组合");
                }
                return b;
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                editYourself.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            @Override
            public int countSizeYouself() {
                return 16;
            }
        };
        userNameDialog.showTextDialog("请输入登录账号");
        userNameDialog.setInputShow();
    }

    /**
     * testPhoneNum admits only eleven digits, so Long.parseLong always gets a value that fits and
     * can parse.
     */
    private void showPhoneDialog() {
        DialogEditYourself phoneDialog = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                String mobilePhoneTemp = editYourself.getText().toString();
                if (testPhoneNum(mobilePhoneTemp)) {
                    EmployeeChangeInfoActivity.this.mobilePhone = Long.parseLong(mobilePhoneTemp);
                    EmployeeChangeInfoActivity.this.twPhoneNumber.setText("" + mobilePhone);
                    return true;
                } else {
                    ConstraintUtils.showMessageCenter(EmployeeChangeInfoActivity.this, "请输入正确手机号");
                }
                return false;
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                editYourself.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            @Override
            public int countSizeYouself() {
                return 11;
            }
        };
        phoneDialog.showTextDialog("请输入手机号");
        phoneDialog.setInputShow();
    }

    private boolean testPhoneNum(String text) {
        // Eleven digits starting 13 to 19, e.g. 13812345678 and 17712345678 match.
        String str = "^1[3-9]\\d{9}$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();

    }

    /**
     * The dialog is shown before its window content is replaced, and only then are tw_camera,
     * tw_photo_album and tw_cancel looked up on it. This ordering is why they are found.
     */
    private void showDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_icon_show);

        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, natural height and bottom gravity make the choice list sit at the bottom
        // edge of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        window.setBackgroundDrawableResource(R.drawable.dialog_menu_info_icon_color_bg);

        TextView camera = (TextView) alertDialog.findViewById(R.id.tw_camera);
        TextView photoAlbum = (TextView) alertDialog.findViewById(R.id.tw_photo_album);
        TextView cancel = (TextView) alertDialog.findViewById(R.id.tw_cancel);

        // All three options route through this activity's onClick, which both launches the picker
        // and dismisses alertDialog.
        camera.setOnClickListener(this);
        photoAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * Null or empty text clears the view rather than showing a literal "null".
     */
    private void setText(String text, TextView textView) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Skips storeId for role 1 and skips any null or empty value. Otherwise it puts the pair, and
     * a repeated key replaces the earlier value.
     */
    private void getHashMap(String key, String value, HashMap<String, String> hashMap) {
        if ("storeId".equals(key) && role == 1) {
        } else if (TextUtils.isEmpty(value)) {
        } else {
            hashMap.put(key, value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes are independent. Results other than RESULT_OK for the pickers,
        // or RESULT_CODE for the store picker, fall through without any change.
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        String sdStatus = Environment.getExternalStorageState();
                        // When external storage is not mounted, the photo is neither saved nor
                        // uploaded, and fileName keeps its previous value.
                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
                            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                            return;
                        }
                        Bundle bundle = data.getExtras();
                        Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
                        FileOutputStream outputStream = null;
                        //以File对象初始化表示的抽象路径来创建目录
                        File appDir = new File(Environment.getExternalStorageDirectory(), "QRCode");
                        if (!appDir.exists()) {
                            //创建一个目录
                            appDir.mkdir();
                        }
                        // The file name is the current time in milliseconds plus ".jpg", so two
                        // shots land in different files unless taken in the same millisecond.
                        String imageName = System.currentTimeMillis() + ".jpg";
                        File file = new File(appDir, imageName);
                        //返回JPG文件的绝对路径
                        fileName = file.getAbsolutePath();
                        try {
                            //打开输出流，写字节到文件中
                            outputStream = new FileOutputStream(fileName);
                            //压缩图片
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                //刷新并且关闭流
                                if (outputStream != null) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        //上传图片
                        if (InternetUtils.isNetworkConnected(this)) {
                            loadingShow();
                            PersonInfoAction action = new PersonInfoAction(this, fileName, handler, type);
                            action.upLoadFile();
                        } else {
                            Toast tt = Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT);
                            tt.setGravity(Gravity.CENTER, 0, 0);
                            tt.show();
                            handler.sendEmptyMessage(INTERNET_FAIL);
                        }

                        break;
                }
                break;
            //相册
            case REQUEST_ALBUM_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        Uri uri = data.getData();

                        // GetAlbumImageUrl turns the returned content URI into a file path, which
                        // is then uploaded the same way as a camera photo.
                        fileName = GetAlbumImageUrl.getPath(this, uri);

                        //上传图片
                        if (InternetUtils.isNetworkConnected(this)) {
                            loadingShow();
                            PersonInfoAction action = new PersonInfoAction(this, fileName, handler, type);
                            action.upLoadFile();
                        } else {
                            Toast tt = Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT);
                            tt.setGravity(Gravity.CENTER, 0, 0);
                            tt.show();
                            handler.sendEmptyMessage(INTERNET_FAIL);
                        }
                        break;
                }
                break;
            case REQUEST_STORENAME_CODE:
                switch (resultCode) {
                    // The picker must return RESULT_CODE (1001) with a storeId extra. A missing id
                    // reads as -1 and is rejected with a toast, leaving the old store in place.
                    case RESULT_CODE:
                        String storeNameTemp = data.getStringExtra("storeName");
                        int storeIdTemp = data.getIntExtra("storeId", -1);
                        if (storeIdTemp == -1) {
                            ConstraintUtils.showMessageCenter(this, "请选择正确门店");
                        } else {
                            this.storeId = storeIdTemp;
                            this.storeName = storeNameTemp;
                            twStorename.setText(storeName);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Shows a full-screen confirm popup below the toolbar. bn_cancle only closes it, while bn_ok
     * closes it and finishes the activity through onClick.
     */
    private void warningDialog(String msg) {
        View popView = View.inflate(EmployeeChangeInfoActivity.this, R.layout.popupwindow_message, null);
        Button btnOk = (Button) popView.findViewById(R.id.bn_ok);
        Button btnCancle = (Button) popView.findViewById(R.id.bn_cancle);
        btnCancle.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        TextView message = (TextView) popView.findViewById(R.id.tw_message);
        message.setText(msg);
        //创建窗体
        popupWindowMessage = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.setBackgroundColor(Color.parseColor("#33505050"));

        popupWindowMessage.setFocusable(true);
        // A non-null background drawable together with outside-touchable lets a tap outside the
        // content close the popup.
        popupWindowMessage.setBackgroundDrawable(new BitmapDrawable());
        popupWindowMessage.setOutsideTouchable(true);
        popupWindowMessage.setTouchable(true);

        // Anchored under the toolbar at offset 0,0, so the popup covers the area below it.
        popupWindowMessage.showAsDropDown(toolbar, 0, 0);
    }

    /**
     * Starts the loading animation on loadingImageView and reveals its container. The handler's
     * first step hides it again.
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the container; the animation started in loadingShow is not stopped here.
     */
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
