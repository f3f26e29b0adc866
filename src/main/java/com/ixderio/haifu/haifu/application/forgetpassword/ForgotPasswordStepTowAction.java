/*
 * Runs the second recovery step, where the user asks for an SMS code and then submits it. One
 * listener serves both buttons. The code button compares the typed phone with the "phoneNumber"
 * extra from step one and, when they are equal, runs ForgotPasswordStepTowService.getCode on a new
 * thread with the too-often toast and the code button. The submit button accepts only a
 * four-character code and runs sendCode on a new thread with the wrong-code toast. Each click
 * builds a new service instance, stored in the shared field, with the "username" extra.
 */
package com.ixderio.haifu.haifu.application.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;

public class ForgotPasswordStepTowAction implements View.OnClickListener {

    private Context context;
    private EditText phoneNumber;
    private EditText checkCode;
    private Button okBtn;
    private Button getBtn;
    private Toast toast = null;
    private Toast tooOftenToast = null;
    private Intent intent;
    private LinearLayout progressBar;

    private ForgotPasswordStepTowService forgotPasswordStepTowService = null;

    public ForgotPasswordStepTowAction(Context context, Intent intent, Button okBtn, Button getBtn, EditText phoneNumber, EditText checkCode, LinearLayout progressBar) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.checkCode = checkCode;
        this.okBtn = okBtn;
        this.getBtn = getBtn;
        this.intent = intent;
        this.progressBar = progressBar;

        // toast reports a wrong code after submission; tooOftenToast reports that codes were
        // requested too often.
        toast = Toast.makeText(context,
                "验证码错误", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        tooOftenToast = Toast.makeText(context,
                "获取验证码太频繁请稍后获取", Toast.LENGTH_SHORT);
        tooOftenToast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.getOk) {
            // The service runs on its own thread, so the progress layout is shown and hidden again
            // before any reply arrives.
            progressBar.setVisibility(View.VISIBLE);
            sendMessage();
            progressBar.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.getCode) {
            getInternetCode();
        }
    }

    /**
     * 提交输入的验证码
     */
    public void sendMessage() {
        String code = checkCode.getText().toString().trim();
        String phone = phoneNumber.getText().toString().trim();
        // The launching intent must carry "username"; if it does not, getStringExtra returns null
        // and this call throws.
        String username = intent.getStringExtra("username").toString();

        // Length is counted after trimming, and any characters count, not only digits. For
        // example, "1234" passes, while "123" and "12345" show the length message.
        if (code.length() == 4) {

            // The wrong-code toast goes to the service, which decides when to show it.
            forgotPasswordStepTowService = new ForgotPasswordStepTowService(context, toast, code, phone,username);

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    forgotPasswordStepTowService.sendCode();
                }
            }.start();

        } else {
            ConstraintUtils.showMessageCenter(context, "验证码长度不合法");
        }
    }

    /**
     * 获取验证码
     */
    public void getInternetCode() {
        // This is the phone number that step one took from the name-check reply's "data" field.
        String phone = intent.getStringExtra("phoneNumber").toString();
        String username = intent.getStringExtra("username").toString();

        final String pNumber = phoneNumber.getText().toString().trim();
        // The comparison is exact string equality against the trimmed input, so typing the number
        // with surrounding spaces still matches, but any other difference is rejected.
        if (phone.equals(pNumber)) {
            // This constructor takes the too-often toast and the code button instead of a code,
            // and the new instance replaces any earlier one in the field.
            forgotPasswordStepTowService = new ForgotPasswordStepTowService(context, phone,username, tooOftenToast, getBtn);

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    forgotPasswordStepTowService.getCode();
                }
            }.start();

        } else {
            ConstraintUtils.showMessageCenter(context, "手机号与账号不匹配");
        }
    }
}
