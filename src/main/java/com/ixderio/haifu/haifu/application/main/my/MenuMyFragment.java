/*
 * Shows the user's profile page: name, avatar, store name and connected device name, all read from
 * shared preferences, plus entries that open the message center, settings, printer and about
 * screens and a logout button. onCreateView inflates the layout, then initView binds the views and
 * initData fills them. onResume runs initData again, so values changed in other screens show when
 * the user comes back. The status bar is tinted with the menu color on resume and whenever the
 * fragment is shown again, but not while it is hidden, which is tracked by isFragmentHidden.
 * Logout is handed to LogoutUtils along with the handler, whose messages drive the follow-up.
 */
package com.ixderio.haifu.haifu.application.main.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.bluetoothandprint.BluetoothActivity;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.application.menumy.about.AboutActivity;
import com.ixderio.haifu.haifu.application.menumy.setting.SettingActivity;
import com.ixderio.haifu.haifu.application.messagecenter.MessageCenterActivity;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import qiu.niorgai.StatusBarCompat;

public class MenuMyFragment extends Fragment implements View.OnClickListener {

    private TextView myusername;
    private TextView storename;
    private TextView textView3,textView5;
    private ImageView icon;
    private ImageView clickMessageIcon;
    private Button btn_ogout;
    private TextView bnSetting;
    private LinearLayout printer,aboutLayout;
    private SharedPreferences mySharedPreferences,accountSharedPreferences;
    public View inflate;
    private Context context;
    /**
     * Written only by onHiddenChanged. It starts false, so the first onResume tints the status
     * bar, and it stops onResume from tinting while this fragment is hidden.
     */
    private boolean isFragmentHidden = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself. initView must
        // run after this line, since every lookup goes through inflate.
        inflate = inflater.inflate(R.layout.fragment_menu_my, container, false);
        //界面初始化
        initView();
        //数据初始化
        initData();
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFragmentHidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.menuColor));
        }
        // Reads the preferences again on each resume rather than keeping the values loaded in
        // onCreateView.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isFragmentHidden = hidden;
        if (!hidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.menuColor));
        }
    }

    private void initView() {
        myusername = (TextView) inflate.findViewById(R.id.myusername);
        storename = (TextView) inflate.findViewById(R.id.storename);
        textView3 = (TextView) inflate.findViewById(R.id.textView3);
        icon = (ImageView) inflate.findViewById(R.id.iv_icon);
        clickMessageIcon = (ImageView) inflate.findViewById(R.id.iw_click_message);
        btn_ogout = (Button) inflate.findViewById(R.id.btn_logout);
        bnSetting = (TextView) inflate.findViewById(R.id.bn_setting);
        textView5 = (TextView) inflate.findViewById(R.id.textView5);
        printer = (LinearLayout) inflate.findViewById(R.id.dayinlayout);
        aboutLayout = (LinearLayout) inflate.findViewById(R.id.aboutlayout);
        printer.setOnClickListener(this);
        btn_ogout.setOnClickListener(this);
        clickMessageIcon.setOnClickListener(this);
        bnSetting.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        // Kept for the handler, which writes the logoutMessage preferences through it when message
        // 1000 arrives.
        context = getActivity();
    }

    private void initData() {
        mySharedPreferences = MyInfoUtils.getInstance(getActivity()).getMySharedPreferences();
        accountSharedPreferences = AccountUtils.getInstance(getActivity()).getMySharedPreferences();
        // A null portraitUrl means no portrait is stored, so the text avatar with the first
        // character of the name is shown instead of the image.
        String portraitUrl = mySharedPreferences.getString("portraitUrl", null);
        String realname = mySharedPreferences.getString("realname", "未知");
        myusername.setText(realname);
        // Takes the first character for the text avatar; an empty stored realname gives none.
        String firstRealName = realname.isEmpty() ? "" : realname.substring(0, 1);
        if (portraitUrl != null) {
            // Glide is started only on the main thread. Off it, neither view's visibility changes,
            // so whatever avatar was shown before stays.
            if (Util.isOnMainThread()) {
                textView3.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                // GlideCircleTransform is applied before the image goes into icon.
                Glide.with(getActivity()).load(portraitUrl).transform(new GlideCircleTransform(getActivity())).into(icon);
            }
        } else {
            textView3.setVisibility(View.VISIBLE);
            textView3.setText(firstRealName);
            icon.setVisibility(View.GONE);
        }
        // The store name wins when present. Otherwise merchantName is used, and 未知 is shown when
        // neither is stored.
        String storeName = mySharedPreferences.getString("storeName", null);
        if (storeName == null) {
            String merchantName =  mySharedPreferences.getString("merchantName", "未知");
            storename.setText(merchantName);
        } else {
            storename.setText(storeName);
        }
        // A null deviceName in the account preferences shows 未连接 in place of a name.
        String deviceName = accountSharedPreferences.getString("deviceName",null);
        if (deviceName != null){
            textView5.setText(deviceName);
        }else {
            textView5.setText("未连接");
        }
    }

    /**
     * Receives the messages sent back by LogoutUtils.logout, which gets this handler in onClick.
     * 1000 shows msg.obj centered and stores logosuccess=false. 1001 runs
     * LogoutUtils.logoutClearContent. 1002 shows 操作失败. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:

                    // msg.obj must be a String for code 1000, or this cast throws
                    // ClassCastException.
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessage(getActivity(), errMsg, Gravity.CENTER);
                    // Mode 0 is Context.MODE_PRIVATE. apply writes to disk in the background, so
                    // the value is visible in memory right away.
                    context.getSharedPreferences("logoutMessage", 0)
                            .edit()
                            .putBoolean("logosuccess", false)
                            .apply();
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(getActivity());
                    break;
                case 1002:
                    ConstraintUtils.showMessage(getActivity(), "操作失败", Gravity.CENTER);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches one of the five views given this listener in initView.
        switch (v.getId()) {
            case R.id.iw_click_message:
                //消息中心
                intent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent);
                break;

            case R.id.bn_setting:
                //设置
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.dayinlayout:
                //打印机
                intent = new Intent(getActivity(), BluetoothActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutlayout:
                //关于
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                //退出
                LogoutUtils.logout(getActivity(), handler);
                break;
            default:
                break;
        }
    }
}
