/*
 * Runs the first password-recovery step: it prefills the account field from the launching intent
 * and, on a click of the confirm button, checks the account on a new background thread through
 * ForgotPasswordStepOneService. The toast built here, saying the account does not exist, is passed
 * to the service, which shows it when the server rejects the name. Each click also starts a second
 * thread that sleeps three seconds and then sets clickFlag back to true.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;

public class ForgotPasswordStepOneAction implements View.OnClickListener {

    private Context context;
    private TextView account;
    private Button confirmBtn;
    private Intent intent;
    private Toast toast = null;
    private LinearLayout progressBar;
    private boolean clickFlag;

    public ForgotPasswordStepOneAction(Context context, TextView account, Button confirmBtn, Intent intent, LinearLayout progressBar) {
        this.context = context;
        this.account = account;
        this.confirmBtn = confirmBtn;
        this.intent = intent;
        // Built once in the constructor and reused for every check, so repeated failures show the
        // same centered toast.
        this.toast = Toast.makeText(context, "账号不存在", Toast.LENGTH_SHORT);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.progressBar = progressBar;
    }

    public void initView() {
        String accountStr = intent.getStringExtra("account");
        // The launching intent must carry an "account" extra; without it getStringExtra returns
        // null and isEmpty throws. An empty string leaves the field as the layout set it.
        if (!accountStr.isEmpty()) {
            account.setText(accountStr);
        }
    }

    @Override
    public void onClick(View v) {
        clickFlag = true;
        if (v.getId() == R.id.confirmaccount) {
            if (clickFlag) {
                testAaccount();
                clickFlag = false;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sets clickFlag back to true 3000 ms after the click; every click on the
                        // confirm button starts its own timer thread.
                        Thread.sleep(3000);
                        clickFlag = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 测试账号是否存在
     */
    public void testAaccount() {

        final ForgotPasswordStepOneService forgotPasswordStepOneService = new ForgotPasswordStepOneService(context, toast);
        // The text is read and trimmed before the worker starts, so the worker thread gets a plain
        // string and not the view.
        final String accountStr = account.getText().toString().trim();

        //网络请求
        new Thread() {
            @Override
            public void run() {
                super.run();
                forgotPasswordStepOneService.testAaccount(accountStr);
            }
        }.start();
    }
}
