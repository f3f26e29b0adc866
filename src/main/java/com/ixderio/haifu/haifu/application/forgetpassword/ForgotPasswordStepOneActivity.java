/*
 * Hosts the first password-recovery screen: it inflates its layout, tints the status bar with the
 * theme color, registers itself with the application's activity list, and then wires the views to
 * a ForgotPasswordStepOneAction. The action gets this activity as its context, along with the
 * account text view, the confirm button, the launching intent and the progress layout. It prefills
 * the account from the intent and handles the confirm click. The back arrow in the toolbar only
 * finishes the activity.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;

import qiu.niorgai.StatusBarCompat;

/**
*@description: 找回密码第一步的UI类
*/
public class ForgotPasswordStepOneActivity extends AppCompatActivity{
    private TextView account;
    private Button confirmBtn;
    private Toolbar toolbar;
    private TextView title;
    private Intent intent;
    private LinearLayout progressBar;

    private Context context = null;
    private ForgotPasswordStepOneAction forgotPasswordStepOneAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_passowrd_step_one);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        // context must be set before initListener, because the action is built with it and the
        // service later casts it to an Activity.
        context = this;
        initListener();
    }

    /**
     * 初始化参数
     */
    private void initListener() {

        // The intent is read here, before the action is built, because initView reads its
        // "account" extra right away.
        intent = getIntent();
        toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        confirmBtn = (Button) findViewById(R.id.confirmaccount);
        confirmBtn.setText("下一步");
        account = (TextView)findViewById(R.id.account_check);
        title = (TextView) findViewById(R.id.toolbar_title);
        progressBar = (LinearLayout) findViewById(R.id.progressBar1);

        setSupportActionBar(toolbar);
        // The action is created only when the toolbar is found; otherwise the field stays null and
        // the confirm button is given a null listener.
        if (toolbar != null) {
            title.setText("找回密码");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            forgotPasswordStepOneAction = new ForgotPasswordStepOneAction(context, account, confirmBtn, intent,progressBar);
            // Runs once, at creation, to copy the account passed in from the previous screen into
            // the field.
            forgotPasswordStepOneAction.initView();
        }

        // The click handler dispatches on the view id, so it reacts only to the confirmaccount
        // button.
        confirmBtn.setOnClickListener(forgotPasswordStepOneAction);
    }

}
