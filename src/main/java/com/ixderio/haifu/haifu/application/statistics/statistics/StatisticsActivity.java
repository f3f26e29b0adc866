/*
 * Shows sales statistics in three parts: totals and two pie charts for one chosen day, a line
 * chart of income over recent days, and a top-three ranking of employees or stores. getDayData,
 * getRecentDayData and getOrderData each check connectivity and pass a request to
 * StatisticService, which is given the handler; results come back as Messages that the handler
 * routes to setUI, setRecentDayUi or setOrderUi. The day result fills payMethodData and
 * terminalData and then loads two local ECharts pages, whose JavaScript pulls slice options back
 * through the WebAppInterface bridge. The bridge call for the payment-method chart is what hides
 * the loading overlay and ends a pull-to-refresh. Shared fields such as storeId, type, ranking,
 * dayFortime and isRefresh decide what each request asks for and whether the overlay appears,
 * while role, read from preferences, picks the visible controls and the request parameters.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.abel533.echarts.Label;
import com.github.abel533.echarts.LabelLine;
import com.github.abel533.echarts.code.Baseline;
import com.github.abel533.echarts.code.SeriesType;
import com.github.abel533.echarts.data.Data;
import com.github.abel533.echarts.json.GsonOption;
import com.github.abel533.echarts.series.Pie;
import com.github.abel533.echarts.style.ItemStyle;
import com.github.abel533.echarts.style.TextStyle;
import com.github.abel533.echarts.style.itemstyle.Normal;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.statistics.account.StatisticAccountActivity;
import com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist.MyPagerAdapter;
import com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist.StatisticListviewAdapter;
import com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist.StatisticOrderBean;
import com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist.TitleViewBean;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticForDayBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticForRecentDayBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StatisticsOrderBean;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;
import com.ixderio.haifu.haifu.base.component.wheelview.dialog.StatisticSelectDateDialog;
import com.ixderio.haifu.haifu.base.ui.RingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import qiu.niorgai.StatusBarCompat;

/**
 * Acts as its own click listener; onClick dispatches on the view id for every control registered
 * in initView and initData.
 */
public class StatisticsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * what codes the handler uses for request results: 200 for day totals, 202 for recent days,
     * 203 for the ranking and 201 for a failed request.
     */
    private static final int GET_STATISTIC_FOR_DAY_SUCCESS = 200;
    private static final int GET_STATISTIC_FOR_RECENT_DAY_SUCCESS = 202;
    private static final int GET_DATA_FAIL = 201;
    /**
     * Request and result codes for the store picker. They travel through onActivityResult, not the
     * handler, so sharing the values 1001 and 1002 with handler cases causes no clash.
     */
    private static final int REQUEST_CODE_SELECT_STORE_NAME = 1002;
    private static final int RESULT_CODE = 1001;
    private static final int GET_STATISTIC_FOR_ORDER_SUCCESS = 203;
    private ImageView ivStatisticBack, ivStatisticSwitch, ivStatisticCalendar;
    private TextView twStatisticCalendar, twStatisticEmployee, twStatisticStore, twStatisticDay, twStatisticWeek, twStatisticMonth,
            twStatisticDayOrder, twStatisticWeekOrder, twStatisticMonthOrder, twOrderCount, twOrderAmount, twOrderRefund, twStoreName;
    private ListView lvStatisticListview;
    private LinearLayout llStatisticOrder, llStatisticDay, llStatisticWeek, llStatisticMonth, llOrderNoData, llLoadfail;
    private ChartView myView;
    private PagerSlidingTab pstSliding;
    private ViewPager vpPager;
    private ScrollView scrollView;
    /**
     * -1 is the value used when no store has been picked, matching the preference default paired
     * with 全部门店 in initData; only role 0 sends it with requests.
     */
    private Integer storeId = -1;
    private Integer type = 0;   //type:0表示员工排行,1表示门店排行
    private StatisticService statisticService;
    private RingView rvRingView;
    private WebView mWebView1, mWebView2;
    /**
     * True while a pull-to-refresh runs: the get*Data methods then skip the loading overlay. It is
     * set back to false only when the bridge serves the payment-method chart.
     */
    private boolean isRefresh = false;
    /**
     * These are resource ids, not colour values; selectOrNotChangeTextColor resolves them through
     * getResources().getColor.
     */
    private int themeColor = R.color.themeColor;
    private int whiteColor = R.color.whiteColor;
    private int contentFontColor = R.color.content_font_color;
    private LoadingLinearLayout llLoading;
    private ImageView loadingImageView;
    private TextView twLoadfail;
    private String token;
    private int role;
    /**
     * Day queried by getDayData, in yyyy-MM-dd form; set to today in initView and changed by the
     * calendar dialog.
     */
    private String dayFortime = "";
    private SwipeRefreshLayout refreshLayout1,refreshLayout2;
    /**
     * Both flags let the performClick calls in initView style the tabs without sending a ranking
     * request, because initData already sends one.
     */
    private boolean isEmployeeFirstClick = true;
    private boolean isDayFirstClick = true;
    /**
     * Ranking period sent with the order request; onClick sets it to day, week or month.
     */
    private String ranking = "day";
    private LinearLayout ltLoadRefresh;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Every message first hides the retry layout refreshLayout2 and stops its spinner; the
     * failure cases show it again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshLayout2.setVisibility(View.GONE);
            refreshLayout2.setRefreshing(false);
            switch (msg.what){
                // The day result does not hide the loading overlay here; that happens once the
                // payment-method page asks the bridge for its chart options.
                case GET_STATISTIC_FOR_DAY_SUCCESS:
                    StatisticForDayBean bean = (StatisticForDayBean)msg.obj;
                    setUI(bean);
                    break;
                case GET_STATISTIC_FOR_RECENT_DAY_SUCCESS:
                    ArrayList<StatisticForRecentDayBean> list = (ArrayList<StatisticForRecentDayBean>) msg.obj;
                    setRecentDayUi(list);
                    break;
                case GET_STATISTIC_FOR_ORDER_SUCCESS:
                    //成功
                    loadingHide();
                    ArrayList<StatisticsOrderBean> orderList = (ArrayList<StatisticsOrderBean>) msg.obj;
                    setOrderUi(orderList);
                    break;
                case GET_DATA_FAIL:
                    //失败
                    loadingHide();
                    failShow();
                    break;
                // Shows the error text carried in msg.obj and hides the overlay.
                case 1003:
                    loadingHide();
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(StatisticsActivity.this, errMsg);
                    break;
                // Hands this handler to LogoutUtils.logout. Unlike the cases above, cases 1000,
                // 1001 and 1002 below leave the loading overlay as it is.
                case 1111:
                    loadingHide();
                    LogoutUtils.logout(StatisticsActivity.this, handler);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(StatisticsActivity.this,errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(StatisticsActivity.this);
                    break;
                case 3:
                    //网络异常
                    loadingHide();
                    internetFailShow();
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(StatisticsActivity.this, "操作失败");
                    break;
            }
        }
    };

    /**
     * Pie slices for the two charts, rebuilt by getData on the main thread and read by
     * WebAppInterface.getPieChartOptions whenever a page asks for its options.
     */
    private ArrayList<Data> payMethodData = new ArrayList<Data>();
    private ArrayList<Data> terminalData = new ArrayList<Data>();
    /**
     * A single bridge object is shared by both WebViews under the JavaScript name Android.
     */
    private WebAppInterface webAppInterface = new WebAppInterface(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(themeColor));
        MyApplication.getInstance().addActivity(this);
        // role and token come from shared preferences, with -1 and null when absent; role steers
        // both initView and every request.
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", null);
        statisticService = new StatisticService(this, role, handler, token);
        // initView must run first: it finds twStoreName and sets dayFortime, both used by initData
        // and getDayData.
        initView();
        initData();
    }

    /**
     * Role 0 may pick a store: its last choice is restored from preferences and tapping the name
     * opens the picker. Other roles see their own store name with the drawable removed and no
     * click listener. All three requests are then sent, each showing the overlay since isRefresh
     * is still false.
     */
    private void initData() {
        if (role == 0) {
            String storeNameSelect = MyInfoUtils.getInstance(StatisticsActivity.this).getMySharedPreferences().getString("storeNameSelect", "全部门店");
            int storeIdSelect = MyInfoUtils.getInstance(StatisticsActivity.this).getMySharedPreferences().getInt("storeIdSelect", -1);
            twStoreName.setText(storeNameSelect);
            storeId = storeIdSelect;
            twStoreName.setOnClickListener(this);
        } else {
            String storeName = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("storeName", null);
            twStoreName.setText(storeName);
            twStoreName.setCompoundDrawables(null, null, null, null);
        }

        getDayData();
        getRecentDayData();
        getOrderData();
    }

    private void initView() {
        // The chart WebViews are built in code and placed into the pager by setRingUi rather than
        // taken from the layout.
        mWebView1 = new WebView(this);
        mWebView2 = new WebView(this);
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        llLoading = (LoadingLinearLayout) findViewById(R.id.ll_loading);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        refreshLayout1 = (SwipeRefreshLayout) findViewById(R.id.refreshLayout1);
        refreshLayout2 = (SwipeRefreshLayout) findViewById(R.id.refreshLayout2);
        // refreshLayout2 wraps the failure view and stays hidden until failShow or
        // internetFailShow shows it.
        refreshLayout2.setVisibility(View.GONE);
        setRefresh(refreshLayout1);
        setRefresh(refreshLayout2);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0,0);
        if (scrollView != null) {
            // 获取滚动条位置，改变刷新状态
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Enabled only at scrollY 0, so a drag further down the content scrolls it
                    // instead of starting a refresh.
                    if (refreshLayout1 != null) {
                        refreshLayout1.setEnabled(scrollView.getScrollY() == 0);
                    }
                }
            });
        }
        llLoadfail = (LinearLayout)findViewById(R.id.lt_loadfail);
        twLoadfail = (TextView)findViewById(R.id.tw_loadfail);
        twStoreName = (TextView) findViewById(R.id.tw_storename);
        ivStatisticBack = (ImageView) findViewById(R.id.iv_statistic_back);
        ivStatisticSwitch = (ImageView) findViewById(R.id.iv_statistic_switch);
        pstSliding = (PagerSlidingTab) findViewById(R.id.pst_sliding);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
        twStatisticCalendar = (TextView) findViewById(R.id.tw_statistic_calendar);
        // getSystemCurrentTime returns year, month, day and hour; the label reads MM-dd/yyyy while
        // the request date is yyyy-MM-dd.
        String[] time = getSystemCurrentTime();
        twStatisticCalendar.setText(time[1] + "-" + time[2] + "/" + time[0]);
        dayFortime = time[0] + "-" + time[1] + "-" + time[2];
        ivStatisticCalendar = (ImageView) findViewById(R.id.iv_statistic_calendar);
        myView = (ChartView) findViewById(R.id.myView);
        llStatisticOrder = (LinearLayout) findViewById(R.id.ll_statistic_order);
        twStatisticEmployee = (TextView) findViewById(R.id.tw_statistic_employee);
        twStatisticStore = (TextView) findViewById(R.id.tw_statistic_store);
        // Role 2 gets no ranking section; role 1 sees only the employee ranking, so its single tab
        // gets the selected background.
        if (role == 2) {
            llStatisticOrder.setVisibility(View.GONE);
        } else if (role == 1) {
            twStatisticStore.setVisibility(View.GONE);
            twStatisticEmployee.setBackgroundDrawable(getResources().getDrawable(R.drawable.statistic_employee_select_bg));
        }
        twStatisticDay = (TextView) findViewById(R.id.tw_statistic_day);
        twStatisticWeek = (TextView) findViewById(R.id.tw_statistic_week);
        twStatisticMonth = (TextView) findViewById(R.id.tw_statistic_month);
        twStatisticDayOrder = (TextView) findViewById(R.id.tw_statistic_day_order);
        twStatisticWeekOrder = (TextView) findViewById(R.id.tw_statistic_week_order);
        twStatisticMonthOrder = (TextView) findViewById(R.id.tw_statistic_month_order);
        llStatisticDay = (LinearLayout) findViewById(R.id.ll_statistic_day);
        llStatisticWeek = (LinearLayout) findViewById(R.id.ll_statistic_week);
        llStatisticMonth = (LinearLayout) findViewById(R.id.ll_statistic_month);
        lvStatisticListview = (ListView) findViewById(R.id.lv_statistic_listview);
        llOrderNoData = (LinearLayout) findViewById(R.id.ll_order_no_data);
        twOrderCount = (TextView) findViewById(R.id.tw_order_count);
        twOrderAmount = (TextView) findViewById(R.id.tw_order_amount);
        twOrderRefund = (TextView) findViewById(R.id.tw_order_refund);



        ivStatisticBack.setOnClickListener(this);
        ivStatisticSwitch.setOnClickListener(this);
        ivStatisticCalendar.setOnClickListener(this);
        // Only role 0 can switch between employee and store ranking. performClick runs onClick
        // once to style the tabs, and the first-click flag keeps it from sending a request.
        if (role == 0) {
            twStatisticEmployee.setOnClickListener(this);
            twStatisticEmployee.performClick();
            twStatisticStore.setOnClickListener(this);
        }
        llStatisticDay.setOnClickListener(this);
        // Selects the day period for every role; as with the employee tab, this first click only
        // styles the views.
        llStatisticDay.performClick();
        llStatisticWeek.setOnClickListener(this);
        llStatisticMonth.setOnClickListener(this);


    }




    /**
     * 加载两个饼状图网页,终端图加载完成后再加载支付方式图
     */
    private void initWebView(final StatisticForDayBean bean, final WebView mWebView1, final WebView mWebView2) {
        WebSettings webSettings1 = mWebView1.getSettings();
        WebSettings webSettings2 = mWebView2.getSettings();
        setWebSetting(webSettings1);
        setWebSetting(webSettings2);
        // Both pages call the same object, so the options they receive depend on the type they
        // pass, not on which WebView calls.
        mWebView1.addJavascriptInterface(webAppInterface, "Android");
        mWebView2.addJavascriptInterface(webAppInterface, "Android");
        // mWebView2 (the terminal tab) loads first, and mWebView1 starts loading only when that
        // page finishes. setRingUi calls this for each day result, so both pages reload every
        // time.
        mWebView2.loadUrl("file:///android_asset/jsWeb/echart2.html");
        mWebView2.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView1.loadUrl("file:///android_asset/jsWeb/echart1.html");
            }
        });

    }

    /**
     * Applied to both chart WebViews before their pages load.
     */
    private void setWebSetting(WebSettings webSettings) {
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
    }

    /**
     * 设置swipeLayout样式
     * @param refreshLayout
     */
    private void setRefresh(final SwipeRefreshLayout refreshLayout) {
        // Both layouts get this same listener, so pulling either one resends all three requests.
        refreshLayout.setColorSchemeResources(R.color.themeColor, R.color.themeColor,
                R.color.themeColor, R.color.themeColor);
        //设置顶部刷新的按钮大小
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        //设置顶部刷新的按钮背景颜色
        refreshLayout.setProgressBackgroundColor(R.color.whiteColor);
        //设置下拉刷新的监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // isRefresh makes the get*Data calls skip the overlay. It is cleared, and
                // refreshLayout1 stopped, from the bridge once the payment-method chart is served,
                // while refreshLayout2 is stopped by the next handler message.
                refreshLayout.setRefreshing(true);
                isRefresh = true;
                getDayData();
                getRecentDayData();
                getOrderData();
            }
        });
    }

    /**
     * The y axis gets an empty first label and, as its second, the range max minus min truncated
     * to int; min goes to SetInfo as the base value. For incomes 80.0, 120.5 and 200.0 the labels
     * are empty and 120, with base 80.0.
     */
    private void initChartView(String[] time, Double[] text) {
        String[] xZhou = time;
        Double[] maxMin = getMaxMinData(text);
        String[] yZhou ={ "",String.valueOf((int)(maxMin[0] - maxMin[1]))};
        myView.SetInfo(xZhou, yZhou, text, maxMin[1]);
    }
    /**
     * Scans for the largest and smallest value. A null entry makes the unboxing throw; the catch
     * then returns whatever max and min were reached so far. A null first entry (no days at all)
     * gives 0 for both.
     */
    private Double[] getMaxMinData(Double[] text){
        double max = text[0] == null ? 0 : text[0];
        double min = max;
        try {
            // Example: {50.0, 70.0, null, null, null, null} stops at index 2 and returns {70.0,
            // 50.0}.
            for (int i = 1; i < text.length; i++) {
                max = text[i] > max ? text[i] :max;
                min = text[i] < min ? text[i] :min;
            }
        }catch (Exception e) {
        }
        return new Double[]{max, min};

    }

    @Override
    public void onClick(View view) {
        // Each tab case passes its own view first to selectOrNotChange*, which styles index 0 as
        // selected and all other entries as not selected.
        switch (view.getId()){
            // The picker's answer comes back in onActivityResult under
            // REQUEST_CODE_SELECT_STORE_NAME.
            case R.id.tw_storename:
                Intent intent = new Intent(this, SelectStoreActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_STORE_NAME);
                break;
            case R.id.iv_statistic_back:
                finish();
                break;
            case R.id.iv_statistic_switch:
                startActivity(new Intent(this, StatisticAccountActivity.class));
                break;
            case R.id.iv_statistic_calendar:
                setCalendar();
                break;
            case R.id.tw_statistic_employee:
                // Skipped on the performClick from initView; later taps set type 0 and reload the
                // ranking for the current period.
                if (!isEmployeeFirstClick) {
                    type = 0;
                    getOrderData();
                }
                isEmployeeFirstClick = false;
                selectOrNotChangeBgColor(new View[]{twStatisticEmployee,twStatisticStore}, R.drawable.statistic_employee_store_select_left_bg, R.drawable.statistic_employee_store_common_right_bg);
                break;
            case R.id.tw_statistic_store:
                // type 1 also makes setOrderArrayList map store fields and is passed to the list
                // adapter.
                type = 1;
                getOrderData();
                selectOrNotChangeBgColor(new View[]{twStatisticStore,twStatisticEmployee}, R.drawable.statistic_employee_store_select_right_bg, R.drawable.statistic_employee_store_common_left_bg);
                break;

            case R.id.ll_statistic_day:
                // Skipped on the performClick from initView; later taps reset the period to day
                // and reload.
                if (!isDayFirstClick) {
                    ranking = "day";
                    getOrderData();
                }
                isDayFirstClick = false;
                selectOrNotChangeBgColor(new View[]{twStatisticDay,twStatisticWeek,twStatisticMonth}, R.drawable.statistic_oval_select_bg, R.drawable.statistic_oval_common_bg);
                selectOrNotChangeTextColor(new TextView[]{twStatisticDay,twStatisticWeek,twStatisticMonth}, whiteColor, contentFontColor);
                selectOrNotChangeTextColor(new TextView[]{twStatisticDayOrder,twStatisticWeekOrder,twStatisticMonthOrder}, themeColor, contentFontColor);
                break;
            case R.id.ll_statistic_week:
                // Week and month have no first-click guard because initView never clicks them.
                ranking = "week";
                getOrderData();
                selectOrNotChangeBgColor(new View[]{twStatisticWeek,twStatisticDay,twStatisticMonth}, R.drawable.statistic_oval_select_bg, R.drawable.statistic_oval_common_bg);
                selectOrNotChangeTextColor(new TextView[]{twStatisticWeek,twStatisticDay,twStatisticMonth}, whiteColor, contentFontColor);
                selectOrNotChangeTextColor(new TextView[]{twStatisticWeekOrder,twStatisticDayOrder,twStatisticMonthOrder}, themeColor, contentFontColor);
                break;
            case R.id.ll_statistic_month:
                ranking = "month";
                getOrderData();
                selectOrNotChangeBgColor(new View[]{twStatisticMonth,twStatisticDay,twStatisticWeek}, R.drawable.statistic_oval_select_bg, R.drawable.statistic_oval_common_bg);
                selectOrNotChangeTextColor(new TextView[]{twStatisticMonth,twStatisticWeek,twStatisticDay}, whiteColor, contentFontColor);
                selectOrNotChangeTextColor(new TextView[]{twStatisticMonthOrder,twStatisticWeekOrder,twStatisticDayOrder}, themeColor, contentFontColor);
                break;
        }
    }

    /**
     * Only the day totals and pie charts follow the chosen date; the recent-day chart and the
     * ranking are not reloaded.
     */
    private void setCalendar() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StatisticSelectDateDialog mSelectDateDialog = new StatisticSelectDateDialog(this);
        mSelectDateDialog.setOnClickListener(new StatisticSelectDateDialog.OnClickListener() {
            @Override
            public boolean onSure(int year, int monCur, int day, long time) {
                String dayStr = unifyText(day);
                // The dialog reports a zero-based month, so one is added, and show below passes
                // month minus one for the same reason: index 2 becomes 3 and then "03".
                monCur = monCur + 1;
                String monStr = unifyText(monCur);
                twStatisticCalendar.setText(monStr + "-" + dayStr + "/" + year);
                dayFortime = year + "-" + monStr + "-" +dayStr;
                getDayData();
                return false;
            }

            @Override
            public boolean onCancel() {
                String[] time = getSystemCurrentTime();
                twStatisticCalendar.setText(time[1] + "-" + time[2] + "/" + time[0]);
                dayFortime = time[0] + "-" + time[1] + "-" + time[2];
                getDayData();
                return false;
            }
        });
        String[] time = getSystemCurrentTime();
        // Opens on the current year, zero-based month, day and hour.
        mSelectDateDialog.show(Integer.parseInt(time[0]), Integer.parseInt(time[1])-1, Integer.parseInt(time[2]),Integer.parseInt(time[3]));

    }

    /**
     * The pattern pads month, day and hour to two digits and uses '-' as its only separator, so
     * the split gives four parts: year, month, day, hour. Callers parse them with
     * Integer.parseInt.
     */
    private String[] getSystemCurrentTime(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
        Date curDate = new Date(System.currentTimeMillis());
        String timeStr = dateFormat.format(curDate);
        return timeStr.split("-");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_SELECT_STORE_NAME:
                switch (resultCode){
                    case RESULT_CODE:
                        String storeName = data.getStringExtra("storeName");
                        twStoreName.setText(storeName);
                        storeId = data.getIntExtra("storeId", -1);
                        getDayData();
                        getRecentDayData();
                        getOrderData();
                        break;
                }
                break;

        }

    }

    /**
     * 如果日期只有一位数,统一添加0,
     * @param text
     * @return
     */
    private String unifyText(int text){
        // Pads 0 to 9 with a leading zero: 7 gives "07", 12 gives "12".
        if (text > 9) {
            return text + "";
        }else {
            return "0" + text;
        }
    }

    /**
     * Takes a month numbered 1 to 12.
     */
    private static boolean hasThirtyOneDays(int mon) {
        if (mon == 1 || mon == 3 || mon == 5 || mon == 7 || mon == 8 || mon == 10 || mon == 12) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so a year divisible by
     * 100 is leap only when it is also divisible by 400.
     */
    private static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Index 0 gets the selected drawable and every later index the unselected one, so callers list
     * the chosen view first.
     */
    private void selectOrNotChangeBgColor(View[] view,int selectDrawable, int notSelectDrawable){
        for (int i = 0; i < view.length; i++) {
            if (i == 0) {
                view[i].setBackgroundDrawable(getResources().getDrawable(selectDrawable));
            } else {
                view[i].setBackgroundDrawable(getResources().getDrawable(notSelectDrawable));
            }

        }
    }
    /**
     * Same ordering rule as above, with colours given as resource ids and resolved here.
     */
    private void selectOrNotChangeTextColor(TextView[] view, int selectColor, int notSelectColor){
        for (int i = 0; i < view.length; i++) {
            if (i == 0) {
                view[i].setTextColor(getResources().getColor(selectColor));
            } else {
                view[i].setTextColor(getResources().getColor(notSelectColor));
            }

        }
    }


    /**
     * 设置ListView的高度
     *
     * @param lvStatisticListview listview对象
     */
    private void setListViewHeight(ListView lvStatisticListview) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = lvStatisticListview.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0; // 总高度
        // Sizes the list to show every row at once instead of scrolling itself: each row view is
        // created and measured with unspecified size (0, 0), and the heights are summed.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, lvStatisticListview);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = lvStatisticListview.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three rows of 60 px with 1 px
        // dividers give 182 px.
        params.height = totalHeight + (lvStatisticListview.getDividerHeight() * (lvStatisticListview.getCount() - 1));
        lvStatisticListview.setLayoutParams(params);
    }


    /**
     * 获取统计数据网络请求
     */
    private void getDayData() {
        // When offline, message 3 hides the overlay and shows the network failure view, and no
        // request is made.
        if (!InternetUtils.isNetworkConnected(StatisticsActivity.this)) {
            handler.sendEmptyMessage(3);
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("time", dayFortime);
            if (role == 0) {
                // Only role 0 sends storeId, which is -1 when no store has been picked.
                hashMap.put("storeId", "" + storeId);
            }
            if (!isRefresh) {
                //没有下拉刷新 显示加载框
                loadingShow();
            }
            statisticService.getStatisticForDay(hashMap);
        }
    }

    private void getRecentDayData() {
        if (!InternetUtils.isNetworkConnected(StatisticsActivity.this)) {
            handler.sendEmptyMessage(3);
        } else {

            HashMap<String, String> hashMap = new HashMap<>();
            // Asks for six days, matching the six slots filled by setRecentDayUi.
            hashMap.put("time", "6");
            if (role == 0) {
                hashMap.put("storeId", "" + storeId);
            }
            if (!isRefresh) {
                //没有下拉刷新 显示加载框
                loadingShow();
            }
            statisticService.getStatisticForRecentDay(hashMap);
        }
    }

    private void getOrderData()
    {
        if (!InternetUtils.isNetworkConnected(StatisticsActivity.this)) {
            handler.sendEmptyMessage(3);
        } else {
            if (!isRefresh) {
                //没有下拉刷新 显示加载框
                loadingShow();
            }
            // Role 0 sends the period, employee or store (type) and the store; role 1 sends only
            // the period. Any other role sends no request.
            if (role == 0) {
                statisticService.getStatisticForOrder(ranking,type, storeId);
            } else if (role == 1) {
                statisticService.getStatisticForOrder(ranking);
            }

        }

    }


    /**
     * 根据请求成功的数据传入值画图
     * @param bean
     */
    private void setUI(StatisticForDayBean bean) {
        // The order count is shown as an integer string; the money amounts go through
        // StringUtils.doubleForText.
        twOrderCount.setText(bean.totalOrders + "");
        twOrderAmount.setText(StringUtils.doubleForText(bean.totalIncome));
        twOrderRefund.setText(StringUtils.doubleForText(bean.totalrefund));
        setRingUi(bean);

    }

    /**
     * 获取支付占料
     * @param bean
     */
    private void setRingUi(StatisticForDayBean bean) {
        // getData must fill payMethodData and terminalData before the pages load, because the JavaScript callback
        // reads them.
        getData(bean);
        initWebView(bean, mWebView1, mWebView2);
        // Tab order is payment methods in mWebView1, then terminals in mWebView2. A new pager
        // adapter is set for each day result while the same two WebViews are reused.
        ArrayList<TitleViewBean> list = new ArrayList<>();
        TitleViewBean tvb = new TitleViewBean();
        tvb.title = "支付方式统计";
        tvb.view = mWebView1;
        list.add(tvb);
        TitleViewBean tvb1 = new TitleViewBean();
        tvb1.title = "支付终端统计";
        tvb1.view = mWebView2;
        list.add(tvb1);
        vpPager.setAdapter(new MyPagerAdapter(list));
        // 绑定PagerSlidingTab控件
        pstSliding.setViewPager(vpPager);
    }

    /**
     *  画最近6日收入折线图
     * @param list
     */
    private void setRecentDayUi(ArrayList<StatisticForRecentDayBean> list){
        // Fixed at six slots; when fewer days arrive, the trailing slots stay null, which
        // getMaxMinData tolerates.
        Double[] text = new Double[6];
        String[] time = new String[6];

        // More than six entries keeps only the last six: with 8 entries j is 2, and entries 2 to 7
        // fill slots 0 to 5.
        if (list.size() > 6) {
            int j = list.size() - 6;
            for (int i = j; i < list.size(); i++) {

                double totalIncome = list.get(i).totalIncome;
                text[i - j] = totalIncome;
                // The suffix is appended before splitting, so for a day value in yyyy-MM-dd form
                // piece 2 is the day number followed by 日.
                String[] split = (list.get(i).day +"日").split("-");
                time[i - j] = split[2];
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                double totalIncome = list.get(i).totalIncome;
                text[i] = totalIncome;
                String[] split = (list.get(i).day +"日").split("-");
                time[i] = split[2];
            }
        }

        initChartView(time, text);
    }

    /**
     * 设置listview数据
     * @param orderList
     */
    private void setOrderUi(ArrayList<StatisticsOrderBean> orderList) {

        ArrayList<StatisticOrderBean> listShow = new ArrayList<>();
        // An empty result shows the no-data view; otherwise at most the first three entries are
        // shown, in the order received.
        int size = orderList.size();
        if (size == 0) {
            llOrderNoData.setVisibility(View.VISIBLE);
            lvStatisticListview.setVisibility(View.GONE);
        } else {
            llOrderNoData.setVisibility(View.GONE);
            lvStatisticListview.setVisibility(View.VISIBLE);
            if (size >= 3) {
                setOrderArrayList(orderList, listShow, 3);
            } else {
                setOrderArrayList(orderList, listShow, orderList.size());
            }
            StatisticListviewAdapter adapter = new StatisticListviewAdapter(this, listShow, type);
            lvStatisticListview.setAdapter(adapter);
            // Must follow setAdapter, since setListViewHeight measures the rows of the list's
            // current adapter.
            setListViewHeight(lvStatisticListview);
        }
    }

    private void setOrderArrayList(ArrayList<StatisticsOrderBean> orderList, ArrayList<StatisticOrderBean> listShow, int length) {
        for (int i = 0; i < length; i++) {
            StatisticsOrderBean statisticsOrderBean = orderList.get(i);
            // type changes only through the role-0 tabs, so every other role takes the employee
            // branch.
            if (role == 0 && type == 1) { //门店
                StatisticOrderBean showBean = new StatisticOrderBean();
                showBean.storeName = statisticsOrderBean.storeName;
                showBean.portrait = statisticsOrderBean.storeLogo;
                showBean.amount = statisticsOrderBean.totalIncome;
                listShow.add(showBean);
            } else {//员工提成
                StatisticOrderBean showBean = new StatisticOrderBean();
                showBean.realName = statisticsOrderBean.storeUserName;
                showBean.storeName = statisticsOrderBean.storeName;
                showBean.portrait = statisticsOrderBean.storeUserLogo;
                showBean.amount = statisticsOrderBean.totalIncome;
                listShow.add(showBean);
            }

        }
    }




    /**
     * Starts the loading animation through LoadingUtil and shows ltLoadRefresh over the content.
     */
    public void loadingShow() {
        llLoading.setVisibility(View.VISIBLE);
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }


    /**
     * Hides both overlay views; called from the handler's result and failure cases and from the
     * bridge after the payment-method chart.
     */
    public void loadingHide() {
        llLoading.setVisibility(View.GONE);
        ltLoadRefresh.setVisibility(View.GONE);
    }


    /**
     * Shows refreshLayout2 so the user can pull on the failure view to retry; the next handler
     * message hides it again.
     */
    private void internetFailShow(){
        refreshLayout2.setVisibility(View.VISIBLE);
        llLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("网络异常");
    }

    /**
     * Same as internetFailShow, with the generic failure text.
     */
    private void failShow(){
        refreshLayout2.setVisibility(View.VISIBLE);
        llLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("操作失败");
    }

    /**
     * 饼状图下的小圆点以及文字
     * @param name
     * @param value
     * @param color
     * @return
     */
    private Data setData(String name, float value, String color) {
        TextStyle textStyle = new TextStyle();
        textStyle.color("rgba(69,60,57)").baseline(Baseline.middle).fontFamily("微软雅黑").fontSize(11);
        LabelLine labelLine = new LabelLine();
        labelLine.length(15).lineStyle().color(color).width(1);
        ItemStyle itemStyle = new ItemStyle();
        Normal normal = itemStyle.normal();
        normal.color(color)
                .label(new Label()
                        .textStyle(textStyle)).labelLine(labelLine);
        Data data = new Data();
        data.itemStyle(itemStyle);
        data.name(name);
        data.value(value);
        return data;
    }

    class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        /** 返回饼状图配置,1为支付方式统计,2为支付终端统计 */
        @JavascriptInterface
        public String getPieChartOptions(int type) {
            // Type 2 shows the loading overlay unless a refresh is running, and type 1 hides it
            // afterwards.
            if (type == 2) {
                mWebView1.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRefresh) {
                            //没有下拉刷新 显示加载框
                            loadingShow();
                        }
                    }
                });

            }
            GsonOption option = new GsonOption();
            final Pie pie = new Pie("访问来源");
            // An inner radius of 20% and an outer radius of 50% draw the pie as a ring.
            pie.type(SeriesType.pie)
                    .radius("20%", "50%");
            // Slices are passed one by one. payMethodData holds at most three entries (WeChat, Alipay,
            // bank card) and terminalData at most five, so the branches cover every size getData can
            // produce. An empty list yields a pie with no data.
            if (type == 1) {
                if (payMethodData.size() > 0) {
                    if (payMethodData.size() == 1) {
                        pie.data(payMethodData.get(0));
                    } else if (payMethodData.size() == 2) {
                        pie.data(payMethodData.get(0), payMethodData.get(1));
                    } else if (payMethodData.size() == 3) {
                        pie.data(payMethodData.get(0), payMethodData.get(1), payMethodData.get(2));
                    }
                }
            } else if (type == 2) {
                if (terminalData.size() > 0) {
                    if (terminalData.size() == 1) {
                        pie.data(terminalData.get(0));
                    } else if (terminalData.size() == 2) {
                        pie.data(terminalData.get(0), terminalData.get(1));
                    } else if (terminalData.size() == 3) {
                        pie.data(terminalData.get(0), terminalData.get(1), terminalData.get(2));
                    } else if (terminalData.size() == 4) {
                        pie.data(terminalData.get(0), terminalData.get(1), terminalData.get(2), terminalData.get(3));
                    } else if (terminalData.size() == 5) {
                        pie.data(terminalData.get(0), terminalData.get(1), terminalData.get(2), terminalData.get(3), terminalData.get(4));
                    }
                }
            }


            option.series(pie);
            // Only the payment-method request ends the loading cycle: the overlay is hidden,
            // refreshLayout1 stopped and isRefresh cleared.
            if (type == 1) {
                mWebView1.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingHide();
                        refreshLayout1.setRefreshing(false);
                        isRefresh = false;
                    }
                });
            }

            // Returns the option serialised as JSON for the page's chart.
            return option.toString();

        }

    }

    /**
     * Rebuilds both slice lists from the day result. Each amount above zero becomes one slice
     * labelled with its name and ¥ amount, in a fixed order and colour, so a zero or negative
     * amount leaves no slice.
     */
    private void getData(StatisticForDayBean bean) {
        payMethodData.clear();
        terminalData.clear();
        double weixin = bean.weixin;
        if (weixin > 0) {
            String weixinAmount = StringUtils.doubleForText(bean.weixin);
            // The slice value is cast to float for the chart, while the label shows the formatted
            // double amount.
            Data weixinData = setData("微信\n￥" +weixinAmount, (float) bean.weixin, "#F3694F");
            payMethodData.add(weixinData);
        }

        double alipay = bean.alipay;
        if (alipay > 0) {
            String alipayAmount = StringUtils.doubleForText(bean.alipay);
            Data alipayData = setData("支付宝\n￥" +alipayAmount, (float) bean.alipay, "#FDB128");
            payMethodData.add(alipayData);
        }

        double bankCard = bean.bankCard;
        if (bankCard > 0) {
            String bankCardAmount = StringUtils.doubleForText(bean.bankCard);
            Data bankCardData = setData("银行卡\n￥" +bankCardAmount, (float) bean.bankCard, "#F9D00F");
            payMethodData.add(bankCardData);
        }

        // The terminal chart (terminalData) is built from app, qrcode, api, pc and laCara.
        double app = bean.app;
        if (app > 0) {
            String appAmount = StringUtils.doubleForText(bean.app);
            Data appData = setData("APP\n￥" + appAmount, (float) bean.app, "#FACDAE");
            terminalData.add(appData);
        }
        double qrcode = bean.qrcode;
        if (qrcode > 0) {
            String qrcodeAmount = StringUtils.doubleForText(bean.qrcode);
            Data qrcodeData = setData("二维码\n￥" + qrcodeAmount, (float) bean.qrcode, "#FC9D99");
            terminalData.add(qrcodeData);
        }
        double api = bean.api;
        if (api > 0) {
            String apiAmount = StringUtils.doubleForText(bean.api);
            Data apiData = setData("其他\n￥" + apiAmount, (float) bean.api, "#FEC9C7");
            terminalData.add(apiData);
        }

        double pc = bean.pc;
        if (pc > 0) {
            String pcAmount = StringUtils.doubleForText(bean.pc);
            Data pcData = setData("收银台\n￥" + pcAmount, (float) bean.pc, "#FF4364");
            terminalData.add(pcData);
        }
        double laCara = bean.laCara;
        if (laCara > 0) {
            String laCaraAmount = StringUtils.doubleForText(bean.laCara);
            Data laCaraData = setData("拉卡拉\n￥" + laCaraAmount, (float) bean.laCara, "#DD356E");
            terminalData.add(laCaraData);
        }



    }
}
