/*
 * onCreate reads the role, token and, for role 0, the selected store from the saved login info,
 * builds the service with the handler, then sets today's range and loads. Every request goes
 * through the service and comes back as a Message to the handler, which first hides the loading
 * overlay and then fills the totals, opens the employee picker or shows an error. The time range
 * and employee id live in fields; each change to them, through the date dialog or the picker,
 * calls getData again.
 */
package com.ixderio.haifu.haifu.application.statistics.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticEmployeeBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticForCheckAccountBean;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;
import com.ixderio.haifu.haifu.base.component.wheelview.dialog.SelectDateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import qiu.niorgai.StatusBarCompat;

/**
 * Check-account screen: totals and per-terminal amounts and counts for a time range (today by
 * default) and one employee (all by default). Role 0 is scoped to the store chosen on the main
 * screen (storeIdSelect), role 2 to its own records, so it has no employee picker.
 */
public class StatisticAccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are the codes the service's replies are matched against in the handler; INTERNET_FAIL
     * is sent only from this class, before any request is made.
     */
    private static final int GET_STATISTIC_CHECK_ACCOUNT_SUCCESS = 200;
    private static final int GET_DATA_FAIL = 201;
    private static final int GET_STATISTIC_GET_EMPLOYEE_SUCCESS = 202;
    private static final int INTERNET_FAIL = 3;
    /**
     * Formats both ends of the range as "yyyy-MM-dd HH:mm:ss" text. It is used only on the UI
     * thread, from setTime.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private StatisticAccountService statisticAccountService;
    /**
     * Role 0 sends storeId and storeUserId, role 2 sends only the time range, and any other value,
     * including -1 when nothing is saved, sends storeUserId without storeId.
     */
    private int role;
    private int storeId = -1;
    /**
     * -1 selects all employees; it matches the synthetic first picker row, so choosing that row
     * resets the filter.
     */
    private int storeUserId = -1;
    private String startTime;
    private String endTime;
    private TextView twTime, twEmployee, twTotalIncome, twTotalRealPay, twTotalDiscount, twTotalRefund, twOrdersNumber;
    private ListView lvProgress;
    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;
    private ArrayList<StatisticEmployeeBean> employeeList;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden before the switch, so every reply, including failures and logout codes,
            // removes the overlay.
            loadingHide();
            switch (msg.what) {
                case GET_STATISTIC_CHECK_ACCOUNT_SUCCESS:
                    setUI((StatisticForCheckAccountBean) msg.obj);
                    break;
                case GET_STATISTIC_GET_EMPLOYEE_SUCCESS:
                    // Replaced on every picker fetch, so the synthetic row is added to the fresh
                    // list each time.
                    employeeList = (ArrayList<StatisticEmployeeBean>) msg.obj;
                    // A synthetic first row with id -1 stands for every employee.
                    StatisticEmployeeBean all = new StatisticEmployeeBean();
                    all.realname = "全部员工";
                    all.storeUserId = -1;
                    // Inserted at index 0, so dialog position 0 is "all" and every later position
                    // matches its server order shifted by one.
                    employeeList.add(0, all);
                    showEmployeeDialog();
                    break;
                case GET_DATA_FAIL:
                    ConstraintUtils.showMessageCenter(StatisticAccountActivity.this, "操作失败");
                    break;
                case INTERNET_FAIL:
                    ConstraintUtils.showMessageCenter(StatisticAccountActivity.this, "网络异常");
                    break;
                // The 1000-1003 and 1111 codes come from LogoutUtils: 1111 logs out, 1001 clears
                // stored login content, 1000 and 1003 show the server's text and 1002 shows a
                // generic failure.
                case 1003:
                    ConstraintUtils.showMessageCenter(StatisticAccountActivity.this, (String) msg.obj);
                    break;
                case 1111:
                    LogoutUtils.logout(StatisticAccountActivity.this, handler);
                    break;
                case 1000:
                    ConstraintUtils.showMessageCenter(StatisticAccountActivity.this, (String) msg.obj);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(StatisticAccountActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(StatisticAccountActivity.this, "操作失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_account);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        // Role comes from the saved "type" value, with -1 if none was stored.
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        // Only role 0 gets a store id; for other roles it stays -1 and is never sent.
        if (role == 0) {
            storeId = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("storeIdSelect", -1);
        }
        statisticAccountService = new StatisticAccountService(this, role, handler, token);
        // initView must run before setToday, because setTime writes into twTime.
        initView();
        // Sets startTime and endTime before getData puts them into the request; without it both
        // would go out as null.
        setToday();
        getData();
    }

    private void initView() {
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("对账");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        twTime = (TextView) findViewById(R.id.tw_account_time);
        twEmployee = (TextView) findViewById(R.id.tw_account_employee);
        twTotalIncome = (TextView) findViewById(R.id.tw_total_income);
        twTotalRealPay = (TextView) findViewById(R.id.tw_total_realpay);
        twTotalDiscount = (TextView) findViewById(R.id.tw_total_discount);
        twTotalRefund = (TextView) findViewById(R.id.tw_total_refund);
        twOrdersNumber = (TextView) findViewById(R.id.tw_total_orders);
        lvProgress = (ListView) findViewById(R.id.lv_account_progress);
        twTime.setOnClickListener(this);
        // Clerks have no employee search endpoint; the server scopes them to themselves.
        if (role == 2) {
            twEmployee.setVisibility(View.GONE);
        } else {
            twEmployee.setOnClickListener(this);
        }
    }

    /**
     * Today from 00:00:00 to 23:59:59.
     */
    private void setToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTimeInMillis();
        // The end is start + 86,400,000 - 1000 ms, for example 00:00:00 to 23:59:59 of the same
        // day; milliseconds are not cleared, but the format drops them.
        setTime(start, start + 24L * 3600 * 1000 - 1000);
    }

    private void setTime(long start, long end) {
        // format(Object) accepts the long, autoboxed to a Long, as epoch milliseconds.
        startTime = dateFormat.format(start);
        endTime = dateFormat.format(end);
        twTime.setText(startTime + "\n" + endTime);
    }

    private void getData() {
        // With no connection, only the "network error" message appears; no loading overlay is
        // shown and no request is sent.
        if (!InternetUtils.isNetworkConnected(this)) {
            handler.sendEmptyMessage(INTERNET_FAIL);
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("startTime", startTime);
        hashMap.put("endTime", endTime);
        if (role == 0) {
            // Example: role 0 with storeIdSelect 5 and all employees sends storeId "5" and
            // storeUserId "-1", together with both time strings.
            hashMap.put("storeId", "" + storeId);
        }
        if (role != 2) {
            hashMap.put("storeUserId", "" + storeUserId);
        }
        loadingShow();
        statisticAccountService.getStatisticCheckAccount(hashMap);
    }

    private void getEmployee() {
        if (!InternetUtils.isNetworkConnected(this)) {
            handler.sendEmptyMessage(INTERNET_FAIL);
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // Only role 0 narrows the employee search to the selected store; other roles send an empty
        // map.
        if (role == 0) {
            hashMap.put("storeId", "" + storeId);
        }
        loadingShow();
        statisticAccountService.getEmployee(hashMap);
    }

    private void setUI(StatisticForCheckAccountBean bean) {
        twTotalIncome.setText("￥" + StringUtils.doubleForText(bean.totalIncome));
        twTotalRealPay.setText("￥" + StringUtils.doubleForText(bean.totalRealPay));
        twTotalDiscount.setText("￥" + StringUtils.doubleForText(bean.totalDiscount));
        // The refund amount is followed by its order count in full-width parentheses.
        twTotalRefund.setText("￥" + StringUtils.doubleForText(bean.totalrefund) + "（" + bean.totalrefundNumber + "笔）");
        twOrdersNumber.setText(bean.totalOrdersNumber + "笔");
        // Same terminal names as the terminal pie of the statistics screen.
        ArrayList<ProgressBean> list = new ArrayList<>();
        // Five rows in a fixed order, each pairing a terminal's amount with its order count.
        list.add(progressBean("二维码", bean.qrcode, bean.qrcodeNumber));
        list.add(progressBean("APP", bean.app, bean.appNumber));
        list.add(progressBean("收银台", bean.pc, bean.pcNumber));
        list.add(progressBean("其他", bean.api, bean.apiNumber));
        list.add(progressBean("拉卡拉", bean.laCara, bean.laCaraNumber));
        // A new adapter is set on every reply, so the rows always match the latest range and
        // employee.
        lvProgress.setAdapter(new MyProgressAdapter(this, list));
    }

    private ProgressBean progressBean(String name, double amount, int count) {
        ProgressBean progressBean = new ProgressBean();
        progressBean.name = name;
        progressBean.amount = amount;
        progressBean.count = count;
        return progressBean;
    }

    private void showEmployeeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择员工")
                .setAdapter(new EmployeeAdapter(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the clicked position in employeeList; position 0 is the
                        // synthetic row and sets storeUserId back to -1.
                        StatisticEmployeeBean bean = employeeList.get(which);
                        storeUserId = bean.storeUserId;
                        twEmployee.setText(bean.realname);
                        // The choice takes effect at once by reloading with the new employee id
                        // and the current range.
                        getData();
                    }
                })
                .show();
    }

    private void showDateDialog() {
        SelectDateDialog mSelectDateDialog = new SelectDateDialog(this);
        mSelectDateDialog.setOnClickListener(new SelectDateDialog.OnClickListener() {
            @Override
            public boolean onCancel() {
                // Cancelling resets the range to today and reloads, so it also undoes any earlier
                // custom range.
                setToday();
                getData();
                return false;
            }

            @Override
            public boolean onSure(int year, int month, int day, int hour, int yearend, int monthend, int dayend, int hourend, long setTime, long setTimeend) {
                // An equal or reversed range is refused: the previous range stays and nothing is
                // reloaded.
                if (setTime >= setTimeend) {
                    ConstraintUtils.showMessageCenter(StatisticAccountActivity.this, "开始时间应该小于结束时间");
                } else {
                    setTime(setTime, setTimeend);
                    getData();
                }
                return false;
            }

            @Override
            public boolean onThreeDay(long setTime, long setTimeend) {
                // Preset ranges from the dialog are used as given, with no start/end check.
                setTime(setTime, setTimeend);
                getData();
                return false;
            }

            @Override
            public boolean onSevenDay(long setTime, long setTimeend) {
                setTime(setTime, setTimeend);
                getData();
                return false;
            }

            @Override
            public boolean onOneMonth(long setTime, long setTimeend) {
                setTime(setTime, setTimeend);
                getData();
                return false;
            }
        });
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The dialog opens on today, with the start hour at 0 and the end hour at the current
        // hour.
        mSelectDateDialog.show(year, month, day, 0, year, month, day, calendar.get(Calendar.HOUR_OF_DAY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw_account_time:
                showDateDialog();
                break;
            case R.id.tw_account_employee:
                getEmployee();
                break;
        }
    }

    public void loadingShow() {
        // The animation is started on the image, then the container holding it is made visible.
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        // Only the container is hidden; nothing here stops the animation started in loadingShow.
        ltLoadRefresh.setVisibility(View.GONE);
    }

    /**
     * Rows of the employee picker.
     */
    private class EmployeeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads employeeList live; the adapter is only built in showEmployeeDialog, after the
            // handler has set the list.
            return employeeList.size();
        }

        @Override
        public StatisticEmployeeBean getItem(int position) {
            return employeeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StatisticEmployeeViewHolder viewHolder;
            // Row views are inflated only when none is recycled; a recycled row keeps its holder
            // in the tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = View.inflate(StatisticAccountActivity.this, R.layout.item_statistic_employee, null);
                viewHolder = new StatisticEmployeeViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tw_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StatisticEmployeeViewHolder) convertView.getTag();
            }
            // The synthetic row shows the "all employees" label set in the handler.
            viewHolder.name.setText(getItem(position).realname);
            return convertView;
        }
    }
}
