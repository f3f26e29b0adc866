/*
 * Routes taps from the settings screen's personal-info row and change-password text to their own
 * screens. One instance is registered as the click listener on both views, and onClick picks the
 * activity to start from the tapped view's id.
 */
package com.ixderio.haifu.haifu.application.menumy.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.menumy.changepwd.ChangePwdActivity;
import com.ixderio.haifu.haifu.application.menumy.personinfo.PersonInfoActivity;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchView;

/**
 * 设置页面及子页面交互类
 */

public class SettingAction implements View.OnClickListener {
    private Context context;
    private LinearLayout personalInfo;
    private TextView changePwd;

    private SwitchView msgSwitchButton;

    public SettingAction(Context context, LinearLayout personalInfo, TextView changePwd) {
        this.context=context;
        this.personalInfo=personalInfo;
        this.changePwd=changePwd;
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by resource id alone, so any other view given this listener does nothing
        // when tapped.
        switch (v.getId()){
            //个人信息
            case R.id.ll_personal_info:
                context.startActivity(new Intent(context, PersonInfoActivity.class));
                break;
            //修改密码
            case R.id.tw_change_pwd:
                context.startActivity(new Intent(context,ChangePwdActivity.class));
                break;
        }

    }
}
