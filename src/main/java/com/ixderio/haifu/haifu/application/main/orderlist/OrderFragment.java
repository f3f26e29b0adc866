/*
 * Shows a paged, filterable list of payment orders and lets the user open an order's detail or
 * print a Bluetooth receipt of recent orders. Every list load goes through getData, which builds
 * an OrderListService from the current filter fields (store, status, pay type, time range, order
 * number, pageNo) and leaves the reply to `handler`. `handler` then replaces or appends rows, or
 * shows the empty and failure panel, and resets the paging flags. Filter changes set pageNo back
 * to 1 before calling getData; a pull-up raises pageNo and sets booleanFreash to false so the next
 * page is appended. Printing runs in a chain: a statistics request, a confirm popup, a detail
 * request, then printData. Opening a detail goes through OrderDetailServices, whose replies reach
 * handlerOrder.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.bluetoothandprint.PrintDataOrderDetailService;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailServices;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.OrderPaySum;
import com.ixderio.haifu.haifu.base.component.http.bean.PrintSearchDtoBean;
import com.ixderio.haifu.haifu.base.component.http.response.ResponsePrintStatistics;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;
import com.ixderio.haifu.haifu.base.component.wheelview.dialog.SelectDateDialog;
import com.ixderio.haifu.haifu.base.component.zbar.BackScanActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import qiu.niorgai.StatusBarCompat;

/**
 * One onClick handles the search, add, store-name and load-fail views, and also the two items of
 * the add menu popup, by switching on the view id.
 */
public class OrderFragment extends Fragment implements View.OnClickListener {
    private static final int GET_DATA_SUCCESS = 4;
    /**
     * getData posts this code itself when there is no network, so the offline case follows the
     * same handler path as a server reply.
     */
    private static final int INTERNET_FAIL = 103;
    /**
     * The message's obj is cast to ArrayList<PrintSearchDtoBean> and passed to printData.
     */
    private static final int ORDER_PRINT_LIST_SUCCESS = 100;
    /**
     * Gate for the print confirm popup, shared by every instance because it is static.
     * showPrintPop clears it, and a 2-second background thread or closePopupWindow sets it again.
     */
    private static Boolean bPrint = true;
    public static String lastOrderDay = "-1";
    /**
     * Set only by onPullUpToRefresh. Each list reply case and onResume clear it. While it is true,
     * getData keeps lastOrderDay and a failed reply lowers pageNo.
     */
    public static boolean isOnPullUpToRefresh = false;

    /**
     * Rows shown by the adapter. A first-page reply clears and refills it; a pull-up reply appends
     * to it.
     */
    private ArrayList<OrderPaySum> arrayList = new ArrayList<>();
    private PullToRefreshListView refreshMyListView;
    private Context context;
    private OrderPayAdapter adapter;
    private AlertDialog.Builder builder;
    /**
     * An empty string means no start-time filter. The date dialog sets both bounds as "yyyy-MM-dd
     * HH:mm:ss" text, and onCancel empties them again.
     */
    private String timeStart = "";
    private String timeEnd = "";
    /*通过pageNo获取分页加载数据*/
    private Integer pageNo = 1;
    /**
     * Overwritten from storeIdSelect in getData before each request, so setting it directly has no
     * effect on the next load.
     */
    private Integer storeId = -1;
    /**
     * Order status filter, where -1 means all. The status popup maps positions 1 to 4 onto the
     * values 0 to 3.
     */
    private Integer status = -1;
    /**
     * Pay type filter, where -1 means all. The type popup maps positions 1 to 3 onto the values 0
     * to 2.
     */
    private Integer type = -1;
    /**
     * Order number filter read from the search box. setSearchClickUiHide resets it to an empty
     * string.
     */
    private String orderNumber = "";
    private TextView spStatus;
    private TextView twOrderType;
    private TextView twTimewBtn;
    private ListView refreshableView;
    private FrameLayout orderBackgroud;
    private final int ORDER_LIST_SUCCESS = 1;
    private final int ORDER_LIST_FAIL = 2;
    /**
     * Reply code whose obj is the Integer page number the empty result refers to.
     */
    private final int ORDER_LISTCOUNT_Null = 5;
    private final int PRINT_OK = 111;
    private final int ORDER_PRINT_LIST_IS_NULL = 101;
    private final int PRINT_FAIL = 222;
    private final int PRINT_MESSAGE = 7;
    private final int PRINT_MESSAGEFAIL = 9;
    /**
     * True means the next successful page replaces the list and gets a new adapter; false, set
     * only by a pull-up, means the page is appended. Every list reply sets it back to true.
     */
    private boolean booleanFreash = true;
    private ImageView iwAddview;
    private ImageView iwSearchview;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout linearLoad;
    private LinearLayout linearLoadFail;
    private TextView tvLoadFail;
    private LinearLayout ltSearchInputClick;
    private TextView twSearchClick;
    private EditText twSearchInputClick;
    /*fragment对应的rootView*/
    private View viewFragment;
    /**
     * Holds either the add menu or the print confirm popup, whichever was built last.
     * closePopupWindow and the menu item clicks dismiss whatever it holds at that moment.
     */
    private PopupWindow popupWindow;
    private View printView;
    private TextView tvQueryOrder;/*添加里扫描查询已选门店的订单*/
    private TextView tvPrint;
    private TextView tvStorename;
    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;
    /**
     * Stored by editPrint when statistics arrive and read later by changeDateForPrint. It stays
     * null until the first statistics reply.
     */
    private ResponsePrintStatistics printStatistics;
    /**
     * Passed as the request code when the store picker is started for a result.
     */
    private final Integer RESULT_CODE = 1001;
    private String[] weekString;
    private String storeName;
    /**
     * For role 0 onResume reads this from preferences, with -1 when nothing is stored. For other
     * roles it keeps the int default 0, which getData copies into storeId.
     */
    private int storeIdSelect;//需要传递的门店id

    /**
     * Set by both pull gestures so that getData hides the full overlay instead of showing it,
     * because the list draws its own indicator. getData clears it after that check.
     */
    private boolean isPullToRefresh = false;
    /**
     * True while the SwipeRefreshLayout spinner is running, and then getData neither shows nor
     * hides the overlay. Both handlers clear it on any reply.
     */
    private Boolean fresh = false;
    /**
     * Taken from the tapped row's pay_order text and sent as the key of the detail request.
     */
    private String detailOrderNumber;
    /**
     * Comes from the fragment arguments, -1 when absent. Role 0 gets the store picker and the
     * /order/app/info detail URL, role 1 gets store-info, and every other value gets clerk-info.
     */
    private int role;
    /**
     * The literal string "null" is the default when the argument is missing, and openOrderDetail
     * treats it as not logged in.
     */
    private String token;
    /*点击订单列表进入订单详情*/
    Handler handlerOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderNumber", detailOrderNumber);
                    startActivity(intent);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(getActivity(), "操作失败");
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(getActivity());
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(getActivity(), errMsg);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(getActivity(), errMsgLogout);
                    break;
                case 1111:
                    // The logout reply goes to the list handler, not to this one.
                    LogoutUtils.logout(getActivity(), handler);
                    break;
            }
            fresh=false;
            inputSearchClick = true;
            refreshLayout.setRefreshing(false);
        }
    };
    /**
     * The page most recently received, kept only to decide between the empty and non-empty
     * branches.
     */
    private ArrayList orderPage = new ArrayList<>();
    private boolean booleanFirst = true;
    /**
     * Read once when the fragment object is constructed, so a base URL changed later is not picked
     * up by this instance.
     */
    private String BASEURL = InternetUtils.getBaseUrl();
    private String urlOderdetail;
    /**
     * Debounce for row taps: the first tap clears it and a thread sets it again after 2000 ms, so
     * a second tap within that time opens nothing.
     */
    private boolean booleanFirstClickListView = true;
    private boolean isFragmentHidden = false;
    /**
     * Gate on the search Enter key so that only one search goes out until a reply or a failure
     * reaches a handler, which sets it back to true.
     */
    private boolean inputSearchClick = true;
    /**
     * Handles every reply from OrderListService and the local INTERNET_FAIL. It always hides the
     * loading overlay first, then updates the list or shows a message according to the code, and
     * finally resets fresh, the swipe spinner and the search gate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingHide();
            switch (msg.what) {
                case ORDER_LIST_SUCCESS:
                    orderPage = (ArrayList) msg.obj;
                    // An empty page 1 shows the empty panel. An empty later page only shows a
                    // toast and keeps the rows already loaded.
                    if (orderPage.size() == 0) {
                        if (pageNo == 1) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            linearLoadFail.setVisibility(View.VISIBLE);
                            refreshMyListView.setVisibility(View.INVISIBLE);
                        } else {
                            ConstraintUtils.showMessageCenter(getActivity(), "暂无更多数据");
                        }
                        refreshMyListView.setVisibility(View.VISIBLE);
                    } else {
                        // booleanFreash is false only after a pull-up. Example: after a pull-up
                        // with 20 rows already loaded and 10 rows received, the list holds 30 rows
                        // in the same adapter. Any other load discards the old rows and sets a
                        // fresh adapter.
                        if (booleanFreash) {
                            arrayList.clear();
                            arrayList.addAll(orderPage);
                            booleanFreash = true;
                            adapter = new OrderPayAdapter(context, arrayList);
                            refreshableView.setAdapter(adapter);
                        } else {
                            arrayList.addAll(orderPage);
                            if (booleanFirst) {
                                booleanFirst = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.setVisibility(View.INVISIBLE);
                        linearLoadFail.setVisibility(View.INVISIBLE);
                        refreshMyListView.setVisibility(View.VISIBLE);
                    }

                    isOnPullUpToRefresh = false;
                    booleanFreash = true;
                    refreshMyListView.onRefreshComplete();
                    break;
                case ORDER_LIST_FAIL:
                    refreshMyListView.onRefreshComplete();
                    // A failure on page 1 replaces the list with the failure panel. On later pages
                    // only a toast appears and the loaded rows stay.
                    if (pageNo == 1) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        linearLoadFail.setVisibility(View.VISIBLE);
                        refreshMyListView.setVisibility(View.INVISIBLE);
                    } else {
                        ConstraintUtils.showMessageCenter(getActivity(), "加载失败,请查看是否联网");
                    }
                    refreshMyListView.onRefreshComplete();
                    // A failed pull-up gives its page back, so the next pull-up asks for it again;
                    // the paging flags are reset as after a successful reply.
                    if (isOnPullUpToRefresh) {
                        pageNo--;
                    }
                    isOnPullUpToRefresh = false;
                    booleanFreash = true;
                    break;
                case ORDER_PRINT_LIST_SUCCESS:
                    ArrayList<PrintSearchDtoBean> orderListPrint = (ArrayList) msg.obj;
                    printData(orderListPrint);
                    break;
                case ORDER_PRINT_LIST_IS_NULL:
                    ConstraintUtils.showMessageCenter(getActivity(), "数据为空");
                    break;
                // The server's own page number decides the branch. Page 1 empties the list, sets
                // the panel text to "暂无数据" and installs an adapter over the now empty list, so no
                // old rows stay on screen.
                case ORDER_LISTCOUNT_Null:
                    int pageNoResponse = (Integer) msg.obj;
                    if (pageNoResponse == 1) {
                        arrayList.clear();
                        refreshMyListView.onRefreshComplete();
                        tvLoadFail.setText("暂无数据");
                        refreshLayout.setVisibility(View.VISIBLE);
                        linearLoadFail.setVisibility(View.VISIBLE);
                        adapter = new OrderPayAdapter(context, arrayList);
                        refreshableView.setAdapter(adapter);
                        System.out.println("到这里了");
                    } else {
                        ConstraintUtils.showMessageCenter(getActivity(), "暂无更多数据");
                    }
                    refreshMyListView.onRefreshComplete();
                    isOnPullUpToRefresh = false;
                    booleanFreash = true;
                    break;
                // The reply to getOrderCount. The popup opens through showPrintPop, so a reply
                // arriving while the gate is closed is dropped.
                case PRINT_OK:
                    showPrintPop(msg);
                    break;
                // Unlike ORDER_LIST_FAIL, this always shows the failure panel with the text
                // "加载失败", whatever page was asked for.
                case INTERNET_FAIL:
                    refreshMyListView.onRefreshComplete();
                    refreshLayout.setVisibility(View.VISIBLE);
                    linearLoadFail.setVisibility(View.VISIBLE);
                    refreshMyListView.setVisibility(View.INVISIBLE);
                    tvLoadFail.setText("加载失败");
                    isOnPullUpToRefresh = false;
                    booleanFreash = true;
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(getActivity(), "操作失败");
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(getActivity());
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(getActivity(), errMsg);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(getActivity(), errMsgLogout);
                    break;
                case 1111:
                    LogoutUtils.logout(getActivity(), handler);
                    break;
            }
            fresh=false;
            refreshLayout.setRefreshing(false);
            inputSearchClick = true;
        }
    };

    /**
     * Opens the print confirm popup only while bPrint is true, then keeps the gate closed for 2000
     * ms on a background thread. Example: two PRINT_OK messages 500 ms apart give one popup; the
     * second is ignored.
     */
    private void showPrintPop(Message msg) {
        if (bPrint) {
            bPrint = false;
            editPrint(msg);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        bPrint = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Shows the statistics total amount, count and time range in a full-screen popup. OK starts
     * the detail request, whose ORDER_PRINT_LIST_SUCCESS reply leads to printData. Both buttons
     * close the popup through closePopupWindow, which also reopens the print gate. The local
     * printView is a new view and does not touch the field of the same name.
     */
    private void editPrint(Message msg) {
        printStatistics = (ResponsePrintStatistics) msg.obj;
        View printView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_print, null);
        Button cancleBtn = (Button) printView.findViewById(R.id.bn_cancle);
        Button okBtn = (Button) printView.findViewById(R.id.bn_ok);
        TextView moneyTotal = (TextView) printView.findViewById(R.id.tw_amount);
        TextView numberTotal = (TextView) printView.findViewById(R.id.tw_number);
        TextView timeRange = (TextView) printView.findViewById(R.id.tw_time);

        // The double and int totals are joined with string concatenation, so an amount of 10 shows
        // as "10.0".
        moneyTotal.setText("流水金额: " + printStatistics.amount + "元");
        numberTotal.setText("流水笔数: " + printStatistics.number + "笔");

        long startTime = printStatistics.startTime;
        long endTime = printStatistics.endTime;
        String startTimeForString = StringUtils.getTimeForString(startTime);
        String endTimeForString = StringUtils.getTimeForString(endTime);
        timeRange.setText(startTimeForString + " 至 " + endTimeForString);

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOrderPrintDetail();
                closePopupWindow();
            }
        });
        // Replaces whatever popupWindow held, which matters because onClick later dismisses that
        // field for the add menu items.
        popupWindow = new PopupWindow(printView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowAnimation(printView);

    }

    /**
     * 取出string.xml中时间的数组值
     */
    private void initValue() {
        weekString = getResources().getStringArray(R.array.weeks);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must return a bundle here; without one the first getInt throws. Missing
        // keys fall back to role -1, token "null" and storeName null.
        super.onCreate(savedInstanceState);
        role = getArguments().getInt("role", -1);
        token = getArguments().getString("token", "null");
        storeName = getArguments().getString("storeName", null);
    }

    /**
     * Makes the popup focusable and touchable, dismissable by outside touches and resized for the
     * keyboard, then shows it centred over the given view.
     */
    private void popupWindowAnimation(View editView) {
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.showAtLocation(editView, Gravity.CENTER, 0, 0);
    }

    /**
     * Besides dismissing the popup, it opens the print gate at once instead of waiting for the
     * 2-second thread.
     */
    private void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (!bPrint) {
            bPrint = true;
        }
    }

    /**
     * Picks how to show progress and then sends one list request. During a swipe refresh (fresh)
     * the overlay is left alone. After a pull gesture it is hidden, because the list shows its own
     * indicator. In every other case the full overlay is shown. Offline, a toast appears and
     * INTERNET_FAIL is posted so the handler still resets the flags.
     */
    private void getData() {
        if(!fresh){
            if(isPullToRefresh){
                loadingHide();
            }else{
                loadingShow();
            }
        }
        // lastOrderDay goes back to "-1" on every load except a pull-up. It is public static, so
        // other classes may read it as a paging cursor.
        if (!isOnPullUpToRefresh) {
            lastOrderDay = "-1";
        }
        isPullToRefresh = false;
        // The store filter is always taken from storeIdSelect at request time.
        storeId = storeIdSelect;
        if (!InternetUtils.isNetworkConnected(getActivity())) {
            ConstraintUtils.showMessageCenter(getActivity(), "网络未连接");
            handler.sendEmptyMessage(INTERNET_FAIL);
        } else {
            // The service gets the handler and answers with one of the codes handled there.
            OrderListService orderListService = new OrderListService(context, role, orderNumber, storeId, timeStart, timeEnd, pageNo, status, type, token, handler);
            orderListService.getOrderList();
        }
    }

    @Override
    public void onResume() {
        // Every return to this screen reloads page 1 with the current filters, so rows loaded
        // through pull-ups are replaced.
        super.onResume();
        if (!isFragmentHidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.themeColor));
        }
        // Only role 0 picks its store; the selection persisted in preferences defaults to "全部门店"
        // and -1.
        if (role == 0) {
            String storeNameSelect = MyInfoUtils.getInstance(getActivity()).getMySharedPreferences().getString("storeNameSelect", "全部门店");
            storeIdSelect = MyInfoUtils.getInstance(getActivity()).getMySharedPreferences().getInt("storeIdSelect", -1);
            tvStorename.setText(storeNameSelect);
            storeId = storeIdSelect;
        }
        pageNo = 1;
        isOnPullUpToRefresh = false;
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isFragmentHidden = hidden;
        if (!hidden) {
            StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.themeColor));
        }
    }


    /*点击item跳转至详细页*/
    private void openOrderDetail() {
        // A missing role or the "null" token sends the user to LoginActivity and finishes the
        // host, which must be a MainActivity for the cast to succeed.
        if (role == -1 || "null".equals(token)) {
            Intent intent = new Intent(context, LoginActivity.class);
            ConstraintUtils.showMessageCenter(context, "登陆过期，请重新登陆");
            startActivity(intent);
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.finish();
        }else {
            // The detail endpoint is chosen by role: 0 uses info, 1 uses store-info, and any other
            // role uses clerk-info.
            if (role == 0) {
                urlOderdetail = BASEURL + "/order/app/info";
            } else if (role == 1) {
                urlOderdetail = BASEURL + "/order/app/store-info";
            } else {//店员详情的URL
                urlOderdetail = BASEURL + "/order/app/clerk-info";
            }
        }
        // The detail reply goes to handlerOrder, where code 1 opens OrderDetailActivity.
        OrderDetailServices orderDetailServices = new OrderDetailServices(context);
        orderDetailServices.getOrderDetail(urlOderdetail, detailOrderNumber, token, handlerOrder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        viewFragment = inflater.inflate(R.layout.fragment_order, container, false);
        refreshMyListView = (PullToRefreshListView) viewFragment.findViewById(R.id.lw_orderlist);
        // BOTH enables pull-down (reload page 1) and pull-up (next page) on the same list.
        refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
        linearLoadFail = (LinearLayout) viewFragment.findViewById(R.id.lt_loadfail);
        ltLoadRefresh = (LinearLayout) viewFragment.findViewById(R.id.lt_load_refresh);
        // View.setOnClickListener marks the view clickable even with a null listener, so the
        // loading overlay takes the taps meant for the views beneath it.
        ltLoadRefresh.setOnClickListener(null);
        loadingImageView = (ImageView) viewFragment.findViewById(R.id.iv_loading);

        tvLoadFail = (TextView) viewFragment.findViewById(R.id.tv_loadfail);
        refreshLayout = (SwipeRefreshLayout) viewFragment.findViewById(R.id.st_refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.themeColor, R.color.themeColor, R.color.themeColor, R.color.themeColor);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setProgressBackgroundColor(R.color.whiteColor);

        // Sets fresh before the reload so that getData does not put the overlay over the spinner.
        // setSearchClickUiHide clears the search box and performs the reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                refreshLayout.setRefreshing(true);
                fresh = true;
                setSearchClickUiHide();
            }
        });
        tvStorename = (TextView) viewFragment.findViewById(R.id.tv_storename);//门店名称需要
        // The name passed in the arguments is shown first; for role 0, onResume later replaces it
        // with the stored selection.
        if (storeName != null) {
            tvStorename.setText(storeName);
        }
        twSearchClick = (TextView) viewFragment.findViewById(R.id.tw_search_click);
        ltSearchInputClick = (LinearLayout) viewFragment.findViewById(R.id.lt_search_input_click);
        twSearchInputClick = (EditText) viewFragment.findViewById(R.id.tw_search_input_click);
        iwSearchview = (ImageView) viewFragment.findViewById(R.id.iw_searchview);
        // Enter usually arrives as both a key-down and a key-up event. The inputSearchClick gate
        // lets only the first one start a search, until a handler reply reopens it.
        twSearchInputClick.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManage = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
                    orderNumber = twSearchInputClick.getText().toString();
                    if (inputSearchClick) {
                        inputSearchClick = false;
                        pageNo = 1;
                        // Submitting an empty box leaves search mode and reloads the unfiltered
                        // list, instead of searching for an empty order number.
                        if (TextUtils.isEmpty(orderNumber)) {
                            setSearchClickUiHide();
                        } else {
                            getData();
                        }
                    }

                }
                return false;
            }
        });
        iwAddview = (ImageView) viewFragment.findViewById(R.id.iw_addview);
        /*根据role是收银员还是老板展示响应的标题*/
        if (role == 0) {
            tvStorename.setOnClickListener(this);
        } else {
            String storeName = MyInfoUtils.getInstance(getActivity()).getMySharedPreferences().getString("storeName", "未知");
            tvStorename.setText(storeName);
            tvStorename.setCompoundDrawables(null, null, null, null);
        }
        iwSearchview.setOnClickListener(this);
        twSearchClick.setOnClickListener(this);
        iwAddview.setOnClickListener(this);
        refreshableView = refreshMyListView.getRefreshableView();
        spStatus = (TextView) viewFragment.findViewById(R.id.tw_order_status);
        twOrderType = (TextView) viewFragment.findViewById(R.id.tw_order_type);

        twOrderType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] statusString = new String[]{"全部方式", "微信支付", "支付宝", "银行卡"};
                // Flag 2 makes the popup write the type field; the four labels match type values
                // -1, 0, 1, 2.
                showPopUpWindowList(2, statusString, twOrderType);
            }
        });
        spStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] statusString = new String[]{"全部状态", "支付成功", "支付失败", "待支付", "退款"};//弹窗文本内容
                // Flag 1 makes the popup write the status field; the five labels match status
                // values -1 to 3.
                showPopUpWindowList(1, statusString, spStatus);
            }
        });
        twTimewBtn = (TextView) viewFragment.findViewById(R.id.spinnertime);
        twTimewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter bounds are sent as "yyyy-MM-dd HH:mm:ss" text built from the millisecond
                // values the dialog returns.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SelectDateDialog mSelectDateDialog = new SelectDateDialog(context);
                mSelectDateDialog.setOnClickListener(new SelectDateDialog.OnClickListener() {
                    @Override
                    public boolean onSure(int year, int month, int day, int hour,
                                          int yearend, int monthend, int dayend, int hourend, long time, long endtime) {
                        // Equal bounds are rejected too, and in that case the filter and the list
                        // stay unchanged.
                        if (time >= endtime) {
                            ConstraintUtils.showMessageCenter(context, "开始时间应该小于结束时间");
                        } else {
                            arrayList.clear();
                            timeStart = dateFormat.format(time);
                            timeEnd = dateFormat.format(endtime);
                            twTimewBtn.setTextSize(10);
                            // The button shrinks to size 10 and shows the start and end on two
                            // lines.
                            twTimewBtn.setText(timeStart + "\n");
                            twTimewBtn.append(timeEnd);
                            booleanFirst = true;
                            pageNo = 1;
                            getData();
                        }
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        // Cancelling removes the time filter and reloads page 1 without it.
                        timeStart = "";
                        timeEnd = "";
                        twTimewBtn.setTextSize(16);
                        pageNo = 1;
                        twTimewBtn.setText("时间");
                        getData();
                        return false;
                    }

                    @Override
                    public boolean onThreeDay(long setTime, long setTimeend) {
                        // The preset range is given by the dialog as two millisecond values,
                        // formatted like a hand-picked range.
                        arrayList.clear();
                        timeStart = dateFormat.format(setTime);
                        timeEnd = dateFormat.format(setTimeend);
                        twTimewBtn.setTextSize(10);
                        twTimewBtn.setText(timeStart + "\n");
                        twTimewBtn.append(timeEnd);
                        booleanFirst = true;
                        pageNo = 1;
                        getData();
                        return false;
                    }

                    @Override
                    public boolean onSevenDay(long setTime, long setTimeend) {
                        arrayList.clear();
                        timeStart = dateFormat.format(setTime);
                        timeEnd = dateFormat.format(setTimeend);
                        twTimewBtn.setTextSize(10);
                        twTimewBtn.setText(timeStart + "\n");
                        twTimewBtn.append(timeEnd);
                        booleanFirst = true;
                        pageNo = 1;
                        getData();
                        return false;
                    }

                    @Override
                    public boolean onOneMonth(long setTime, long setTimeend) {
                        timeStart = dateFormat.format(setTime);
                        timeEnd = dateFormat.format(setTimeend);
                        twTimewBtn.setTextSize(10);
                        twTimewBtn.setText(timeStart + "\n");
                        twTimewBtn.append(timeEnd);
                        booleanFirst = true;
                        pageNo = 1;
                        getData();
                        return false;
                    }
                });
                // The dialog opens on the last 24 hours at hour precision. 1000*60*60*24 is
                // 86,400,000, which fits in an int. Each date is formatted as "yyyy-MM-dd-HH" and
                // split on '-' into year, month, day and hour. The month from "MM" counts from 1,
                // so 1 is subtracted to give the dialog a month counted from 0, so March (03) is
                // passed as 2.
                long oneDayTime = 1000 * 60 * 60 * 24;
                final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd-HH");
                Date curDate = new Date(System.currentTimeMillis());
                Date startDate = new Date(System.currentTimeMillis() - oneDayTime);
                String curDateString = dateFormat2.format(curDate);
                String startDateString = dateFormat2.format(startDate);
                String[] time = curDateString.split("-");
                String[] startTime = startDateString.split("-");
                mSelectDateDialog.show(Integer.parseInt(startTime[0]), (Integer.parseInt(startTime[1]) - 1), Integer.parseInt(startTime[2]), Integer.parseInt(startTime[3]),//开始时间
                        Integer.parseInt(time[0]), (Integer.parseInt(time[1]) - 1), Integer.parseInt(time[2]), Integer.parseInt(time[3]));//结束时间
            }
        });
        // Only rows whose time field is empty open a detail; rows with a time set ignore taps. A
        // 2-second debounce follows each opened detail.
        refreshMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderPaySum orderPaySum = (OrderPaySum) parent.getItemAtPosition(position);
                String time = orderPaySum.time;
                if (TextUtils.isEmpty(time) && booleanFirstClickListView) {
                    TextView orderNoText = (TextView) view.findViewById(R.id.pay_order);
                    detailOrderNumber = orderNoText.getText().toString();
                    openOrderDetail();
                    booleanFirstClickListView = false;
                    final int DELAY_TIME = 2000;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(DELAY_TIME);
                                booleanFirstClickListView = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        refreshMyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads page 1 and leaves search mode, because setSearchClickUiHide clears
                // orderNumber before it fetches.
                pageNo = 1;
                booleanFreash = true;
                isPullToRefresh = true;
                setSearchClickUiHide();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next reply is appended, and the overlay stays hidden because isPullToRefresh
                // is set.
                booleanFreash = false;
                isPullToRefresh = true;
                isOnPullUpToRefresh = true;
                // pageNo is raised before the request. A failed reply lowers it again; an empty
                // reply only shows a toast and leaves pageNo raised.
                pageNo++;
                getData();
            }
        });
        // Starting state until the first reply: overlay visible, content hidden.
        loadingShow();
        refreshLayout.setVisibility(View.INVISIBLE);
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.INVISIBLE);

        return viewFragment;
    }

    /**
     * @param flag   1的话是状态，否则是类型
     */
    private void showPopUpWindowList(final int flag, final String[] arr, final TextView anchor) {
        View popView = View.inflate(context, R.layout.popupwindow_list, null);
        final PopupWindow popupWindowList = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setBackgroundColor(Color.rgb(80, 80, 80));
        ListView listView = (ListView) popView.findViewById(R.id.lw_order_status);
        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(context, R.layout.popupwindow_item, arr);
        listView.setAdapter(simpleAdapter);
        popupWindowList.setFocusable(true);
        popupWindowList.setBackgroundDrawable(new BitmapDrawable());//让Window有焦点
        popupWindowList.setOutsideTouchable(true);
        popupWindowList.setTouchable(true);//让windows响应触摸
        popupWindowList.showAsDropDown(anchor, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                textView.getText();
                switch (position) {
                    case 0:
                        if (flag == 1) {
                            status = -1;
                        } else {
                            type = -1;
                        }
                        anchor.setText(arr[0]);
                        break;
                    case 1:
                        if (flag == 1) {
                            status = 0;
                        } else {
                            type = 0;
                        }
                        anchor.setText(arr[1]);
                        break;
                    case 2:
                        if (flag == 1) {
                            status = 1;
                        } else {
                            type = 1;
                        }
                        anchor.setText(arr[2]);
                        break;
                    case 3:
                        if (flag == 1) {
                            status = 2;
                        } else {
                            type = 2;
                        }
                        anchor.setText(arr[3]);
                        break;
                    case 4:
                        if (flag == 1) {
                            status = 3;
                        }
                        anchor.setText(arr[4]);
                        break;
                    default:
                        break;
                }
                // Any choice, even the current one, replaces the list with a fresh page 1.
                booleanFreash = true;
                pageNo = 1;
                getData();
                popupWindowList.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tw_search_click:
                // Leaving search mode also clears the order number filter and reloads page 1.
                pageNo = 1;
                setSearchClickUiHide();
                break;
            case R.id.iw_addview:
                showPopUpWindow();/*设置添加弹窗的坐标*/
                break;
            case R.id.tv_storename:
                Intent intent = new Intent(getActivity(), SelectStoreActivity.class);
                // The store picker is started for a result with RESULT_CODE; onResume then reads
                // the selection back from preferences.
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.iw_searchview://UI界面发生切换
                setSearchClickUiShow();
                break;
            case R.id.tv_loadfail:
                pageNo = 1;
                getData();
                break;
            case R.id.tv_query_order:/*扫描查询已选门店的订单*/
                Intent intent1 = new Intent(getActivity(), BackScanActivity.class);
                // Here popupWindow still holds the add menu built by showPopUpWindow.
                popupWindow.dismiss();
                getActivity().startActivity(intent1);
                System.out.println("我是查询订单");
                break;
            case R.id.tv_print:/*打印流水*/
                popupWindow.dismiss();
                System.out.println("我是打印流水");
                // Asks for statistics first; the confirm popup opens only when PRINT_OK arrives.
                getPrintQurePopupWindow();
                break;
        }
    }

    /**
     * Builds the add menu with scan and print items and anchors it below the add icon, shifted
     * left by one icon width. Example: an icon at screen x 600 and y 100, 48 px wide and 48 px
     * tall, puts the menu's top-left corner at (552, 148).
     */
    private void showPopUpWindow() {
        int[] location = new int[2];
        //加载布局资源文件
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_add, null);
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(view);/*设置弹出窗体的宽度*/
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setBackgroundColor(Color.rgb(80, 80, 80));
        //设置窗体可点击
        popupWindow.setFocusable(true);
        //window没有背景，点击外围显示效果
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //点空白区域，popupwindow消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        iwAddview.getLocationOnScreen(location);//获取添加按钮的设置坐标
        popupWindow.showAtLocation(iwAddview, Gravity.TOP | Gravity.LEFT, location[0] - iwAddview.getWidth(), location[1] + iwAddview.getHeight());
        /*给弹窗里面的扫描添加跳转事件*/
        tvQueryOrder = (TextView) view.findViewById(R.id.tv_query_order);
        tvPrint = (TextView) view.findViewById(R.id.tv_print);
        tvQueryOrder.setOnClickListener(this);
        tvPrint.setOnClickListener(this);

    }

    /**
     * UI界面发生切换，隐藏查询按钮，票据，时间筛选器
     * 显示输入框
     */
    public void setSearchClickUiShow() {
        twSearchClick.setVisibility(View.VISIBLE);
        ltSearchInputClick.setVisibility(View.VISIBLE);
        twSearchInputClick.setVisibility(View.VISIBLE);
        iwAddview.setVisibility(View.INVISIBLE);
        twSearchInputClick.requestFocus();
        //弹出输入法
        InputMethodManager inputManage = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.showSoftInput(twSearchInputClick, 0);
    }

    /**
     * 隐藏输入框
     * 显示查询按钮，票据，时间筛选器
     */
    public void setSearchClickUiHide() {
        twSearchInputClick.setText("");
        twSearchClick.setVisibility(View.INVISIBLE);
        ltSearchInputClick.setVisibility(View.INVISIBLE);
        twSearchInputClick.setVisibility(View.INVISIBLE);
        iwAddview.setVisibility(View.VISIBLE);
        orderNumber = twSearchInputClick.getText().toString();
        getData();
        InputMethodManager inputManage = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
    }

    /**
     * 获得打印确定对话框的调用方法
     */
    public void getPrintQurePopupWindow() {
        loadingShow();
        printView = View.inflate(context, R.layout.popupwindow_print, null);
        builder = new AlertDialog.Builder(getActivity());
        /*获得数据打印的服务*/
        getOrderCount();
    }

    private void getOrderCount() {
        // When offline no message reaches the handler, so the overlay shown by
        // getPrintQurePopupWindow is hidden here.
        if (!InternetUtils.isNetworkConnected(getActivity())) {
            ConstraintUtils.showMessageCenter(getActivity(), "网络未连接");
            loadingHide();
        } else {
            // The statistics and print requests send only role, time range and token, not the
            // store, status or type filters.
            OrderListService orderListService = new OrderListService(context, role, timeStart, timeEnd, token, handler);
            orderListService.getPrintTotalMessage();
        }
    }

    private void getOrderPrintDetail() {
        // Unlike getOrderCount, it shows no overlay, so offline it only shows a toast.
        if (!InternetUtils.isNetworkConnected(getActivity())) {
            ConstraintUtils.showMessageCenter(getActivity(), "网络未连接");
        } else {
            OrderListService orderListService = new OrderListService(context, role, timeStart, timeEnd, token, handler);
            orderListService.getPrintMessage();
        }
    }

    /**
     * Prints only when a printer address is stored (the "null" string means none) and the printer
     * switch is on. It connects on the calling thread. On success a background thread prints
     * `count` copies (default 2), waits `delay` seconds (default 3) after each, then disconnects.
     * Example: count 2 and delay 3 give print, 3 s, print, 3 s, disconnect, about 6 s in all.
     */
    private void printData(ArrayList<PrintSearchDtoBean> orderListPrint) {
        String merchantNameText = MyInfoUtils.getInstance(getActivity()).getMySharedPreferences().getString("merchantName", "null");
        // Four blank lines come before the merchant name, which defaults to the text "null" when
        // nothing is stored.
        String titleText = "\n\n\n\n" + merchantNameText + " \r\n\n\n";
        // This is null when no statistics were received in this fragment instance.
        String contentText = changeDateForPrint(orderListPrint);
        SharedPreferences mySharedPreferences = AccountUtils.getInstance(context).getMySharedPreferences();
        String address = AccountUtils.getInstance(context).getMySharedPreferences().getString("deviceAddress", "null");
        final int count = mySharedPreferences.getInt("printCount", 2);
        final int delay = mySharedPreferences.getInt("printDelayTime", 3);
        boolean statusBlueTooth = mySharedPreferences.getBoolean("isPrinterOpenCurrent", true);
        if (!"null".equals(address)) {
            final PrintDataOrderDetailService printDataOrderDetailService = new PrintDataOrderDetailService(getActivity(), address);
            if (statusBlueTooth) {
                ConstraintUtils.showMessageCenter(context, "正在打印");
                boolean connectResult = printDataOrderDetailService.connect();
                if (connectResult) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int num = count;
                            while (num >= 1) {
                                printDataOrderDetailService.printSearch(titleText, contentText);
                                try {
                                    Thread.sleep(delay * 1000);
                                    num--;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            printDataOrderDetailService.disconnect();
                        }
                    }).start();
                } else {
                    ConstraintUtils.showMessageCenter(context, "连接打印机失败，请检查打印机！");
                }

            } else {
                ConstraintUtils.showMessageCenter(context, "打印开关未打开，请打开打印机");
            }
        } else {
            ConstraintUtils.showMessageCenter(context, "请到打印机界面设置打印机");
        }
    }

    /**
     * 生成最终打印格式的流水内容，没有统计数据时返回null
     */
    private String changeDateForPrint(ArrayList<PrintSearchDtoBean> orderListPrint) {
        String result = null;

        if (printStatistics !=null){
            long startTime = printStatistics.startTime;
            long endTime = printStatistics.endTime;
            String startTimeForStr = StringUtils.getTimeForString(startTime);
            String endTimeForStr = StringUtils.getTimeForString(endTime);
            int aliNumber = printStatistics.aliNumber;
            double aliAmount = printStatistics.aliAmount;
            int wxNumber = printStatistics.wxNumber;
            double wxAmount = printStatistics.wxAmount;
            int refundNumber = printStatistics.refundNumber;
            double refundAmount = printStatistics.refundAmount;
            int number = printStatistics.number;
            double amount = printStatistics.amount;
            String contentText = "*********   流水明细  *********\r\n\n";
            contentText += "起始时间  " + startTimeForStr + "\r\n";
            contentText += "截止时间  " + endTimeForStr + "\r\n";
            contentText += "- - - - - - - - - - - - - - - -\r\n";

            for (int i = 0; i < orderListPrint.size(); i++) {
                PrintSearchDtoBean printSearchDtoBean = orderListPrint.get(i);
                int type = printSearchDtoBean.type;
                double orderAmount = printSearchDtoBean.orderAmount;
                long payTime = printSearchDtoBean.payTime;
                String timeForString = StringUtils.getTimeForString(payTime);

                // Type 0 is labelled WeChat, 1 Alipay and 2 bank card; an order of any other type
                // gets only its time line. The amount is a double, so 12.5 prints as "12.5元" and
                // 10 as "10.0元".
                if (type == 0) {
                    contentText += "微　　信  " + orderAmount + "元\r\n";
                } else if (type == 1) {
                    contentText += "支 付 宝  " + orderAmount + "元\r\n";
                } else if (type == 2) {
                    contentText += "银 行 卡  " + orderAmount + "元\r\n";
                }

                contentText += "　　　　  " + timeForString + "\r\n" + "\n";
            }

            String spaceLocation = "\r\n";
            contentText += spaceLocation;
            contentText += "*********   流水统计  *********\r\n\n";
            // Only the Alipay, WeChat and refund figures get their own rows; bank card orders
            // appear only in the overall count and amount.
            contentText += "支 付 宝" + StringUtils.getContentText(aliNumber+"",10)+ "笔" + StringUtils.getContentText(aliAmount+"",9) + "元\r\n";
            contentText += "微　　信" + StringUtils.getContentText(wxNumber+"",10)+ "笔" + StringUtils.getContentText(wxAmount+"",9) + "元\r\n";
            contentText += "含　　退" + StringUtils.getContentText(refundNumber+"",10)+ "笔" + StringUtils.getContentText(refundAmount+"",9) + "元\r\n";
            contentText += "流水笔数" + StringUtils.getContentText(number+"",10)+ "笔\r\n";
            contentText += "流水金额" + StringUtils.getContentText(amount+"",10)+ "元\r\n" + "\n";
            result = contentText;
        }
        return result;
    }

    /**
     * LoadingUtil gets the image view before the container is shown. loadingHide only hides the
     * container.
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(context, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
