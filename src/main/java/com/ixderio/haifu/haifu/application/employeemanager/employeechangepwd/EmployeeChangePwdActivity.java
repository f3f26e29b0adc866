/*
 * Screen for resetting an employee's password. The employee id arrives in the launching intent,
 * and the user types the new password twice. Tapping the button validates both entries, checks
 * that they match and that the network is up, then passes role, token, id and password to
 * EmployeeChangePwdService. The service replies through the handler field, which shows a toast for
 * each outcome and closes the screen on success.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeechangepwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qiu.niorgai.StatusBarCompat;

public class EmployeeChangePwdActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;
    private Button btnChange;
    private int id;

    /**
     * These must equal the codes EmployeeChangePwdService sends, 100 and 101, because each class
     * declares its own copy.
     */
    private final static int CHANGE_PWD_SUCCESS = 100;
    private final static int CHANGE_PWD_FAIL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_change_pwd);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("重置密码");
        // The toolbar's back arrow simply finishes the screen.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The value -1 is used when the intent carries no id, and it is sent to the server
        // unchanged.
        id = getIntent().getIntExtra("id", -1);
        initView();
    }

    private void initView() {
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        btnChange = (Button) findViewById(R.id.btn_change);
        btnChange.setOnClickListener(this);
    }

    /**
     * The handler is created on the main thread as a field initializer, so messages posted from
     * OkHttp's background thread are handled on the UI thread, where toasts and finish() are
     * allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_PWD_SUCCESS:
                    ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, "修改成功");
                    finish();
                    break;
                case CHANGE_PWD_FAIL:
                    ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, "操作失败");
                    break;
                // Codes 1111, 1001, 1002, 1000 and 1003 lie outside the service's own two codes.
                // Codes 1000 and 1003 expect a String in msg.obj and show it as is, while 1111 and
                // 1001 hand off to LogoutUtils.
                case 1111:
                    LogoutUtils.logout(EmployeeChangePwdActivity.this, handler);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(EmployeeChangePwdActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, "操作失败");
                    break;
                case 1000:
                    String message = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, message);
                    break;
                case 1003:
                    String message1 = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, message1);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change:
                getEditText();
                break;
            default:
                break;
        }
    }

    private void getEditText() {
        // The && short-circuits, so if the first field is invalid the second is not checked and
        // only one error toast appears.
        if (testPassword(etNewPwd) && testPassword(etNewPwdAgain)) {
            String password = etNewPwd.getText().toString().trim();
            String password_again = etNewPwdAgain.getText().toString().trim();
            // The comparison uses trimmed text, so entries that differ only in surrounding spaces
            // count as equal.
            if (password.equals(password_again)) {
                if (!InternetUtils.isNetworkConnected(this)) {
                    ConstraintUtils.showMessageCenter(this, "网络未连接");
                } else {
                    // Role and token come from shared preferences and default to -1 and null when
                    // absent. The role chooses the endpoint in the service.
                    int role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
                    String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", null);
                    EmployeeChangePwdService employeeChangePwdService = new EmployeeChangePwdService(
                            this, role,
                            token, handler, id,
                            password);
                    employeeChangePwdService.changePwd();
                }
            } else {
                ConstraintUtils.showMessageCenter(this, "两次输入不一致");
            }
        }
    }

    private boolean testPassword(EditText editYourself) {
        boolean result = false;
        Pattern PASSWORD_PATTERN = null;
        // Accepts 6 to 16 ASCII letters and digits with at least one of each, because the
        // lookaheads reject all-digit and all-letter strings. For example, abc123 passes, 123456
        // and abcdef fail, and ab12 fails on length. The pattern is compiled on every call.
        PASSWORD_PATTERN = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        String passwordTemp = editYourself.getText().toString().trim();
        Matcher matcher = PASSWORD_PATTERN.matcher(passwordTemp);
        // Empty input gets its own message and never reaches the pattern check. Because of
        // trimming, input made only of spaces counts as empty.
        if (!passwordTemp.isEmpty()) {
            boolean isMatch = matcher.matches();
            if (isMatch) {
                result = true;
            } else {
                ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, "请输入6-16位字母+数字组合");
            }
        } else {
            ConstraintUtils.showMessageCenter(EmployeeChangePwdActivity.this, "密码不能为空");
        }
        return result;
    }
}
