/*
 * Click handler for the profile screen's rows and for the avatar picker dialog. Rows open edit
 * dialogs for text, phone number or sex. On confirm, each dialog reloads the cached profile from
 * shared preferences into fields and sends the full profile, with the one changed value, through
 * PersonInfoService, so unchanged values are resent rather than left empty. The type field picks
 * whether the service constructor with or without sex is used. The avatar row opens a bottom
 * dialog whose camera and album entries start activities for a result, and upLoadFile uploads the
 * file named at construction.
 */
package com.ixderio.haifu.haifu.application.menumy.personinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogChooseYourself;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonInfoAction implements View.OnClickListener {
    private LinearLayout personalInfoIcon;
    private LinearLayout llContacts;
    private LinearLayout llPhoneNumber;
    private LinearLayout llName;
    private LinearLayout llGender;
    private TextView contacts;
    private TextView phoneNumber;
    private TextView name;
    private TextView gender;
    private TextView count;
    /**
     * Avatar path derived from portraitUrl by getMyInfo and sent with every profile update; empty
     * when no URL is cached.
     */
    private String portrait;
    private String portraitUrl;
    //图片名字
    private String fileName;
    private Activity activity;
    private String username;
    private String mobilePhone;
    private String realname;
    /**
     * Sex code, 0 for 男 and 1 for 女 as set by showSexDialog; getMyInfo loads it only for types 1
     * and 2, using -1 when nothing is stored.
     */
    private int sex;
    private String merchantName;
    private String storeName;
    /**
     * Assigned by showDialog and dismissed from onClick when one of the dialog's three entries is
     * tapped.
     */
    private AlertDialog alertDialog;
    //==0表示商户，==1门店，==2代理
    private int type;
    private Handler handler;
    /**
     * Choices shown by the sex dialog; showSexDialog compares the chosen text against them to set
     * the sex code.
     */
    private static final String[] sexArr = {"男", "女"};
    /**
     * Request codes passed to startActivityForResult, so the activity's result callback can tell a
     * camera capture from an album pick.
     */
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_ALBUM_CODE = 2;

    /**
     * Takes the avatar, contact and phone rows; fileName is not set by this constructor.
     */
    public PersonInfoAction(Activity activity, LinearLayout personalInfoIcon,
                            LinearLayout llContacts, LinearLayout llPhoneNumber, int type, Handler handler) {
        this.activity = activity;
        this.personalInfoIcon = personalInfoIcon;
        this.contacts = contacts;
        this.phoneNumber = phoneNumber;
        this.llContacts = llContacts;
        this.llPhoneNumber = llPhoneNumber;
        this.type = type;
        this.handler = handler;
    }

    /**
     * Sets only the activity, file name, handler and type, which are all that upLoadFile reads.
     */
    public PersonInfoAction(Activity activity, String fileName, Handler handler, int type) {
        this.activity = activity;
        this.fileName = fileName;
        this.handler = handler;
        this.type = type;
    }

    /**
     * Takes the avatar, name, phone and gender rows.
     */
    public PersonInfoAction(Activity activity, LinearLayout personalInfoIcon,
                            LinearLayout llName, LinearLayout llPhoneNumber, LinearLayout llGender, int type, Handler handler) {
        this.activity = activity;
        this.personalInfoIcon = personalInfoIcon;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.gender = gender;
        this.llName = llName;
        this.llPhoneNumber = llPhoneNumber;
        this.llGender = llGender;
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Row ids open edit dialogs; the tw_ ids belong to the avatar dialog built by showDialog,
        // which registers this same object as their listener.
        switch (v.getId()) {
            case R.id.ll_personal_info:
                //弹出选择摄像或者打开相册
                showDialog();
                break;
            // The contact and name rows share one text dialog, and either way the typed text is
            // sent in the real-name position.
            case R.id.ll_contacts:
                showTextDialog();
                break;
            case R.id.ll_phone_number:
                showPhoneDialog();
                break;
            case R.id.ll_name:
                showTextDialog();
                break;
            case R.id.ll_gender:
                showSexDialog();
                break;
            case R.id.tw_camera:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                activity.startActivityForResult(intent, REQUEST_CAMERA_CODE);
                // alertDialog is non-null here because, in this class, these ids get this listener
                // only inside showDialog, after the field is assigned.
                alertDialog.dismiss();
                break;
            case R.id.tw_photo_album:
                Intent albumIntent = new Intent();
                albumIntent.setType("image/*");
                albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(albumIntent, REQUEST_ALBUM_CODE);
                alertDialog.dismiss();
                break;
            case R.id.tw_cancel:
                alertDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showSexDialog() {
        DialogChooseYourself dialogChooseYourself = new DialogChooseYourself(activity, sexArr) {
            @Override
            public void writeOkButtonYouselfSuccess(String choose) {
                //缺陷，如果不重新获取个人信息，会缺乏其他几项信息，如果重新获取个人信息，可能本地缓存的信息未更新例如sex一项
                getMyInfo();
                // A choice other than the two entries leaves sex at its reloaded value.
                if ("男".equals(choose)) {
                    sex = 0;
                } else if ("女".equals(choose)) {
                    sex = 1;
                }
                if (!InternetUtils.isNetworkConnected(activity)) {
                    Toast tt = Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT);
                    tt.setGravity(Gravity.CENTER, 0, 0);
                    tt.show();
                } else {
                    // Uses the constructor that carries sex for every type, unlike the name and
                    // phone dialogs.
                    PersonInfoService personInfoService = new PersonInfoService(realname, mobilePhone, sex, portrait, handler, type);
                    personInfoService.editMyDetails();
                }
            }
        };
        dialogChooseYourself.showDialogNoSetText();
    }

    private void showPhoneDialog() {
        DialogEditYourself phoneDialog = new DialogEditYourself(activity) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText phoneNumber) {
                // The result is true for any valid number, even when the offline toast is shown
                // and nothing is sent, and false for an invalid one.
                boolean isCanClearEditText = false;
                String phoneNum = phoneNumber.getText().toString();
                if (testPhoneNum(phoneNum)) {
                    //这里需要先获取对应用户信息，因为有可能个人信息没有通过网络请求到数据，其他未改变的部分此时置为null造成更新后信息的部分流失
                    if (!InternetUtils.isNetworkConnected(activity)) {
                        Toast tt = Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT);
                        tt.setGravity(Gravity.CENTER, 0, 0);
                        tt.show();
                    } else {
                        // Cached values are reloaded just before the request is built, so the
                        // unchanged name, sex and portrait go out with the new number.
                        getMyInfo();
                        // Type 0 sends no sex, types 1 and 2 send the cached sex, and any other
                        // type sends nothing while still returning true.
                        if (type == 0) {
                            PersonInfoService personInfoService = new PersonInfoService(realname, phoneNum, portrait, handler, type);
                            personInfoService.editMyDetails();
                        } else if (type == 1 || type == 2) {
                            PersonInfoService personInfoService = new PersonInfoService(realname, phoneNum, sex, portrait, handler, type);
                            personInfoService.editMyDetails();
                        }
                    }
                    isCanClearEditText = true;
                } else {
                    ConstraintUtils.showMessageCenter(activity, "请输入正确手机号");
                }
                return isCanClearEditText;
            }

            @Override
            public void editStyleYouself(EditText et) {
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            @Override
            public int countSizeYouself() {
                // Eleven matches the digit count that testPhoneNum requires.
                return 11;
            }
        };
        phoneDialog.showTextDialog("请输入手机号");
        phoneDialog.setInputShow();
    }

    private boolean testPhoneNum(String phoneNum) {
        // Eleven digits, starting with 1 and then 3 to 9: "13000000000" matches, "12000000000"
        // fails on the second digit, and a ten-digit number fails on length.
        String regex = "^1[3-9]\\d{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }

    private void showTextDialog() {
        DialogEditYourself textDialog = new DialogEditYourself(activity) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText text) {
                boolean isCanClearEditText = false;
                String editText = text.getText().toString();
                // Only the empty string is rejected; whitespace-only text is sent as is.
                if (TextUtils.isEmpty(editText)) {
                    ConstraintUtils.showMessageCenter(activity, "姓名不能为空");
                } else {
                    if (!InternetUtils.isNetworkConnected(activity)) {
                        Toast tt = Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT);
                        tt.setGravity(Gravity.CENTER, 0, 0);
                        tt.show();
                    } else {
                        getMyInfo();
                        if (type == 0) {
                            PersonInfoService personInfoService = new PersonInfoService(editText, mobilePhone, portrait, handler, type);
                            personInfoService.editMyDetails();
                        } else if (type == 1 || type == 2) {
                            PersonInfoService personInfoService = new PersonInfoService(editText, mobilePhone, sex, portrait, handler, type);
                            personInfoService.editMyDetails();
                        }
                    }
                    isCanClearEditText = true;
                }
                return isCanClearEditText;
            }

            @Override
            public void editStyleYouself(EditText et) {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            @Override
            public int countSizeYouself() {
                return 7;
            }
        };
        textDialog.showTextDialog("请输入姓名");
        textDialog.setInputShow();
    }

    private void getMyInfo() {
        // Each call rereads the preferences, overwriting the values left from an earlier call.
        portraitUrl = MyInfoUtils.getInstance(activity).getMySharedPreferences().getString("portraitUrl", null);
        if (portraitUrl != null) {
            // split takes a regex, so the dot matches any character; the portrait keeps only what
            // follows the last match, and a URL with no match is kept whole.
            String[] split = portraitUrl.split(".com/");
            portrait = split[split.length - 1];
        } else {
            portrait = "";
        }
        username = MyInfoUtils.getInstance(activity).getMySharedPreferences().getString("username", null);
        mobilePhone = MyInfoUtils.getInstance(activity).getMySharedPreferences().getString("mobilePhone", null);
        realname = MyInfoUtils.getInstance(activity).getMySharedPreferences().getString("realname", null);
        //0放商户，1放门店，2放代理
        if (type == 0) {
            merchantName = MyInfoUtils.getInstance(activity).getMySharedPreferences().getString("merchantName", null);
        } else if (type == 1 || type == 2) {
            // -1 marks a missing stored sex and is sent as is.
            sex = MyInfoUtils.getInstance(activity).getMySharedPreferences().getInt("sex", -1);
            storeName = MyInfoUtils.getInstance(activity).getMySharedPreferences().getString("storeName", null);
        }
    }

    private void showDialog() {
        // The layout is applied to the window after show(), so the dialog's own content setup
        // cannot replace it; the findViewById calls below need it in place.
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_icon_show);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, wrapped height and bottom gravity pin the dialog to the bottom edge of the
        // screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.dialog_menu_info_icon_color_bg);
        TextView camera = (TextView) alertDialog.findViewById(R.id.tw_camera);
        TextView photoAlbum = (TextView) alertDialog.findViewById(R.id.tw_photo_album);
        TextView cancel = (TextView) alertDialog.findViewById(R.id.tw_cancel);
        // All three entries report to this object's onClick, which dismisses the dialog.
        camera.setOnClickListener(this);
        photoAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Checks connectivity first; when online it uploads the file named at construction through a
     * new service, and offline it only shows a toast.
     */
    public void upLoadFile() {
        if (!InternetUtils.isNetworkConnected(activity)) {
            Toast tt = Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
        } else {
            PersonInfoService personInfoService = new PersonInfoService(activity, fileName, handler, type);
            personInfoService.upLoadFile();
        }
    }
}
