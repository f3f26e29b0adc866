/*
 * Edits one store's details: it creates a new store, or updates an existing one when the launching
 * intent carries an "id" extra. Values come from the intent, from text dialogs, from the address
 * and QR code picker activities and from a logo upload. Each edit is kept in a String field and
 * clears saveBoolean. The save button gathers the non-null fields into a map for
 * StoreListServices, whose replies come back as Handler messages that hide the loading overlay and
 * then show a message, finish, apply the uploaded logo or log out. getStoreDetail must set the
 * update flag before initView decides whether to show the QR code row.
 */
package com.ixderio.haifu.haifu.application.store.addandupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import com.bumptech.glide.Glide;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.SelectQRCodeListActivity;
import com.ixderio.haifu.haifu.application.store.pojo.ProvinceBean;
import com.ixderio.haifu.haifu.application.store.storelist.StoreListServices;
import com.ixderio.haifu.haifu.base.component.utils.CityUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.GetAlbumImageUrl;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.dialogedit.DialogEditYourself;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchViewCommen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * Implements OnClickListener so that one onClick serves the page's own views, the logo-source
 * dialog and the popup buttons.
 */
public class AddAndUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout ltStoreLogo;
    private ImageView twStoreLogo;
    private ImageView iwStoreQuery;
    private TextView twStoreNo;
    private TextView twStoreName;
    private TextView twStorePhone;
    private TextView twStoreAddress;
    private TextView twPayDetail;
    private TextView twqrCodeName;
    private SwitchViewCommen snStoreEnable;
    private LinearLayout ltStoreQRCode;
    /**
     * Holds whichever popup was built last, either the query info popup or the unsaved-changes
     * warning, so the bn_ok and bn_cancle handlers dismiss that one.
     */
    private PopupWindow popupWindowMessage;
    private Activity activity;
    private Toolbar toolsbar;
    private StoreListServices storeListServices;
    private AlertDialog alertDialog;
    private String token;
    /**
     * Server-side logo reference sent as "storeLogo" on save; it is set only by a successful
     * upload, so an edit without a new logo sends no storeLogo key.
     */
    private String link;
    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;
    private SharedPreferences mySharedPreferences;
    private String storeNameText;
    private String twStoreNoText;
    private String twStorePhoneText;
    private String twStoreAddressText;
    private String twPayDetailText;
    private String city;
    private String province;
    private String snStoreEnableText;
    /**
     * URL used only for display: the intent's logo when editing, or the upload's previewLink.
     */
    private String storeLogoUrl;
    private String id;
    private String provinceId;
    /**
     * True while nothing has been edited since the page opened; any edit sets it false, and it
     * gates both the save button and the back-navigation warning.
     */
    private Boolean saveBoolean = true;
    /**
     * Selects update over add in saveStore and decides whether the QR code row stays visible.
     */
    private boolean update = false;
    private static final int REQUEST_CAMERA_CODE = 1;
    private static final int REQUEST_ALBUM_CODE = 2;
    private static final int RESULT_STORE_CODE = 1001;
    private static final int RESULT_REALNAME_CODE = 1002;
    private static final int RESULT_ADDRESS_CODE = 1007;
    private ArrayList<ProvinceBean> options1Items;
    /**
     * The value -1 means no QR code was picked, and saveStore then leaves qrcodeId out of the
     * request.
     */
    private Integer qrcodeId = -1;

    /**
     * Handles messages posted to this handler, which initView hands to StoreListServices; code 2
     * finishes after a success message, 3 and 1000 show the text in obj, 6 applies an uploaded
     * logo, and 1001 and 1111 go to the logout helpers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, so the overlay shown before an upload is hidden
            // whatever the outcome.
            loadingHide();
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
                case 6:
                    updateStoreLogo(msg.obj);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(AddAndUpdateActivity.this);
                    break;
                case 1111:
                    LogoutUtils.logout(AddAndUpdateActivity.this, this);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(AddAndUpdateActivity.this, errMsgLogout);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(AddAndUpdateActivity.this, "操作失败");
                    break;
            }
        }
    };

    /**
     * Takes the JSON from message 6, marks the page edited, and shows the preview link as a
     * circular image.
     */
    private void updateStoreLogo(Object obj) {
        JSONObject json = (JSONObject) obj;
        try {
            // Cleared before parsing, so even a malformed reply counts as an unsaved change.
            saveBoolean = false;
            link = json.getString("link");
            storeLogoUrl = json.getString("previewLink");
        } catch (JSONException e) {
            return;
        } finally {
            // The finally block also runs after the catch returns, so the image reloads whenever
            // link holds any value, including one from an earlier upload.
            if (link != null) {
                Glide.with(getApplicationContext()).load(storeLogoUrl).transform(new GlideCircleTransform(this)).into(twStoreLogo);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_and_update);
        // Registers this activity with the application-wide list kept by MyApplication.
        MyApplication.getInstance().addActivity(this);
        activity = this;
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ff5500"));
        initView();
    }

    private void initView() {
        // An empty token is used when none is stored, and the same token goes to StoreListServices
        // for every request.
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");

        toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        storeListServices = new StoreListServices(handler, token);


        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        final Button toolSave = (Button) findViewById(R.id.btn_funcotion);
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh1);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        toolSave.setOnClickListener(this);

        Intent intent = getIntent();


        toolSave.setVisibility(View.VISIBLE);
        toolSave.setText("保存");

        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back navigation leaves at once only when nothing changed; otherwise
                    // warningDialog asks for confirmation, and its bn_ok path finishes.
                    if (saveBoolean) {
                        finish();
                    } else {
                        String msg = "当前设置未保存，确定退出？";
                        warningDialog(msg);
                    }
                }
            });
        }


        ltStoreLogo = (LinearLayout) findViewById(R.id.lt_store_logo);
        twStoreLogo = (ImageView) findViewById(R.id.tw_store_logo);
        iwStoreQuery = (ImageView) findViewById(R.id.iw_store_query);
        twStoreNo =  (TextView) findViewById(R.id.tw_store_no);
        twStoreName =  (TextView) findViewById(R.id.tw_store_name);
        twStorePhone = (TextView) findViewById(R.id.tw_store_phone);
        twStoreAddress =  (TextView) findViewById(R.id.tw_store_address);
        twPayDetail =  (TextView) findViewById(R.id.tw_pay_detail);
        twqrCodeName = (TextView) findViewById(R.id.tw_store_qrcode_name);
        snStoreEnable = (SwitchViewCommen) findViewById(R.id.sn_store_enable);

        iwStoreQuery.setOnClickListener(this);
        snStoreEnable.setOnClickListener(this);
        ltStoreLogo.setOnClickListener(this);
        twStoreNo.setOnClickListener(this);
        twStoreName.setOnClickListener(this);
        twStorePhone.setOnClickListener(this);
        twStoreAddress.setOnClickListener(this);
        twPayDetail.setOnClickListener(this);
        twqrCodeName.setOnClickListener(this);

        // New stores start enabled; getStoreDetail may override this for an existing store.
        snStoreEnable.setSwitchStatus(true);
        snStoreEnable.setOnCheckChangeListener(new SwitchViewCommen.OnCheckChangeListener() {
            @Override
            public void oncheckChanged(boolean isOpen) {
                saveBoolean = false;
            }
        });


        id = intent.getStringExtra("id");

        // A missing "id" extra means add mode; only edit mode fills the fields and sets update.
        if (id == null) {
            toolTitle.setText("新增门店");
        } else {
            toolTitle.setText("修改门店");

            getStoreDetail(intent);
        }

        ltStoreQRCode = (LinearLayout) findViewById(R.id.lt_store_qrcode);

        TextView cutLine = (TextView) findViewById(R.id.tw_cutline);

        // This check must come after getStoreDetail, since that is where update becomes true; in
        // add mode the QR code row and its divider stay hidden.
        if (!update) {
            ltStoreQRCode.setVisibility(View.GONE);
            cutLine.setVisibility(View.GONE);
        }
    }


    /**
     * Copies each present intent extra into its text field and matching String field, so saveStore
     * resends the unchanged values alongside any edits.
     */
    private void getStoreDetail(Intent intent) {
        storeLogoUrl = intent.getStringExtra("storeLogo");
        if (storeLogoUrl != null) {
            Glide.with(getApplicationContext()).load(storeLogoUrl).transform(new GlideCircleTransform(this)).into(twStoreLogo);

        }
        twStoreNoText = intent.getStringExtra("storeNo");
        if (twStoreNoText != null) {
            twStoreNo.setText(twStoreNoText);
        }
        // From here on, saveStore sends the id and StoreListServices is told to update rather
        // than add.
        update = true;

        storeNameText = intent.getStringExtra("storeName");
        if (storeNameText != null) {
            twStoreName.setText(storeNameText);
        }
        twStorePhoneText = intent.getStringExtra("mobilePhone");
        if (twStorePhoneText != null) {
            twStorePhone.setText(twStorePhoneText);
        }
        twStoreAddressText = intent.getStringExtra("address");

        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        // Needs province and city already assigned, since setAddress builds its lookup keys from
        // them.
        setAddress();

        twPayDetailText = intent.getStringExtra("goodsDescription");
        if (twPayDetailText != null) {
            twPayDetail.setText(twPayDetailText);
        }
        snStoreEnableText = intent.getStringExtra("enable");
        if (snStoreEnableText != null) {
            // "0" means the store is enabled
            if ("0".equals(snStoreEnableText)) {
                snStoreEnable.setSwitchStatus(true);
            } else {
                snStoreEnable.setSwitchStatus(false);
            }
        }
    }

    /**
     * Looks up display names in CityUtils preferences keyed by the code plus a suffix, so a city
     * code "A1" is read from key "A1c" and a province code "B2" from key "B2p". Missing keys give
     * empty names.
     */
    private void setAddress() {
        mySharedPreferences = CityUtils.getInstance(this).getMySharedPreferences();
        String cityName = mySharedPreferences.getString(city.toString() + "c", "");
        String provinceName = mySharedPreferences.getString(province.toString() + "p", "");
        // The stored name may be the literal text "null", which this check excludes.
        if (!"null".equals(provinceName) && !"null".equals(cityName)) {
            twStoreAddress.setText(provinceName + " " + cityName + " " + twStoreAddressText);
        }
        // When an address line exists this overwrites the label with the same concatenation,
        // whatever the name check decided.
        if (twStoreAddressText != null) {
            twStoreAddress.setText(provinceName + " " + cityName + " " + twStoreAddressText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar colour each time the page returns to the foreground, for
        // example after a picker activity.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ff5500"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lt_store_logo:
                showDialog();
                break;
            case R.id.tw_store_no:
                // Each text field opens the same dialog with its own title, maximum length and
                // type code; showTextDialog uses the type code to pick the field to update.
                showTextDialog("门店编号", 10, 1);
                break;
            case R.id.tw_store_name:
                showTextDialog("门店名称", 18, 2);
                break;
            case R.id.tw_store_phone:
                showTextDialog("手机号", 11, 3);
                break;
            case R.id.tw_store_address:
                getStoreAddress();
                break;
            case R.id.iw_store_query:
                queryView();
                break;
            case R.id.tw_pay_detail:
                showTextDialog("支付凭证描述", 20, 4);
                break;
            case R.id.tw_store_qrcode_name:
                Intent intentlist = new Intent(this, SelectQRCodeListActivity.class);
                intentlist.putExtra("storeId", id);
                // Passes the store id so the picker can list this store's QR codes; the reply is
                // matched in onActivityResult by RESULT_REALNAME_CODE.
                startActivityForResult(intentlist, RESULT_REALNAME_CODE);
                break;
            case R.id.sn_store_enable:
                saveBoolean = false;
                break;
            case R.id.tw_cancel:
                // tw_cancel, tw_camera and tw_photo_album belong to the dialog built in
                // showDialog, so alertDialog is set whenever these cases run.
                alertDialog.dismiss();
                break;
            case R.id.btn_funcotion: {

                // Saving needs an edit plus a store name, store number and province. For example,
                // a new store with a name and number but no picked address fails with the
                // incomplete-data message, because province is still null.
                if (!saveBoolean && storeNameText != null && twStoreNoText != null && province != null) {
                    saveStore();
                } else {
                    if (saveBoolean) {
                        ConstraintUtils.showMessage(activity, "未修改", Gravity.CENTER);
                    } else {
                        ConstraintUtils.showMessage(activity, "资料不完整，保存失败", Gravity.CENTER);
                    }
                }
            }
            break;
            case R.id.tw_camera:
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Both picker requests dismiss the source dialog after launching; the chosen image
                // is handled in onActivityResult.
                activity.startActivityForResult(intentCamera, REQUEST_CAMERA_CODE);
                alertDialog.dismiss();
                break;
            case R.id.tw_photo_album:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, REQUEST_ALBUM_CODE);
                alertDialog.dismiss();
                break;
            case R.id.bn_cancle:
                popupWindowMessage.dismiss();
                break;
            case R.id.bn_ok:
                popupWindowMessage.dismiss();
                // Confirming the warning closes the page and discards unsaved edits.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the query help text as a full-screen dimmed popup under the toolbar; a tap anywhere on
     * it dismisses it.
     */
    private void queryView() {
        View popView = View.inflate(this, R.layout.popupwindow_store_query_message, null);

        TextView twMessage = (TextView) popView.findViewById(R.id.tw_message);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowMessage.dismiss();
            }
        });

        popupWindowMessage = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.setBackgroundColor(Color.parseColor("#ac231815"));

        popupWindowMessage.setFocusable(true);
        // A background drawable is set so that setOutsideTouchable takes effect on PopupWindow.
        popupWindowMessage.setBackgroundDrawable(new BitmapDrawable());
        popupWindowMessage.setOutsideTouchable(true);
        popupWindowMessage.setTouchable(true);
        popupWindowMessage.showAsDropDown(toolsbar, 0, 0);
    }

    private void getStoreAddress() {
        Intent intent = new Intent(this, SelectAddressActivity.class);
        startActivityForResult(intent, RESULT_ADDRESS_CODE);
    }

    /**
     * Builds a bottom-aligned, full-width dialog offering camera, album or cancel, and routes all
     * three to onClick.
     */
    private void showDialog() {
        alertDialog = new AlertDialog.Builder(activity).create();
        // The window content is replaced after show(), so the option views can only be found once
        // the dialog is showing.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_icon_show);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(p);
        window.setBackgroundDrawableResource(R.drawable.dialog_menu_info_icon_color_bg);

        TextView camera = (TextView) alertDialog.findViewById(R.id.tw_camera);
        TextView photoAlbum = (TextView) alertDialog.findViewById(R.id.tw_photo_album);
        TextView cancel = (TextView) alertDialog.findViewById(R.id.tw_cancel);
        camera.setOnClickListener(this);
        photoAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Builds the request from the non-null fields only, so untouched empty fields are omitted
     * rather than sent blank. The update flag passed at the end selects add or update.
     */
    private void saveStore() {
        HashMap<String, String> hashMap = new HashMap<>();


        if (update) {
            if(id != null) {
                hashMap.put("id", id);
            }
        }
        if (twStorePhoneText != null) {
            hashMap.put("mobilePhone", twStorePhoneText);
        }
        if (link != null) {
            hashMap.put("storeLogo", link);
        }
        if (storeNameText != null) {
            hashMap.put("storeName", storeNameText);
        }
        if (twStoreNoText != null) {
            hashMap.put("storeNo", twStoreNoText);
        }
        if (twPayDetailText != null) {
            hashMap.put("goodsDescription", twPayDetailText);
        }
        // The enable flag is inverted: "0" means the switch is on and "1" means it is off,
        // matching how getStoreDetail reads it.
        Boolean isOpen = snStoreEnable.getIsOpen();
        if (isOpen) {
            hashMap.put("enable", "0");
        } else {
            hashMap.put("enable", "1");
        }

        if (city != null) {
            hashMap.put("city", city);
        }
        if (province != null) {

            hashMap.put("province", province);
        }
        if (twStoreAddressText != null) {
            hashMap.put("address", twStoreAddressText);
        }
        // Only a real picked code is sent; the -1 default is left out.
        if(qrcodeId != -1){
            hashMap.put("qrcodeId",qrcodeId.toString());
        }
        storeListServices.updateAndAdd(hashMap, update);
    }


    /**
     * Opens an edit dialog whose OK handler writes the text into the field chosen by type: 1 store
     * number, 2 name, 3 phone, 4 payment description. maxLength is reported through
     * countSizeYouself.
     */
    private void showTextDialog(String msg, final int maxLength, final int type) {
        DialogEditYourself dialogEdit = new DialogEditYourself(this) {
            @Override
            public boolean writeOkButtonYouselfSuccess(EditText editYourself) {
                boolean isOk = false;
                String text = editYourself.getText().toString();
                // Empty input leaves every field untouched and returns false.
                if (!TextUtils.isEmpty(text)) {
                    switch (type) {
                        case 1:
                            twStoreNoText = text;
                            twStoreNo.setText(twStoreNoText);
                            break;
                        case 2:
                            storeNameText = text;
                            twStoreName.setText(text);
                            break;
                        case 3:
                            // Accepts 11 digits starting with 13 to 19.
                            Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
                            Matcher m = p.matcher(text);
                            // For example, "13812345678" matches, while "12812345678" fails on its
                            // second digit.
                            if (m.matches()) {
                                twStorePhoneText = text;
                                twStorePhone.setText(text);
                            } else {
                                // On a mismatch the stored phone is cleared, so saveStore leaves
                                // mobilePhone out. isOk is still true and the label keeps its
                                // previous text.
                                twStorePhoneText = null;
                                ConstraintUtils.showMessageCenter(AddAndUpdateActivity.this, "请输入正确手机号");
                            }
                            break;
                        case 4:
                            twPayDetailText = text;
                            twPayDetail.setText(text);
                            break;
                    }
                    saveBoolean = false;
                    isOk = true;
                }
                return isOk;
            }

            @Override
            public void editStyleYouself(EditText editYourself) {
                // Number keyboard for the store number, phone keyboard for the phone, plain text
                // otherwise.
                if (type == 1) {
                    editYourself.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (type == 3) {
                    editYourself.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    editYourself.setInputType(InputType.TYPE_CLASS_TEXT);
                }


            }

            @Override
            public int countSizeYouself() {
                return maxLength;
            }
        };
        dialogEdit.showTextDialog(msg);
        dialogEdit.setInputShow();
    }

    /**
     * Shows the unsaved-changes warning as a full-screen popup under the toolbar; its buttons are
     * handled by the bn_ok and bn_cancle cases in onClick.
     */
    private void warningDialog(String msg) {
        View popView = View.inflate(this, R.layout.popupwindow_message, null);

        Button btnOk = (Button) popView.findViewById(R.id.bn_ok);
        Button btnCancle = (Button) popView.findViewById(R.id.bn_cancle);
        btnCancle.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        TextView message = (TextView) popView.findViewById(R.id.tw_message);
        message.setText(msg);
        popupWindowMessage = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
        String fileName;
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String sdStatus = Environment.getExternalStorageState();

                        // Without mounted external storage the photo is dropped and no upload
                        // starts.
                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            Log.v("TestFile",
                                    "SD card is not avaiable/writeable right now.");
                            return;
                        }
                        File filepath = new File(Environment.getExternalStorageDirectory(), "QRCode");

                        if (!filepath.exists()) {
                            filepath.mkdir();
                        }
                        // Files are named by the current millisecond timestamp, so each capture
                        // gets a new file in the QRCode folder.
                        fileName = System.currentTimeMillis() + ".jpg";
                        File file = new File(filepath, fileName);
                        Bundle extras = data.getExtras();
                        // The camera intent was sent without an output URI, so the image comes
                        // back as the bitmap in the "data" extra.
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        FileOutputStream fos = null;
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        try {
                            fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Shown only after the file is written; the handler hides it when
                        // StoreListServices replies.
                        loadingShow();
                        storeListServices.upLoadFile(this, file.getAbsolutePath());
                        break;
                }
                break;
            case REQUEST_ALBUM_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Uri uri = data.getData();
                        // Resolves the picked content URI to a file path before uploading, as the
                        // camera branch does with its saved file.
                        fileName = GetAlbumImageUrl.getPath(this, uri);
                        loadingShow();
                        storeListServices.upLoadFile(this, fileName);
                        break;
                }
                break;
            case RESULT_REALNAME_CODE:
                switch (resultCode) {
                    // The picker must return RESULT_REALNAME_CODE as its result code; any other
                    // result leaves the selection unchanged.
                    case RESULT_REALNAME_CODE:
                        qrcodeId = data.getIntExtra("qrcodeId", -1);
                        String qrcodeName = data.getStringExtra("qrcodeName");
                        twqrCodeName.setText(qrcodeName);
                        saveBoolean = false;
                        break;
                }
                break;
            case RESULT_ADDRESS_CODE:
                switch (resultCode) {
                    // The address picker must return RESULT_ADDRESS_CODE; the new province and
                    // city codes are then resolved to names by setAddress.
                    case RESULT_ADDRESS_CODE:
                        city = data.getStringExtra("city");
                        province = data.getStringExtra("province");
                        twStoreAddressText = data.getStringExtra("address");
                        setAddress();
                        saveBoolean = false;
                        break;
                }
                break;
        }
    }

    /**
     * Turns a URI into a file path. A null URI gives null; a URI with no scheme or a file scheme
     * gives its path; a content URI gives the image DATA column of its first row; any other scheme
     * gives null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                    null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed whether or not a row or the column was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Starts the loading animation and shows the overlay; loadingHide only hides the overlay.
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }

}
