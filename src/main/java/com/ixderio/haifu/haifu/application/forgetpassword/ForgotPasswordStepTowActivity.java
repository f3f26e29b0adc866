/*
 * Hosts the second password-recovery screen, where the user enters a phone number and the SMS
 * verification code. onCreate inflates the layout, tints the status bar, registers the activity
 * with the application and keeps the launching intent, which carries the "phoneNumber" and
 * "username" extras from step one. One ForgotPasswordStepTowAction gets both buttons, both input
 * fields, the progress layout and the intent, and serves as the click listener for the
 * code-request button and the submit button. The toolbar's back arrow finishes the screen.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;

import qiu.niorgai.StatusBarCompat;

/**
*@description: 找回密码第二步的UI类
*/
public class ForgotPasswordStepTowActivity extends AppCompatActivity{
    private EditText phoneNumber;
    private EditText checkCode;
    private Button okBtn;
    private Button getBtn;
    private Toolbar toolbar;
    private TextView title;
    private Context context;
    private Intent intent;
    private LinearLayout progressBar;

    private ForgotPasswordStepTowAction forgotTowAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_passowrd_step_two);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);

        context = this;
        // The intent is stored before the views are wired, because the action reads its extras on
        // each click.
        intent = getIntent();
        initListener();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        okBtn = (Button) findViewById(R.id.getOk);
        getBtn = (Button) findViewById(R.id.getCode);
        // The phone field reuses the account_check id, the same id the step-one layout uses for
        // its account field.
        phoneNumber = (EditText) findViewById(R.id.account_check);
        checkCode = (EditText) findViewById(R.id.verification);
        title = (TextView) findViewById(R.id.toolbar_title);
        progressBar = (LinearLayout) findViewById(R.id.progressBar2);

        setSupportActionBar(toolbar);
        // The action is created only when the toolbar is found; otherwise both buttons get a null
        // listener.
        if(toolbar != null) {
            title.setText("找回密码");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            forgotTowAction = new ForgotPasswordStepTowAction(context,intent,okBtn,getBtn,phoneNumber,checkCode,progressBar);
        }

        // Both buttons share one listener, which tells them apart by view id, getOk for submitting
        // and getCode for requesting a code.
        okBtn.setOnClickListener(forgotTowAction);
        getBtn.setOnClickListener(forgotTowAction);
    }
}
