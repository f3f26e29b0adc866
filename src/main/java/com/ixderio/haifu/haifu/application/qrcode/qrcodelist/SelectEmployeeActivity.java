/*
 * Screen that loads employees, lists them and returns the tapped one to the activity that started
 * it. onCreate inflates the layout, binds the views, shows the loading overlay and starts
 * QRCodeListServices.getEmployeeListTow. Replies come back as Messages on the handler, which fills
 * the list, shows the failure panel or displays a message, and then hides the overlay. Tapping a
 * row sets result code 1002 with userId and userName extras and closes the activity.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * 选择员工
 */

public class SelectEmployeeActivity extends AppCompatActivity {

    //加载框
    private ImageView loadingImageView;
    private LinearLayout ltLoadRefresh;
    //listview
    private ListView listView;
    //加载失败的整体布局
    private LinearLayout linearLoadFail;
    //加载失败的提示文字
    private TextView twLoadFail;

    /**
     * Result code the caller receives together with the userId and userName extras.
     */
    private static final int RESULT_REALNAME_CODE = 1002;  //返回消息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ff5500"));
        MyApplication.getInstance().addActivity(this);
        // initView must run before getQRCodeEmployee, because loadingShow and the handler use the
        // views it binds.
        initView();
        getQRCodeEmployee();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_storeitem);

        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);

        loadingImageView = (ImageView) findViewById(R.id.iv_loading);

        //获取加载失败的view和text
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);

        twLoadFail = (TextView) findViewById(R.id.tw_loadfail);

        //加载失败的整体布局默认隐藏
        linearLoadFail.setVisibility(View.INVISIBLE);

        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title and back navigation are set only when the layout has this toolbar.
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("选择员工");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectEmployeeActivity.this.finish();
                }
            });
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity, and
     * handleMessage runs there even though the service sends from OkHttp threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5://员工列表加载成功
                    getEmployeeMessageSuccess(msg);
                    break;
                // Code 6 carries "暂无员工" as obj, which the failure panel shows.
                case 6://暂无员工
                    getDataFail(msg.obj);
                    break;
                case 1003://吐司 显示错误信息
                    String messageErrLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(SelectEmployeeActivity.this, messageErrLogout);
                    break;
                case 1002://吐司！操作失败
                    ConstraintUtils.showMessageCenter(SelectEmployeeActivity.this, "操作失败");
                    break;
                case 1111://token验证失败
                    LogoutUtils.logout(SelectEmployeeActivity.this, handler);
                    break;
                case 1001://logout安全退出
                    LogoutUtils.logoutClearContent(SelectEmployeeActivity.this);
                    break;
                case 1000://吐司 显示错误信息
                    String messageErr = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(SelectEmployeeActivity.this, messageErr);
                    break;
                case 7:
                    //获取员工list失败
                    getDataFail(msg.obj);
                    break;
                // Code 3 may arrive with or without obj, so fixed text is shown instead.
                case 3:
                    String str = "网络异常";
                    getDataFail(str);
            }
            // Runs after every message, including codes the switch does not handle.
            loadingHide();
        }
    };
    private void getEmployeeMessageSuccess(Message msg) {
        // This is the service's employeeList instance, sent with code 5.
        final ArrayList<Employee> employeesArray = (ArrayList<Employee>) msg.obj;
        EmployeeAdapterCommen simpleAdapter = new EmployeeAdapterCommen(SelectEmployeeActivity.this, employeesArray);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Employee emp = (Employee) parent.getItemAtPosition(position);
                Integer userId = emp.getId();
                String userName = emp.getName();
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("userName", userName);
                //返回结果码为1002
                SelectEmployeeActivity.this.setResult(RESULT_REALNAME_CODE, intent);
                SelectEmployeeActivity.this.finish();

            }
        });
    }
    /**
     * 获取员工数据失败相关操作
     */
    private void getDataFail(Object obj) {

        //显示加载失败
        linearLoadFail.setVisibility(View.VISIBLE);
        //显示返回的错误信息
        twLoadFail.setText(obj.toString());
    }
    /**
     * 获取二维码员工列表
     */
    private void getQRCodeEmployee() {
        // Shown before the request starts so the overlay is up before any reply can arrive.
        loadingShow();
        //调用二维码列表查询方法
        String token = MyInfoUtils.getInstance(SelectEmployeeActivity.this).getMySharedPreferences().getString("token", "");
        // Role comes from the stored "type" value and defaults to -1 when none is stored.
        Integer role = MyInfoUtils.getInstance(SelectEmployeeActivity.this).getMySharedPreferences().getInt("type", -1);
        int storeId=getIntent().getIntExtra("storeId",-1);
        QRCodeListServices qrCodeListServices;
        // Only role 0 with a storeId extra passes the store id; any other case uses the
        // three-argument constructor, where role 0 then sends storeId -1.
        if (role==0&&storeId!=-1){
            qrCodeListServices = new QRCodeListServices(handler,
                    token, role,storeId);

        }else {
            qrCodeListServices = new QRCodeListServices(handler,
                    token, role);
        }
        // This variant adds no "全部" entry, so every returned userId belongs to a real employee.
        qrCodeListServices.getEmployeeListTow();
    }
    /**
     * 显示加载
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(SelectEmployeeActivity.this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载
     */

    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }

}
