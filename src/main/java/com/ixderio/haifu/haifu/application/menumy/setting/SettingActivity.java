/*
 * Shows the signed-in user's name, initial, round portrait and merchant or store name from stored
 * preferences, plus two switches for push messages and sound whose states are kept in the same
 * preferences. onCreate reads the account type, then builds the views through initiView, which
 * fills them via myInfo, and then attaches the switch listeners; onResume refills the profile and
 * attaches the listeners again. myInfo ends in setSwitchStatus, which also sets the pushManager
 * and instance fields the listeners use, so it must run before any switch can change.
 */
package com.ixderio.haifu.haifu.application.menumy.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.igexin.sdk.PushManager;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchViewCommen;

import qiu.niorgai.StatusBarCompat;

public class SettingActivity extends AppCompatActivity {
    private Toolbar toolsbar;
    private Button printBtn;
    private TextView title;
    private ImageView icon;
    private String portraitUrl;
    private String realname;
    private TextView name;
    private TextView firstName;
    private String storeName;
    private String merchantName;
    /**
     * Account type read from preferences, -1 when absent; myInfo fills the merchant or store line
     * only for 0, 1 or 2.
     */
    private int type;
    private TextView storeOrMerchantName;
    private PushManager pushManager;
    private MyInfoUtils instance;
    private LinearLayout msgButton;
    private SwitchViewCommen msgSwitchButton;
    private SwitchViewCommen soundSwitchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("设置");
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Read before initiView because initiView calls myInfo, which branches on type.
        type = MyInfoUtils.getInstance(SettingActivity.this).getMySharedPreferences().getInt("type", -1);
        initiView();

        saveSwitchStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the profile, switch states and push setting each time the screen comes back to
        // the foreground.
        myInfo();
        saveSwitchStatus();
    }

    private LinearLayout personalInfo;
    private TextView changePwd;

    private void initiView() {
        firstName = (TextView) findViewById(R.id.tw_first_name);
        name = (TextView) findViewById(R.id.tw_name);
        storeOrMerchantName = (TextView) findViewById(R.id.tw_store_or_merchant_name);
        icon = (ImageView) findViewById(R.id.iv_icon);
        personalInfo = (LinearLayout) findViewById(R.id.ll_personal_info);
        msgSwitchButton = (SwitchViewCommen)findViewById(R.id.msg_switch_commen_btn);
        soundSwitchButton = (SwitchViewCommen)findViewById(R.id.sound_switch_commen_btn);
        changePwd = (TextView) findViewById(R.id.tw_change_pwd);
        myInfo();
        // One SettingAction serves both clickable views, since it tells them apart by view id.
        SettingAction settingAction = new SettingAction(SettingActivity.this, personalInfo, changePwd);
        personalInfo.setOnClickListener(settingAction);
        changePwd.setOnClickListener(settingAction);
    }

    private void myInfo() {
        portraitUrl = MyInfoUtils.getInstance(SettingActivity.this).getMySharedPreferences().getString("portraitUrl", null);
        realname = MyInfoUtils.getInstance(SettingActivity.this).getMySharedPreferences().getString("realname", null);
        if (realname != null && realname.length() > 0) {
            // The initial is the first char of realname; an empty or missing name leaves this
            // view's text unchanged.
            String firstNameSubstring = realname.substring(0, 1);
            firstName.setText(firstNameSubstring);
        }
        if (portraitUrl != null) {
            // Glide is started only on the main thread; off it, with a URL present, the icon keeps
            // its previous visibility and image.
            if(Util.isOnMainThread()) {
                icon.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(portraitUrl).transform(new GlideCircleTransform(SettingActivity.this)).into(icon);
        }} else {
            icon.setVisibility(View.INVISIBLE);
        }

        if (realname != null) {
            name.setText(realname);
        } else {
            name.setText("");
        }

        // Type 0 shows the merchant name and types 1 and 2 the store name; any other type,
        // including the -1 default, leaves this line untouched.
        if (type == 0){
            merchantName = MyInfoUtils.getInstance(SettingActivity.this).getMySharedPreferences().getString("merchantName", null);
            if (merchantName != null) {
                storeOrMerchantName.setText(merchantName);
            } else {
                storeOrMerchantName.setText("");
            }
        }
        if (type == 1 || type == 2) {
            storeName = MyInfoUtils.getInstance(SettingActivity.this).getMySharedPreferences().getString("storeName", null);
            if (storeName != null) {
                storeOrMerchantName.setText(storeName);
            } else {
                storeOrMerchantName.setText("");
            }
        }
        setSwitchStatus();
    }

    /**
     * 初始化开关状态
     */
    private void setSwitchStatus(){
        pushManager = PushManager.getInstance();
        instance = MyInfoUtils.getInstance(SettingActivity.this);
        // Both switches default to on when nothing is stored, and the push service is turned on or
        // off to match the stored message flag before the switch shows it.
        boolean msgBoolean = instance.getMySharedPreferences().getBoolean("MessageStatus", true);
        if (msgBoolean) {
            pushManager.turnOnPush(getApplicationContext());
        } else {
            pushManager.turnOffPush(getApplicationContext());
        }
        msgSwitchButton.setSwitchStatus(msgBoolean);
        boolean soundBoolean = instance.getMySharedPreferences().getBoolean("SoundStatus", true);
        soundSwitchButton.setSwitchStatus(soundBoolean);
    }

    /**
     * 保存开关按钮状态
     */
    private void saveSwitchStatus() {
        // The message listener switches the push service first and then stores the flag under
        // MessageStatus, the same key setSwitchStatus reads, so the next visit restores it.
        msgSwitchButton.setOnCheckChangeListener(new SwitchViewCommen.OnCheckChangeListener() {
            @Override
            public void oncheckChanged(boolean isOpen) {
                if (isOpen) {
                    pushManager.turnOnPush(getApplicationContext());
                } else {
                    pushManager.turnOffPush(getApplicationContext());
                }
                instance.getEditor().putBoolean("MessageStatus",isOpen).commit();
            }
        });

        soundSwitchButton.setOnCheckChangeListener(new SwitchViewCommen.OnCheckChangeListener() {
            @Override
            public void oncheckChanged(boolean isOpen) {
                // Sound is only stored here, under SoundStatus, which setSwitchStatus reads back
                // into the switch.
                instance.getEditor().putBoolean("SoundStatus",isOpen).commit();
            }
        });
    }
}
