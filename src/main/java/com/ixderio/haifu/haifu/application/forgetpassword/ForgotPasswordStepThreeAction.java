/*
 * Checks the new password pair on the third recovery step and hands a valid pair to
 * ForgotPasswordStepThreeService. The constructor takes the code, phone and username from the
 * launching intent and builds a reusable centered failure toast, which the service shows when the
 * change fails. On a click of the submit button both fields are trimmed. Empty or unequal input,
 * or a first password that fails the pattern, shows a centered hint, and only a passing pair
 * reaches the service.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordStepThreeAction implements View.OnClickListener {

    private Button okBtn;
    private EditText newPassword;
    private EditText newPasswordTow;
    private Context context;
    private Intent intent;
    private String code;
    private String phone;
    private Toast toast;
    private String username;
    private LinearLayout progressBar;

    private ForgotPasswordStepThreeService forgotThreeService = null;

    public ForgotPasswordStepThreeAction(Context context, Intent intent, Button okBtn, EditText newPassword, EditText newPasswordTow, LinearLayout progressBar) {
        this.context = context;
        this.okBtn = okBtn;
        this.newPassword = newPassword;
        this.newPasswordTow = newPasswordTow;
        this.intent = intent;
        this.progressBar = progressBar;
        // Extras and the toast are set up before any click, so the service always receives the
        // values from the intent that opened this screen.
        initCodeAndPhone();
    }

    /**
     * 初始化验证码和手机号码
     */
    private void initCodeAndPhone() {
        code = intent.getStringExtra("code");
        phone = intent.getStringExtra("phone");
        username = intent.getStringExtra("username");
        toast = Toast.makeText(context, "修改失败，请重试", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_ok_btn:
                // testPassword returns before the server replies, because the service only
                // enqueues its request. The progress layout is visible only while the local checks
                // run.
                progressBar.setVisibility(View.VISIBLE);
                testPassword();
                progressBar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void testPassword() {

        //设置密码正则表达式
        Pattern pPattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");

        String newPwd = newPassword.getText().toString().trim();
        String newPwdTow = newPasswordTow.getText().toString().trim();

        // The pattern takes 6 to 16 ASCII letters and digits and rejects strings made only of
        // digits or only of letters. For example, "abc123" matches, "123456" and "abcdef" fail,
        // and "abc12" is too short.
        Matcher pM = pPattern.matcher(newPwd);

        // Emptiness and equality are checked first. Only the first entry is matched, because
        // equality makes the second identical to it.
        if (newPwd.isEmpty() || newPwdTow.isEmpty() || (!newPwd.equals(newPwdTow))) {
            Toast toast = Toast.makeText(context, "请输入合法密码，并且两次输入相同", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {

            boolean rs = pM.matches();

            if (rs) {

                // Here toast is the field from initCodeAndPhone; the local toasts in the other
                // branches are separate objects. A new service is built for each valid submission.
                forgotThreeService = new ForgotPasswordStepThreeService(context, toast, code, phone, newPwd, newPwdTow, username);
                forgotThreeService.testPassword();
            } else {

                Toast toast = Toast.makeText(context, "请输入合法密码，并且两次输入相同", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }

}
