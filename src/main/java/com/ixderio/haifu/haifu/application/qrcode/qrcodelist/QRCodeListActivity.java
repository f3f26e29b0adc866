/*
 * Shows a paged, filterable list of QR codes and reloads it whenever a filter, a search, a pull
 * gesture or a return to the screen changes what should be shown. Each load goes through getData,
 * which builds a QRCodeListServices from the activity's current filter fields (store, employee,
 * status, name and page) and asks it for one page. Results and errors come back as numbered
 * messages to handlerQRCode. The pair isPullToRefresh and pageNO decides whether an arriving page
 * replaces the shared qrcodeList or is appended to it, so each filter change sets pageNO to 1 and
 * isPullToRefresh to true before calling getData. The status and employee popups and the store
 * picker only change those fields and then reload.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.qrcode.addqrcode.AddQRcodeActivity;
import com.ixderio.haifu.haifu.application.qrcode.detailqrcode.QRCodeDetailActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class QRCodeListActivity extends AppCompatActivity implements View.OnClickListener {
    private PullToRefreshListView refreshMyListView;
    private ListView refreshableView;
    private ImageView loadingImageView;
    private LinearLayout ltRoleOb;
    private TextView twRoleOb;
    private LinearLayout linearLoadFail;
    private LinearLayout ltLoadRefresh;
    private TextView tvLoadFail;
    private ImageView iwLoadFail;
    private TextView spStatus;
    private TextView spEmployee;
    private TextView tvStoreName;
    private TextView twSearchClick;
    private TextView twQrcodeMsg;
    private EditText twSearchInputClick;
    private RelativeLayout.LayoutParams layoutParams;
    private LinearLayout ltSearchInputClick;
    private TextView iWQrcode;
    /**
     * Id of the row last tapped, passed as a string extra to the detail screen.
     */
    private Integer qrcodeId;
    private Context context;
    private String qrcodeName;
    /**
     * Set only from the store picker's result; null until then, and passed as-is to every request.
     */
    private String storeName = null;
    /**
     * -1 until a store is read from preferences (role 0) or returned by the store picker.
     */
    private int storeId = -1;
    /**
     * Status filter: -1 for "全部", 0 for "启用" and 1 for "禁用", as set by the status popup.
     */
    public int status = -1;
    /**
     * One-based page sent with the next request; a pull-up adds one, and every filter change or
     * reload resets it to 1.
     */
    public int pageNO = 1;
    private QRCodeListServices qrCodeListServices;

    /**
     * Built when the activity object is constructed, before onCreate runs; getRole and initView
     * read the token, the user type and the saved store selection from it.
     */
    private SharedPreferences mySharedPreferences = MyInfoUtils.getInstance(context).getMySharedPreferences();
    private String token;

    /**
     * Used both as the request code for the store picker and as the result code onActivityResult
     * checks for.
     */
    private static final int RESULT_CODE = 1001;
    /**
     * -1 until an employee is picked in the employee popup; its id is stored here and sent with
     * each later request.
     */
    private float storeUserId = -1;
    /**
     * Gate for row taps: a tap opens the detail only while this is true, and a background thread
     * sets it back to true 2000 ms later.
     */
    private boolean booleanFirstClickListView = true;
    public int role;
    /**
     * True while a pull gesture started the load, so getData skips the full-screen loading view;
     * every handled message sets it back to false.
     */
    private boolean isDrageRefresh = false;
    /**
     * The list the adapter shows. It is cleared and refilled in place, so the adapter must be
     * notified after each change.
     */
    private ArrayList<QRCode> qrcodeList = new ArrayList<>();
    private int dp_45 = 0;
    private int dp_10 = 0;
    private int dp_15 = 0;
    private QRCodeAdapterslide adapter;
    /**
     * The last page received, kept only until it is merged into qrcodeList.
     */
    private ArrayList<QRCode> qrcodePage = new ArrayList<>();
    /**
     * Created while the activity is constructed, so it runs on that thread's looper (the UI
     * thread), and the view calls below are made there. msg.what selects the case: 1 is a page (an
     * ArrayList of QRCode), 2, 6 and 7 carry an error text, 3 means offline, 4 means no data, 5 is
     * the employee list, 8 and 9 drive the enable toggle, and 1000 and above deal with logout and
     * server errors.
     */
    Handler handlerQRCode = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the full-screen loading view, even those that do not come from a
            // list request.
            loadingHide();
            switch (msg.what) {
                case 1:
                    getDataSuccess(msg);
                    break;
                case 2:
                    getDataFail(msg);
                    break;
                case 3:
                    loadingHide();
                    // Offline: the failure panel shows "网络异常" and the list is emptied, but the
                    // list view stays visible behind the panel.
                    linearLoadFail.setVisibility(LinearLayout.VISIBLE);
                    tvLoadFail.setText("网络异常");
                    qrcodeList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshMyListView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // No data: the rows are removed and the adapter refreshed, so the old page
                    // does not stay on screen under the "暂无数据" panel.
                    qrcodeList.clear();
                    tvLoadFail.setText("暂无数据");
                    linearLoadFail.setVisibility(LinearLayout.VISIBLE);
                    qrcodeList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    getEmployeeMessageSuccess(msg);
                    break;
                case 6:
                    getDataFail(msg);
                    break;
                case 7:
                    getDataFail(msg);
                    break;
                case 8:
                    // Here msg.obj must be an int[] with at least two items. Both are passed in
                    // order to updateEnable, and its result comes back as message 9.
                    int[] objArray = (int[]) msg.obj;
                    qrCodeListServices.updateEnable(objArray[0], objArray[1]);
                    break;
                case 9:
                    // The new enable value returned for the toggled code; updateSuccess treats 0
                    // as disabled and any other value as enabled.
                    Integer nowEnable = (Integer) msg.obj;
                    updateSuccess(nowEnable);
                    break;
                case 1000:
                    // Error text for a logout path, shown centred; 1001 then clears the login
                    // content, and 1111 starts a logout that reports back through this same
                    // handler.
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(QRCodeListActivity.this, errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(QRCodeListActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(QRCodeListActivity.this, "操作失败");
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(QRCodeListActivity.this, errMsg);
                    break;
                case 1111:
                    LogoutUtils.logout(QRCodeListActivity.this, handlerQRCode);
                    break;
            }
            // Done after every message so that the pull indicator stops spinning and the next
            // getData shows the loading view again.
            isDrageRefresh = false;
            refreshMyListView.onRefreshComplete();
        }
    };
    private boolean isPullToRefresh;

    /**
     * Shows "禁用成功" when the new value is 0 and "启用成功" for anything else, then reloads page 1 so
     * that the toggled row shows its new state.
     */
    private void updateSuccess(Integer nowEnable) {
        if (nowEnable == 0) {
            ConstraintUtils.showMessageCenter(context, "禁用成功");
        } else {
            ConstraintUtils.showMessageCenter(context, "启用成功");
        }
        pageNO = 1;
        isPullToRefresh = true;
        getData();
    }

    /**
     * The popup is anchored below spEmployee and shifted 80 px to the left. The background
     * drawable is set together with focusable and outside-touchable so that a tap outside closes
     * it. Picking an employee stores its id in storeUserId, shows the name and reloads page 1 with
     * that filter.
     */
    private void getEmployeeMessageSuccess(Message msg) {
        ArrayList employeesArray = (ArrayList) msg.obj;
        View popView = View.inflate(context, R.layout.popupwindow_list, null);//布局
        final PopupWindow popupWindowList = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setBackgroundColor(Color.rgb(80, 80, 80)); //darkgray
        final ListView listView = (ListView) popView.findViewById(R.id.lw_order_status);
        EmployeeAdapter simpleAdapter = new EmployeeAdapter(context, employeesArray);
        listView.setAdapter(simpleAdapter);
        popupWindowList.setFocusable(true//设置焦点--->重点
        );
        popupWindowList.setBackgroundDrawable(new BitmapDrawable());
        popupWindowList.setOutsideTouchable(true);//设置点击popupWindow之外的位置消失
        popupWindowList.setTouchable(true);//设置popupWindow可被点击
        popupWindowList.showAsDropDown(spEmployee, -80, 0);//popwindow位置
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Employee emp = (Employee) parent.getItemAtPosition(position);
                // The employee id is widened into the float field before it is sent with the next
                // request.
                storeUserId = emp.getId();
                spEmployee.setText(emp.getName());
                isPullToRefresh = true;
                pageNO = 1;
                getData();
                popupWindowList.dismiss();
            }

        });
    }

    /**
     * Concatenating with "" turns a null message object into the text "null" instead of failing.
     */
    private void getDataFail(Message msg) {
        String errmsg = (String) msg.obj;
        ConstraintUtils.showMessageCenter(context, "" + errmsg);
    }

    /**
     * Replaces or extends the list depending on isPullToRefresh. For example, a reload that
     * returns 10 rows replaces the list with those 10 and gives it a new adapter, and a later
     * pull-up for page 2 that returns 10 more appends them, making 20 rows under the same adapter.
     * An empty page leaves the list unchanged and shows "加载到最后一条".
     */
    private void getDataSuccess(Message msg) {
        qrcodePage = (ArrayList) msg.obj;
        if (qrcodePage.size() > 0) {
            if (isPullToRefresh) {
                qrcodeList.clear();
                qrcodeList.addAll(qrcodePage);
                isPullToRefresh = true;
                adapter = new QRCodeAdapterslide(context, qrcodeList, handlerQRCode);
                refreshableView.setAdapter(adapter);
            } else {
                qrcodeList.addAll(qrcodePage);
                // The adapter is only created here when no page has been shown yet (the first
                // loads failed or were empty). Otherwise the existing one is told of the new rows,
                // so the list keeps its place.
                if (adapter == null) {
                    adapter = new QRCodeAdapterslide(context, qrcodeList, handlerQRCode);
                    refreshableView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            ConstraintUtils.showMessageCenter(context, "加载到最后一条");
        }
        // Any successful response hides the failure panel and reveals the list, which
        // setFrefreshView had hidden until the first response.
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_list);
        MyApplication.getInstance().addActivity(this);
        // The role must be read before initView, which branches on it; getRole also loads the
        // token that getData sends.
        role = getRole();
        initView(role);
        //展示所有的二维码
        getData();
    }

    /**
     * Role 0 can pick a store, starting from the saved selection. Role 1 sees the merchant name
     * and loses the role section. Any other value, including -1 when no type is saved, finishes
     * the activity, clears all saved preferences and opens the login screen. finish() does not
     * return early, so the rest of this method still runs.
     */
    private void initView(int role) {
        context = this;
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        //初始化控件
        refreshMyListView = (PullToRefreshListView) findViewById(R.id.lw_qrcodelist);
        refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView = refreshMyListView.getRefreshableView();
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        ltRoleOb = (LinearLayout) findViewById(R.id.lt_role_ob);
        twRoleOb = (TextView) findViewById(R.id.tw_role_ob);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        tvLoadFail = (TextView) findViewById(R.id.tw_loadfail);
        iwLoadFail = (ImageView) findViewById(R.id.iw_loadfail);
        ImageView iwBack = (ImageView) findViewById(R.id.iw_back);
        iwBack.setOnClickListener(this);
        String merchantName = "";
        tvStoreName = (TextView) findViewById(R.id.tv_storename);
        if (role == 0) {
            // -1 with the label "全部门店" when no store was saved.
            storeId = mySharedPreferences.getInt("storeIdSelect", -1);
            merchantName = mySharedPreferences.getString("storeNameSelect", "全部门店");
            tvStoreName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectStoreActivity.class);
                    startActivityForResult(intent, RESULT_CODE);
                }
            });
        } else if (role == 1) {
            // Removes the text's compound drawables, because role 1 gets no click handler for
            // choosing a store.
            tvStoreName.setCompoundDrawables(null, null, null, null);
            merchantName = mySharedPreferences.getString("merchantName", "");
            //如果专员隐藏
            ltRoleOb.setVisibility(View.GONE);
            twRoleOb.setVisibility(View.GONE);
        } else {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            MyInfoUtils.getInstance(this).getEditor().clear().commit();
            startActivity(intent);
        }
        tvStoreName.setText(merchantName);
        spStatus = (TextView) findViewById(R.id.tw_qrcode_status);
        spStatus.setOnClickListener(this);
        spEmployee = (TextView) findViewById(R.id.tw_qrcode_employee);
        spEmployee.setOnClickListener(this);
        twSearchClick = (TextView) findViewById(R.id.tw_search_click);
        twSearchClick.setOnClickListener(this);
        twQrcodeMsg = (TextView) findViewById(R.id.tw_qrcode_msg);
        iWQrcode = (TextView) findViewById(R.id.iw_addview);
        iWQrcode.setOnClickListener(this);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        ltSearchInputClick = (LinearLayout) findViewById(R.id.lt_search_input_click);
        // This one params object is shared. Pull-down, setSearchClickUiShow and
        // setSearchClickUiHide change its margins and apply it again.
        layoutParams = (RelativeLayout.LayoutParams) ltSearchInputClick.getLayoutParams();
        ltSearchInputClick.setOnClickListener(this);
        twSearchInputClick = (EditText) findViewById(R.id.tw_qrcode_search_input_click);
        // Enter (on key down only) takes the typed text as the name filter and reloads page 1. An
        // empty text puts back the "搜索" label, and returning false lets the key event continue to
        // other handlers.
        twSearchInputClick.setOnKeyListener(new View.OnKeyListener() {
            // Enter (on key down only) takes the typed text as the name filter and reloads page 1.
            // An empty text puts back the "搜索" label. Returning false lets the key event continue
            // to other handlers.
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                //判断是否是回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏软键盘
                    InputMethodManager inputManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
                    if (twSearchClick == null) {
                    }
                    qrcodeName = twSearchInputClick.getText().toString();
                    if (qrcodeName.equals("")) {
                        twQrcodeMsg.setText("搜索");
                    } else {
                        twQrcodeMsg.setText(qrcodeName);
                    }
                    isPullToRefresh = true;
                    pageNO = 1;
                    getData();
                    setSearchClickUiHide();
                }
                return false;
            }
        });
        // Dimension resources come back in pixels as floats; the casts cut off the fraction. The
        // left margin is dp_45 while the search is collapsed and dp_15 while it is open.
        dp_45 = (int) getResources().getDimension(R.dimen.search_click);
        dp_10 = (int) getResources().getDimension(R.dimen.margin_top);
        dp_15 = (int) getResources().getDimension(R.dimen.left_and_right_border_margin);
        setFrefreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPullToRefresh = true;
        pageNO = 1;
        getData();
    }

    private void setFrefreshView() {
        // The tapped row is read through the adapter view, so the position maps to the QRCode
        // shown. A second tap within 2000 ms of an opened detail is ignored.
        refreshMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                QRCode qrcode = (QRCode) adapterView.getItemAtPosition(position);
                qrcodeId = qrcode.getId();
                if (booleanFirstClickListView) {
                    openQrCodeDetail(qrcodeId);
                    booleanFirstClickListView = false;
                    //开启线程控制时间
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                booleanFirstClickListView = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

        });

        // Both gestures set isDrageRefresh so that the pull indicator is the only loading
        // feedback. Pull-down clears the name filter and collapses the search bar but keeps the
        // store, employee and status filters, then reloads page 1. Pull-up asks for the next page
        // and appends it.
        refreshMyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNO = 1;
                twQrcodeMsg.setText("搜索");
                layoutParams.setMargins(dp_45, dp_10, dp_10, 0);
                ltSearchInputClick.setLayoutParams(layoutParams);
                qrcodeName = "";
                isPullToRefresh = true;
                isDrageRefresh = true;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullToRefresh = false;
                isDrageRefresh = true;
                pageNO++;
                getData();
            }
        });

        // Until the first response arrives, only the loading view shows, with the list and the
        // failure panel hidden.
        loadingShow();
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
    }

    /**
     * The detail screen gets the id as a String extra named "qrcodeId".
     */
    private void openQrCodeDetail(Integer qrcodeId) {
        Intent intent = new Intent(context, QRCodeDetailActivity.class);
        intent.putExtra("qrcodeId", qrcodeId.toString());
        startActivity(intent);
    }

    /**
     * With no network it shows a centred toast and sends message 3 to itself, which empties the
     * list. Otherwise it builds a new service from the current values of every filter field,
     * replacing the one kept in qrCodeListServices, and asks it for the list; the page arrives
     * later as message 1.
     */
    private void getData() {

        if (!InternetUtils.isNetworkConnected(context)) {
            Toast toast = Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            handlerQRCode.sendEmptyMessage(3);
        } else {
            if(!isDrageRefresh){
                loadingShow();
            }
            qrCodeListServices = new QRCodeListServices(handlerQRCode, token, role, storeId, storeUserId, qrcodeName, storeName, status, pageNO);
            qrCodeListServices.getQRCodeList();
        }
    }

    /**
     * Also stores the token as a side effect, with the text "null" when none is saved. It returns
     * the saved "type", or -1 when there is none.
     */
    public int getRole() {
        token = mySharedPreferences.getString("token", "null");
        return mySharedPreferences.getInt("type", -1);
    }

    /**
     * Matches on resultCode, not requestCode, so the store picker must finish with result 1001 and
     * the "storeName" and "storeId" extras. It then reloads page 1 for the chosen store.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE) {
            //更新列表
            storeName = data.getStringExtra("storeName");
            tvStoreName.setText(storeName);
            TextView tvStorename = (TextView) findViewById(R.id.tv_storename);
            if (tvStorename != null) {
                tvStorename.setText(storeName);
            }
            storeId = data.getIntExtra("storeId", -1);
            isPullToRefresh = true;
            pageNO = 1;
            getData();
        }
    }

    /**
     * Dispatches on view id. The back, cancel, search-bar, add, employee and status views are
     * registered in initView, and any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iw_back: {
                finish();
            }
            break;
            case R.id.tw_search_click: {
                getCancalStatus();
            }
            break;
            case R.id.lt_search_input_click: {
                setSearchClickUiShow();
            }
            break;
            case R.id.iw_addview: {
                Intent intent = new Intent(context, AddQRcodeActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tw_qrcode_employee: {
                getQRCodeEmployee();
            }
            break;
            case R.id.tw_qrcode_status: {
                getQRCodeStatus();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Clears the name filter, then setSearchClickUiHide reloads the list from page 1 using it.
     */
    private void getCancalStatus() {
        //清除搜索显示
        twQrcodeMsg.setText("搜索");
        twSearchInputClick.setText("");
        // Reads the filter back from the cleared field, so qrcodeName becomes the empty text and
        // not null.
        qrcodeName = twSearchInputClick.getText().toString();
        isPullToRefresh = true;
        pageNO = 1;
        setSearchClickUiHide();
    }

    /**
     * This reuses the service built by the last getData call, so it carries that call's token and
     * filters; when getData has sent none yet (offline so far), one is built from the current
     * filters. The result comes back as message 5.
     */
    private void getQRCodeEmployee() {
        //请求获取员工
        if (qrCodeListServices == null) {
            qrCodeListServices = new QRCodeListServices(handlerQRCode, token, role, storeId, storeUserId, qrcodeName, storeName, status, pageNO);
        }
        qrCodeListServices.getEmployeeList();
    }


    /**
     * Popup positions map to status values as follows: 0 ("全部") gives -1, 1 ("启用") gives 0 and 2
     * ("禁用") gives 1. For example, picking the third row sets status to 1 and reloads page 1 with
     * that filter.
     */
    private void getQRCodeStatus() {
        View popView = View.inflate(context, R.layout.popupwindow_list, null);//布局
        final PopupWindow popupWindowList = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popView.setBackgroundColor(Color.rgb(80, 80, 80)); //darkgray
        final ListView listView = (ListView) popView.findViewById(R.id.lw_order_status);
        String[] statusString = {"全部", "启用", "禁用"};
        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(context, R.layout.popupwindow_item, statusString);
        listView.setAdapter(simpleAdapter);
        popupWindowList.setFocusable(true//设置焦点--->重点
        );
        popupWindowList.setBackgroundDrawable(new BitmapDrawable());
        popupWindowList.setOutsideTouchable(true);//设置点击popupWindow之外的位置消失
        popupWindowList.setTouchable(true);//设置popupWindow可被点击
        popupWindowList.showAsDropDown(spStatus, 0, 0);//popwindow位置
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                CharSequence orderType = textView.getText();
                switch (position) {
                    case 0:
                        status = -1;
                        spStatus.setText("全部");
                        break;
                    case 1:
                        status = 0;
                        spStatus.setText("启用");
                        break;
                    case 2:
                        status = 1;
                        spStatus.setText("禁用");
                        break;
                }
                isPullToRefresh = true;
                pageNO = 1;
                getData();
                popupWindowList.dismiss();
            }
        });
    }

    /**
     * Opens the search bar: it shows the cancel text, hides the add button, narrows the left
     * margin to dp_15, fills the input with the current filter, then focuses the input and opens
     * the keyboard.
     */
    public void setSearchClickUiShow() {
        twSearchClick.setVisibility(View.VISIBLE);
        iWQrcode.setVisibility(View.INVISIBLE);
        twSearchInputClick.setVisibility(View.VISIBLE);
        layoutParams.setMargins(dp_15, dp_10, dp_10, 0);
        ltSearchInputClick.setLayoutParams(layoutParams);
        twSearchInputClick.setText(qrcodeName);
        twQrcodeMsg.setVisibility(View.GONE);
        ltSearchInputClick.setLayoutParams(layoutParams);
        twSearchInputClick.requestFocus();
        //打开软键盘
        InputMethodManager inputManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.showSoftInput(twSearchInputClick, 0);
    }

    /**
     * Collapses the search bar back to dp_45, shows the label and the add button, and hides the
     * keyboard. It then calls getData without resetting pageNO or isPullToRefresh, so callers set
     * those first.
     */
    public void setSearchClickUiHide() {
        layoutParams.setMargins(dp_45, dp_10, dp_10, 0);
        ltSearchInputClick.setLayoutParams(layoutParams);
        twSearchInputClick.setVisibility(View.INVISIBLE);
        twQrcodeMsg.setVisibility(View.VISIBLE);
        ltSearchInputClick.setLayoutParams(layoutParams);
        twSearchClick.setVisibility(View.INVISIBLE);
        iWQrcode.setVisibility(View.VISIBLE);
        //收起软键盘
        InputMethodManager inputManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
        //获取数据源显示
        getData();
    }

    //显示加载
    public void loadingShow() {
        // Starts the loading animation on the image and shows its container; loadingHide only
        // hides the container.
        LoadingUtil.loadingShow(context, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    //取消加载
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }


}
