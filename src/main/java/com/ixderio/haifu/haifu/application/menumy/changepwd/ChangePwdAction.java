/*
 * Handles the change button of the password screen: it reads the three password fields, checks
 * them in order and, only when every check passes, hands the untrimmed texts and the handler to a
 * new ChangePwdService that sends the request. Each failed check shows a centered message and
 * stops. The screen's handler is passed through unchanged so replies can reach the activity.
 */
package com.ixderio.haifu.haifu.application.menumy.changepwd;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdAction implements View.OnClickListener {
    private Context context;
    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwdAgain;
    private Handler handler;
    /**
     * Filled by validateInput on each click and read by testPassword, so testPassword must only
     * run after validateInput.
     */
    private String oldPwtText;
    private String newPwtText;
    private String newPwtAgainText;

    public ChangePwdAction(Context context, EditText oldPwd, EditText newPwd, EditText newPwdAgain, Handler handler) {
        this.context = context;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        this.newPwdAgain = newPwdAgain;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Only the change button's id triggers work; any other view registered here is ignored.
        switch (v.getId()) {
            case R.id.btn_change:
                validateInput();
                break;
            default:
                break;
        }
    }

    private void validateInput() {
        oldPwtText = oldPwd.getText().toString();
        newPwtText = newPwd.getText().toString();
        newPwtAgainText = newPwdAgain.getText().toString();
        // Checks run in the order old, new, confirm, then equality, and only the first failure is
        // reported; for example an empty old field hides a mismatch between the new ones.
        if (TextUtils.isEmpty(oldPwtText)) {
            ConstraintUtils.showMessageCenter(context, "原始密码不能为空");
        } else if (TextUtils.isEmpty(newPwtText)) {
            ConstraintUtils.showMessageCenter(context, "新密码不能为空");
        } else if (TextUtils.isEmpty(newPwtAgainText)) {
            ConstraintUtils.showMessageCenter(context, "确认密码不能为空");
        } else if (!newPwtText.equals(newPwtAgainText)) {
            ConstraintUtils.showMessageCenter(context, "新密码与确认密码不一致");
        } else {
            testPassword();
        }
    }

    private void testPassword() {
        // Accepts 6 to 16 ASCII letters and digits, and the two lookaheads reject strings that are
        // all digits or all letters: "abc123" passes, "123456" and "abcdef" fail, and "abc_12"
        // fails on the underscore.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        // Trimmed copies are used only for the emptiness and sameness checks and for the pattern;
        // the service below still receives the untrimmed field texts.
        String oldPwd = oldPwtText.trim();
        String newPwd = newPwtText.trim();
        Matcher matcher = pattern.matcher(newPwd);
        // Whitespace-only input passes the isEmpty checks in validateInput, so trimming can make
        // it empty here; that case and an old password equal to the new one get the same toast and
        // no request.
        if (oldPwd.isEmpty() || newPwd.isEmpty() || oldPwd.equals(newPwd)) {
            Toast toast = Toast.makeText(context, "两次输入相同", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            boolean rs = matcher.matches();
            if (rs) {
                // A new service, with its own HTTP client, is built for each valid click.
                ChangePwdService changePwdService = new ChangePwdService(context, oldPwtText, newPwtText, newPwtAgainText, handler);
                changePwdService.editPassword();
            } else {
                Toast toast = Toast.makeText(context, "请输入合法密码", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
