/*
 * Shows one employee's details fetched from the server and lets the user open screens that change
 * them. Each fetch goes through getData. It shows a loading overlay (or only the swipe spinner
 * when fresh is set), checks connectivity, and then either posts INTERNET_FAIL or starts an
 * EmployeeDetailService request. Every result comes back as a Message to handler on the main
 * thread, which sets the visible state: the info panel, the failure text and the modify button.
 * The loaded EmployeeInfo and the id and position from the launching Intent are kept in fields and
 * forwarded to the change-info and change-password screens.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeedetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.employeemanager.SetImageIcon;
import com.ixderio.haifu.haifu.application.employeemanager.employeechangeinfo.EmployeeChangeInfoActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeechangepwd.EmployeeChangePwdActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.EmployeeInfo;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import qiu.niorgai.StatusBarCompat;

public class EmployeeDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Result codes shared with EmployeeDetailService, which posts 100 and 101 to this handler; 103
     * is posted only locally by getData.
     */
    private static final int GET_DATA_SUCCESS = 100;
    private static final int GET_DATA_FAIL = 101;
    private static final int INTERNET_FAIL = 103;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Button toolbarBtn;
    private LinearLayout ltLoadfail;
    private TextView twLoadfail;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout ltLoadRefresh;
    private ImageView ivLoading;
    private LinearLayout ltEmployeeInfo;
    private TextView twFirstName;
    private ImageView ivIcon;
    private TextView twRealname;
    private TextView twUsername;
    private TextView twSex;
    private TextView twPhoneNumber;
    private TextView twStorename;
    private TextView twJob;
    private TextView twStatus;
    private Button btnChangePwd;
    private int id;
    private int position;
    private EmployeeInfo employeeInfo;
    /**
     * True while a swipe refresh is running; getData then skips the full-screen overlay, and every
     * handled message resets it to false.
     */
    private Boolean fresh = false;
    /**
     * Built on the main thread as an Activity field, so handleMessage runs there; the service's
     * network callback runs on a worker thread and reaches the UI only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // The failure layout is hidden first; showData may show it again with the
                    // empty-state text when the message carries null.
                    failHide();
                    changeButtonShow();
                    // Kept for the modify button; it is null when the service could not read the
                    // employee object.
                    employeeInfo = (EmployeeInfo) msg.obj;
                    showData(employeeInfo);
                    break;
                case GET_DATA_FAIL:
                    changeButtonHide();
                    getDataFail();
                    // 提示操作失败
                    ConstraintUtils.showMessageCenter(EmployeeDetailActivity.this, "操作失败");
                    break;
                case INTERNET_FAIL:
                    changeButtonHide();
                    // 联网失败
                    internetFail();
                    break;
                // These cases are matched by number only; this handler is also passed to
                // LogoutUtils.sendErrMsg and LogoutUtils.logout.
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    // 将服务器返回的错误消息提示
                    ConstraintUtils.showMessageCenter(EmployeeDetailActivity.this, errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(EmployeeDetailActivity.this);
                    break;
                case 1002:
                    // 提示操作失败
                    ConstraintUtils.showMessageCenter(EmployeeDetailActivity.this, "操作失败");
                    break;
                case 1003:
                    // Unlike 1000, this case also hides the modify button before showing the
                    // server text.
                    changeButtonHide();
                    String errMsg = (String) msg.obj;
                    // 提示错误信息
                    ConstraintUtils.showMessageCenter(EmployeeDetailActivity.this, errMsg);
                    break;
                case 1111:
                    // 退出登录
                    LogoutUtils.logout(EmployeeDetailActivity.this, handler);
                    break;
                default:
                    break;
            }
            // 加载界面隐藏
            loadingHide();
            // Runs after every case, default included, so the overlay, the fresh flag and the
            // spinner are reset whatever the outcome.
            fresh = false;
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        // 将Activity添加到管理者集合
        MyApplication.getInstance().addActivity(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_employee_info);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("员工信息");
        toolbarBtn = (Button) findViewById(R.id.btn_funcotion);
        toolbarBtn.setOnClickListener(this);
        toolbarBtn.setText("修改");
        // 将ToolBar显示到界面
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // 设置返回监听事件
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // 获取跳转Intent
        Intent intent = getIntent();
        // 获取数据
        id = intent.getIntExtra("id", -1);
        // position is only forwarded: position - 1 goes to SetImageIcon and position itself goes
        // to the change-info screen; with the default -1, the icon call gets -2.
        position = intent.getIntExtra("position", -1);

        // 初始化界面
        initView();
        // 获取数据
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, and again each time the user returns, for
        // example from the change-info or change-password screens, so the details reload.
        getData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 联网失败界面初始化
        ltLoadfail = (LinearLayout) findViewById(R.id.lt_loadfail);
        twLoadfail = (TextView) findViewById(R.id.tw_loadfail);
        // 刷新框架初始化
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.st_refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.themeColor, R.color.themeColor, R.color.themeColor, R.color.themeColor);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setProgressBackgroundColor(R.color.whiteColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before getData so the full-screen overlay is skipped; the handler's reply is
                // queued behind this callback, so its setRefreshing(false) always runs after the
                // setRefreshing(true) below.
                fresh = true;
                // 重新获得数据
                getData();
                refreshLayout.setRefreshing(true);
            }
        });

        // 加载界面初始化
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);

        // 员工信息初始化
        ltEmployeeInfo = (LinearLayout) findViewById(R.id.lt_employee_info);
        twFirstName = (TextView) findViewById(R.id.tw_first_name);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        // The initial letter and portrait start hidden and are set later by SetImageIcon in
        // showData.
        twFirstName.setVisibility(View.INVISIBLE);
        ivIcon.setVisibility(View.INVISIBLE);
        twRealname = (TextView) findViewById(R.id.tw_realname);
        twUsername = (TextView) findViewById(R.id.tw_username);
        twSex = (TextView) findViewById(R.id.tw_sex);
        twPhoneNumber = (TextView) findViewById(R.id.tw_phone_number);
        twStorename = (TextView) findViewById(R.id.tw_storename);
        twJob = (TextView) findViewById(R.id.tw_job);
        twStatus = (TextView) findViewById(R.id.tw_status);
        btnChangePwd = (Button) findViewById(R.id.btn_change_pwd);
        btnChangePwd.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The info panel is hidden at the start of every fetch and shown again only by showData,
        // so earlier details do not stay on screen after a failure.
        ltEmployeeInfo.setVisibility(View.INVISIBLE);
        if (!fresh) {
            // 加载界面显示
            loadingShow();
        }
        // 获取用户 token
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", null);
        int role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        // 获取网络连接状态
        boolean isConnected = InternetUtils.isNetworkConnected(this);
        // 判断网络是否连接
        if (!isConnected) {
            // 提示联网失败
            Toast tt = Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
            // 向主线程发送联网失败消息
            handler.sendEmptyMessage(INTERNET_FAIL);
        } else {
            // 开始网络请求
            EmployeeDetailService employeeDetailService = new EmployeeDetailService(this, handler, id, role, token);
            employeeDetailService.getEmployeeInfo();
        }
    }

    /**
     * 将数据显示到界面
     */
    private void showData(EmployeeInfo employeeInfo) {
        // The panel is made visible even for a null argument, in which case the empty-state text
        // is shown as well.
        ltEmployeeInfo.setVisibility(View.VISIBLE);
        if (employeeInfo != null) {
            String realname = employeeInfo.realname;
            String username = employeeInfo.username;
            int sex = employeeInfo.sex;
            // Codes map to labels: sex 0 is 男 and 1 is 女, type 1 is 店长 and 2 is 店员, enable 0 is 启用
            // and 1 is 禁用; any other value leaves the field blank.
            if (sex == 0) {
                setText("男", twSex);
            } else if (sex == 1) {
                setText("女", twSex);
            } else {
                setText("", twSex);
            }
            long mobilePhone = employeeInfo.mobilePhone;
            String storeName = employeeInfo.storeName;
            int type = employeeInfo.type;
            if (type == 1) {
                setText("店长", twJob);
            } else if (type == 2) {
                setText("店员", twJob);
            } else {
                setText("", twJob);
            }
            int enable = employeeInfo.enable;
            if (enable == 0) {
                setText("启用", twStatus);
            } else if (enable == 1) {
                setText("禁用", twStatus);
            } else {
                setText("", twStatus);
            }
            setText(realname, twRealname);
            setText(username, twUsername);
            // Concatenation turns the long into digits, so unlike the text fields this row is
            // never blank.
            setText(mobilePhone + "", twPhoneNumber);
            setText(storeName, twStorename);

            String portrait = employeeInfo.portrait;
            SetImageIcon.setImage(this, realname, portrait, position - 1, twFirstName, ivIcon);
        } else {
            // 提示空信息
            getDataNull();
        }
    }

    /**
     * 设置信息
     */
    private void setText(String text, TextView textView) {
        // Null and empty text both set an empty string, so a missing server field clears the view
        // instead of keeping an earlier value.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    /**
     * 获取数据失败时显示加载失败界面
     */
    private void getDataFail() {
        // The three failure views share one layout and differ only in the message; the swipe
        // layout is shown with them and hidden again by failHide, which runs only on a success
        // message.
        refreshLayout.setVisibility(View.VISIBLE);
        ltLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("加载失败");
    }

    /**
     * 找不到数据时的空界面
     */
    private void getDataNull() {
        refreshLayout.setVisibility(View.VISIBLE);
        ltLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("暂无数据");
    }

    /**
     * 联网失败的状态下显示
     */
    private void internetFail() {
        refreshLayout.setVisibility(View.VISIBLE);
        ltLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("联网失败");
    }

    /**
     * 隐藏加载失败界面
     */
    private void failHide() {
        refreshLayout.setVisibility(View.INVISIBLE);
        ltLoadfail.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载中界面显示
     */
    public void loadingShow() {
        // 加载动画
        LoadingUtil.loadingShow(this, ivLoading);

        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * 加载中界面隐藏
     */
    public void loadingHide() {
        // GONE rather than INVISIBLE, so the overlay stops taking layout space.
        ltLoadRefresh.setVisibility(View.GONE);
    }

    /**
     * 按钮显示
     */
    private void changeButtonShow() {
        // Becomes visible only when a success message arrives, the same moment employeeInfo is
        // assigned; data failure, offline and code 1003 hide it again.
        toolbarBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 按钮隐藏
     */
    private void changeButtonHide() {
        toolbarBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 屏幕点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改
            case R.id.btn_funcotion:
                // Passes the current employeeInfo, which may be null after an unreadable reply,
                // together with position.
                Intent intent = new Intent(this, EmployeeChangeInfoActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("employeeInfo", employeeInfo);
                startActivity(intent);
                break;
            // 修改密码
            case R.id.btn_change_pwd:
                // The password screen gets only the employee id taken from the launching Intent.
                Intent intent1 = new Intent(this, EmployeeChangePwdActivity.class);
                intent1.putExtra("id", id);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
