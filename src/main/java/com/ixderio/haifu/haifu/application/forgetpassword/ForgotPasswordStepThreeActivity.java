/*
 * Hosts the third password-recovery screen, where the user enters the new password twice. onCreate
 * inflates the layout, tints the status bar, registers the activity with the application, keeps
 * the launching intent and then wires the views. The two password fields, the submit button, the
 * progress layout and the intent go to a ForgotPasswordStepThreeAction, which reads the code,
 * phone and username extras and handles the submit click. The toolbar's back arrow finishes the
 * screen.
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
*@description: 找回密码第三步的UI类
*/
public class ForgotPasswordStepThreeActivity extends AppCompatActivity{
    private Button okBtn;
    private EditText newPassword;
    private EditText newPasswordTow;
    private Toolbar toolbar;
    private TextView title;
    private Context context;
    private Intent intent;
    private LinearLayout progressBar;

    private ForgotPasswordStepThreeAction forgotThreeAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_passowrd_step_three);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        context = this;
        // The intent must be stored before initListener, because the action's constructor reads
        // its extras immediately.
        intent = getIntent();
        initListener();
    }

    /**
     * 初始化参数
     */
    private void initListener() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);

        okBtn = (Button) findViewById(R.id.submit_ok_btn);
        newPassword = (EditText) findViewById(R.id.newPassword);
        newPasswordTow = (EditText) findViewById(R.id.newPasswordTow);

        title = (TextView) findViewById(R.id.toolbar_title);
        progressBar = (LinearLayout) findViewById(R.id.progressBar3);

        setSupportActionBar(toolbar);
        // Without a toolbar the action is never built, and the submit button ends up with a null
        // listener.
        if (toolbar != null) {
            title.setText("找回密码");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            forgotThreeAction = new ForgotPasswordStepThreeAction(context,intent,okBtn, newPassword,newPasswordTow,progressBar);
        }

        // The action switches on the view id and reacts only to submit_ok_btn.
        okBtn.setOnClickListener(forgotThreeAction);
    }
}
