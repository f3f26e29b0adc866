/*
 * Password change screen: it inflates the layout, sets the status bar color and toolbar, and wires
 * the change button to a ChangePwdAction that shares this activity's handler. The handler is where
 * replies from the network request come back. A success message stores the new password in the
 * profile preferences and closes the screen, and other message codes show errors or run logout
 * steps. Because the request's callback runs off the main thread, it reports only through this
 * handler.
 */
package com.ixderio.haifu.haifu.application.menumy.changepwd;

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
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import qiu.niorgai.StatusBarCompat;

public class ChangePwdActivity extends AppCompatActivity {
    private Toolbar toolsbar;
    private TextView title;
    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwdAgain;
    private Button changeButton;
    private static final int LOGIN_AGAIN = 100;
    private static final int EDIT_PWD_SUCCESS = 101;
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the main thread and can touch the UI even when messages are sent from the network
     * callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The value 101 must equal the constant ChangePwdService sends on success; the two
                // are declared separately.
                case EDIT_PWD_SUCCESS:
                    String password = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(ChangePwdActivity.this, "修改成功");
                    // commit writes synchronously, so the new password is saved before finish
                    // closes the screen.
                    MyInfoUtils.getInstance(ChangePwdActivity.this).getEditor().putString("password", password).commit();
                    finish();
                    break;
                // Codes 1000 and 1003 expect a String in msg.obj and show it as is; 1002 shows a
                // fixed text and ignores obj.
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(ChangePwdActivity.this, errMsgLogout);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(ChangePwdActivity.this, "操作失败");
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(ChangePwdActivity.this, errMsg);
                    break;
                case 1111:
                    //下线操作，相当于调用登出操作
                    LogoutUtils.logout(ChangePwdActivity.this, handler);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(ChangePwdActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("修改密码");
        // When the toolbar is absent from the layout, the screen still works, just without the
        // back navigation.
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        initiView();
    }

    private void initiView() {
        oldPwd = (EditText) findViewById(R.id.et_old_pwd);
        newPwd = (EditText) findViewById(R.id.et_new_pwd);
        newPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        changeButton = (Button) findViewById(R.id.btn_change);
        // The action forwards this activity's handler to the service, so replies land in the
        // handler above.
        ChangePwdAction changePwdAction = new ChangePwdAction(this, oldPwd, newPwd, newPwdAgain, handler);
        changeButton.setOnClickListener(changePwdAction);
    }
}
