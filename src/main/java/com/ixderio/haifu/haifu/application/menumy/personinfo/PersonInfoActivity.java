/*
 * Shows the signed-in account's profile and lets the user change it, using one of two layouts
 * chosen by the account type stored in MyInfoUtils preferences. The values on screen are always
 * read back from those preferences by myInfo, not from network replies directly. A captured or
 * picked photo is handed to PersonInfoAction for upload, and replies arrive as Message codes on
 * the shared handler. The handler chains the steps: upload success starts an edit request, edit
 * success starts a profile fetch, and fetch success triggers a redraw. Every message the handler
 * receives first hides the loading overlay.
 */
package com.ixderio.haifu.haifu.application.menumy.personinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.base.component.utils.CommonUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.GetAlbumImageUrl;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import qiu.niorgai.StatusBarCompat;

/**
 * 个人信息页面
 */
public class PersonInfoActivity extends AppCompatActivity {
    private int type;                //商家(0)、门店(1)、店员(2)标识符
    /**
     * Read in myInfo only for types 1 and 2. -1 means unset, 0 is shown as 男 and 1 as 女, and the
     * value is resent unchanged when a new portrait is saved.
     */
    private int sex;
    private String storeName;
    private String username, mobilePhone, realname, portraitUrl;
    private String merchantName;
    private Toolbar toolsbar;
    private TextView title, phoneNumber, firstName, accountNumber;
    private TextView merchant, gender, belongStoreName, name, contacts;
    private Button printBtn;
    private ImageView icon, loadingImageView;
    private LinearLayout llPhoneNumber, llGender, llName, llContacts, personalInfoIcon, ltLoadRefresh;
    /**
     * Request codes that onActivityResult uses to tell a camera photo from an album pick.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_ALBUM_CODE = 2;
    /**
     * These three values must equal the same-named constants in PersonInfoService, which posts
     * them to this handler as plain ints.
     */
    private static final int UP_LOAD_FILE_SUCCESS = 100;
    private static final int CHANGE_SUCCESS = 101;
    private static final int CHANGE_FAIL = 103;
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Network callbacks that post here therefore update views on the UI thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errMsg;
            String errMsgLogout;
            // Runs before any branch, so even an unlisted code clears the overlay.
            loadingHide();
            switch (msg.what) {
                //个人信息刷新成功
                case 4:
                    // Code 4 comes from PersonInfoService.getMyInfo when the fetch succeeds.
                    // myInfo re-reads preferences, and that is how the new values reach the
                    // screen.
                    myInfo();
                    ConstraintUtils.showMessageCenter(PersonInfoActivity.this, "修改成功");
                    break;
                //个人信息刷新失败
                case 5:
                    // Code 5 is a failed fetch, and it wipes every entry of the preferences
                    // returned by CommonUtils.
                    SharedPreferences sharedPreferences = CommonUtils.getInstance(PersonInfoActivity.this).getMySharedPreferences();
                    sharedPreferences.edit().clear().commit();
                    ConstraintUtils.showMessageCenter(PersonInfoActivity.this, "修改失败");
                    break;
                case UP_LOAD_FILE_SUCCESS:
                    String link = (String) msg.obj;
                    // The uploaded link becomes the new portrait. Merchants (type 0) send name and
                    // phone with it, while store and clerk accounts also send the current sex. Any
                    // other type sends no request.
                    if (type == 0) {
                        PersonInfoService personInfoService = new PersonInfoService(realname, mobilePhone, link, handler, type);
                        personInfoService.editMyDetails();
                    } else if (type == 1 || type ==2) {
                        PersonInfoService personInfoService = new PersonInfoService(realname, mobilePhone, sex, link, handler, type);
                        personInfoService.editMyDetails();
                    }
                    break;
                case CHANGE_SUCCESS:
                    // Code 101 means the edit was accepted. The profile is re-fetched only when a
                    // network is connected; otherwise a centred toast is shown and the screen
                    // keeps its old values.
                    if (!InternetUtils.isNetworkConnected(PersonInfoActivity.this)) {
                        Toast tt = Toast.makeText(PersonInfoActivity.this, "网络未连接", Toast.LENGTH_SHORT);
                        tt.setGravity(Gravity.CENTER, 0, 0);
                        tt.show();
                    } else {
                        PersonInfoService personInfoService = new PersonInfoService(PersonInfoActivity.this, handler);
                        personInfoService.getMyInfo();
                    }
                    break;
                case CHANGE_FAIL:
                    errMsg = "操作失败";
                    ConstraintUtils.showMessageCenter(PersonInfoActivity.this, errMsg);
                    break;
                // Codes 1000 and 1003 show the text carried in obj, and 1002 shows a fixed failure
                // text. Code 1001 calls LogoutUtils.logoutClearContent, and 1111 calls
                // LogoutUtils.logout with this handler so that its outcome comes back here.
                case 1000:
                    errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(PersonInfoActivity.this, errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(PersonInfoActivity.this);
                    break;
                case 1002:
                    errMsgLogout = "操作失败";
                    ConstraintUtils.showMessageCenter(PersonInfoActivity.this, errMsgLogout);
                    break;
                case 1003:
                    errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(PersonInfoActivity.this, errMsg);
                    break;
                case 1111:
                    LogoutUtils.logout(PersonInfoActivity.this, handler);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to -1 when absent, and only 0, 1 and 2 select a layout. initiView, initData and
        // myInfo branch on the same values, so this must be set before any of them run.
        type = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        if (type == 0) {
            setContentView(R.layout.activity_person_info_merchant);
        } else if (type == 1 || type == 2) {
            setContentView(R.layout.activity_person_info_store_employee);
        }

        StatusBarCompat.setStatusBarColor(PersonInfoActivity.this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        this.toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        this.title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("个人信息");
        // The back arrow just finishes this screen; it is wired only when the inflated layout has
        // the toolbar.
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonInfoActivity.this.finish();
                }
            });
        }
        // Views must be bound before initData, because initData calls myInfo, which writes into
        // them.
        initiView();
        initData();
    }

    /**
     * Binds the views shared by both layouts, then only those in the layout chosen in onCreate.
     * The others stay null, which is why later code repeats the same type checks before touching
     * them.
     */
    private void initiView() {
        personalInfoIcon = (LinearLayout) findViewById(R.id.ll_personal_info);
        icon = (ImageView) findViewById(R.id.iv_icon);
        firstName = (TextView) findViewById(R.id.tw_first_name);
        accountNumber = (TextView) findViewById(R.id.tw_account_number);
        phoneNumber = (TextView) findViewById(R.id.tw_phone_number);
        llPhoneNumber = (LinearLayout) findViewById(R.id.ll_phone_number);
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        if (type == 0) {
            merchant = (TextView) findViewById(R.id.tw_merchant);
            contacts = (TextView) findViewById(R.id.tw_contacts);
            llContacts = (LinearLayout) findViewById(R.id.ll_contacts);
        } else if (type == 1 || type == 2) {
            name = (TextView) findViewById(R.id.tw_name);
            llName = (LinearLayout) findViewById(R.id.ll_name);
            gender = (TextView) findViewById(R.id.tw_gender);
            llGender = (LinearLayout) findViewById(R.id.ll_gender);
            belongStoreName = (TextView) findViewById(R.id.tw_store_name);
        }
    }

    private void initData() {
        myInfo();
        if (type == 0) {
            // One PersonInfoAction instance, built with the row views, is the click listener for
            // every editable row. Merchants pass the portrait, contact and phone rows; store and
            // clerk accounts pass the portrait, name, phone and gender rows.
            PersonInfoAction personInfoAction = new PersonInfoAction(
                    PersonInfoActivity.this, personalInfoIcon, llContacts, llPhoneNumber, type, handler);
            personalInfoIcon.setOnClickListener(personInfoAction);
            llContacts.setOnClickListener(personInfoAction);
            llPhoneNumber.setOnClickListener(personInfoAction);
        } else if (type == 1 || type == 2) {
            PersonInfoAction personInfoAction = new PersonInfoAction(
                    PersonInfoActivity.this, personalInfoIcon, llName, llPhoneNumber, llGender, type, handler);
            personalInfoIcon.setOnClickListener(personInfoAction);
            llName.setOnClickListener(personInfoAction);
            llPhoneNumber.setOnClickListener(personInfoAction);
            llGender.setOnClickListener(personInfoAction);
        }

    }

    //个人信息模块
    private void myInfo() {
        /**
         * 图标,账号,手机号,联系人
         */
        portraitUrl = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("portraitUrl", null);
        // Each value is null when missing, and every null is rendered as an empty string, so a
        // redraw after an edit also clears old text.
        username = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("username", null);
        mobilePhone = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("mobilePhone", null);
        realname = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("realname", null);

        //头像位置显示姓名的第一个字
        if (!TextUtils.isEmpty(realname)) {
            // Only the first character goes in the avatar spot; for example, a three-character
            // realname shows just its first character. The isEmpty check keeps substring away from
            // an empty string.
            String firstNameSubstring = realname.substring(0, 1);
            firstName.setText(firstNameSubstring);
        } else {
            firstName.setText("");
        }

        if (portraitUrl != null) {
            // Loading is skipped when called off the main thread, which leaves the icon as it was.
            // Otherwise the image is loaded through the application context and shaped by
            // GlideCircleTransform.
            if (Util.isOnMainThread()) {
                icon.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(portraitUrl).transform(new GlideCircleTransform(this)).into(icon);
            }
        } else {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            icon.setVisibility(View.INVISIBLE);
        }

        if (username != null) {
            accountNumber.setText(username);
        } else {
            accountNumber.setText("");
        }
        if (type == 0) {
            if (realname != null) {
                contacts.setText(realname);
            } else {
                contacts.setText("");
            }
        }
        if (type == 1 || type == 2) {
            if (realname != null) {
                name.setText(realname);
            } else {
                name.setText("");
            }
        }
        if (mobilePhone != null) {
            phoneNumber.setText(mobilePhone);
        } else {
            phoneNumber.setText("");
        }
        /**
         * 所属商户
         */
        if (type == 0) {
            merchantName = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("merchantName", null);
            if (merchantName != null) {
                merchant.setText(merchantName);
            } else {
                merchant.setText("");
            }
        }
        /**
         * 性别，所属门店
         */
        if (type == 1 || type == 2) {
            sex = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("sex", -1);
            storeName = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("storeName", null);
            // A sex value other than -1, 0 or 1 matches neither inner branch, so the gender text
            // keeps what it already held.
            if (sex != -1) {
                if (sex == 0) {
                    gender.setText("男");
                } else if (sex == 1) {
                    gender.setText("女");
                }
            } else {
                gender.setText("");
            }
            if (storeName != null) {
                belongStoreName.setText(storeName);
            } else {
                belongStoreName.setText("");
            }
        }
    }

    /**
     * activity调用系统相机或者调用图片文件,回调返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            //拍照获取
            case REQUEST_CAMERA_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The camera photo is written to external storage, so when storage is not
                        // mounted the result is dropped with only a log line.
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Log.v("TestFile",
                                    "SD card is not avaiable/writeable right now.");
                            return;
                        }
                        // The bitmap comes from the result's "data" extra and is re-encoded as
                        // JPEG at quality 100.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        FileOutputStream b = null;
                        //设置路径，在SD卡目录下新建文件夹：QRCode，并且该文件夹下新建文件：当前时间.jpg
                        File file = new File(Environment.getExternalStorageDirectory(), "QRCode");
                        // mkdir creates only the last directory, which is enough because the
                        // external storage root already exists.
                        if (!file.exists()) {
                            file.mkdir();//创建文件夹
                        }
                        // Naming the file by the current milliseconds gives each capture its own
                        // file; a capture at time t ms becomes "t.jpg" inside QRCode.
                        String time2 = System.currentTimeMillis() + ".jpg";
                        File f = new File(file, time2);
                        String fileUrl = f.getAbsolutePath();

                        // Flush and close run in finally, both when compress succeeded and when
                        // the stream opened but compress threw.
                        try {
                            b = new FileOutputStream(f);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (b != null) {
                                try {
                                    b.flush();
                                    b.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The saved absolute path is handed to PersonInfoAction.upLoadFile along
                        // with the handler and account type.
                        PersonInfoAction personInfoAction = new PersonInfoAction(
                                PersonInfoActivity.this, fileUrl, handler, type);
                        personInfoAction.upLoadFile();
                        break;
                    default:
                        break;
                }
                break;
            /**
             * 从相册中获取图片
             */
            case REQUEST_ALBUM_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // GetAlbumImageUrl turns the picked Uri into a file path. The overlay is
                        // shown now and is hidden by the handler when any reply arrives.
                        Uri uri = data.getData();
                        String str = GetAlbumImageUrl.getPath(this, uri);
                        loadingShow();
                        PersonInfoAction personInfoAction = new PersonInfoAction(
                                PersonInfoActivity.this, str, handler, type);
                        personInfoAction.upLoadFile();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据Uri获取文件真实路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // Resolves a Uri to a filesystem path. A null Uri gives null, and a missing or file scheme
        // gives the Uri's path. A content Uri is looked up in the MediaStore DATA column of its
        // first row.
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Any other scheme, such as http, skips every branch and returns null. A content query
            // with no rows or no DATA column also returns null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed whenever the query returned a cursor, including when that cursor had no
                // rows.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 加载进度条效果显示，隐藏
     */
    public void loadingShow() {
        // Starts LoadingUtil's animation on the loading image, then makes the overlay container
        // visible.
        LoadingUtil.loadingShow(this, loadingImageView);//开启加载进度条
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Only toggles the container's visibility, so it can be called when the overlay was never
     * shown, as the handler does for every message.
     */
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);//隐藏进度条
    }
}
