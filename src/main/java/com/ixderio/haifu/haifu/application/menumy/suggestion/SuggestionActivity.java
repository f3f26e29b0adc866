/*
 * Collects feedback text and an optional contact and submits them when the toolbar button is
 * tapped. The click handler rejects an empty message on the spot; otherwise a SuggestionService
 * sends the request and reports back through the handler field. The handler's cases show a result
 * message, close the screen on success, or run the logout helpers.
 */
package com.ixderio.haifu.haifu.application.menumy.suggestion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import qiu.niorgai.StatusBarCompat;

public class SuggestionActivity extends AppCompatActivity {

    private Toolbar toolsBar;
    private Button submitBtn;
    private EditText suggestionMessage;
    /**
     * These codes match the ones SuggestionService sends, so both sides must change together.
     */
    private static final int COMMIT_SUCCESS=100;
    private static final int COMMIT_FAIL=102;
    private EditText suggestionContacts;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        StatusBarCompat.setStatusBarColor(SuggestionActivity.this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        toolsBar= (Toolbar) findViewById(R.id.toolbar_back_w);
        title= (TextView) findViewById(R.id.toolbar_title);
        title.setText("意见反馈");
        // The toolbar's function button is shown here and relabelled as the submit button.
        submitBtn= (Button) findViewById(R.id.btn_funcotion);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText("提交");
        if(toolsBar!=null) {
            setSupportActionBar(toolsBar);
            toolsBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        initView();
        initDate();
    }

    private void initDate() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = suggestionMessage.getText().toString();
                String contacts = suggestionContacts.getText().toString();
                // Only the message is required; the contact may be empty and is passed on as the
                // request's title field.
                if (TextUtils.isEmpty(message)){
                    ConstraintUtils.showMessageCenter(SuggestionActivity.this,"留言内容不能为空");
                }else {
                    // Each tap builds a new service and request, and the handler is passed in so
                    // results come back to this screen.
                    SuggestionService suggestionService = new SuggestionService(SuggestionActivity.this, message, contacts, handler);
                    suggestionService.commitSuggestion();
                }
            }
        });
    }

    private void initView() {
        suggestionMessage = (EditText) findViewById(R.id.et_suggestion_message);
        suggestionContacts = (EditText) findViewById(R.id.et_suggestion_contacts);
    }

    /**
     * Created as a field, so it is bound to the main thread's looper; the network callbacks post
     * here from a background thread, and the UI work then runs on the main thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case COMMIT_SUCCESS:
                    ConstraintUtils.showMessageCenter(SuggestionActivity.this,"提交成功");
                    // finish runs right after the message is shown, closing the form on success; a
                    // failure keeps the form open with the typed text intact.
                    finish();
                    break;
                case COMMIT_FAIL:
                    ConstraintUtils.showMessageCenter(SuggestionActivity.this,"请检查是否联网");
                    break;
                // Codes 1000 and 1003 carry a String in msg.obj that is shown as is; 1001, 1002
                // and 1111 use no payload, and 1111 passes this same handler on to
                // LogoutUtils.logout.
                case 1000:
                    String errMsgLogout= (String) msg.obj;
                    ConstraintUtils.showMessageCenter(SuggestionActivity.this,errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(SuggestionActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(SuggestionActivity.this,"操作失败");
                    break;
                case 1003:
                    String errMsg= (String) msg.obj;
                    ConstraintUtils.showMessageCenter(SuggestionActivity.this,errMsg);
                    break;
                case 1111:
                    LogoutUtils.logout(SuggestionActivity.this,handler);
                    break;
            }
        }
    };
}
