/*
 * Shows employees page by page in a pull-to-refresh list, filtered by store, job type, enable
 * status and search text, all held in fields. Each return to the screen, filter change, search or
 * pull resets or advances pageNO and then calls getData. getData builds an EmployeeManagerService
 * with the saved token and role and asks it for one page. Replies arrive as Message codes on the
 * handler, which sends a successful reply to getDataSuccess; isPullToRefresh then decides whether
 * the page replaces the list or is appended to it. Message 8 asks the service to change an
 * employee's enable value, and message 9 reports the new value and reloads page 1; each adapter is
 * given the same handler.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.ixderio.haifu.haifu.application.employeemanager.employeeadd.EmployeeAddActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeedetail.EmployeeDetailActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployee;
import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployeeBean;
import com.ixderio.haifu.haifu.base.component.http.bean.TotalCount;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * 员工管理
 */
public class EmployeeManagerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView twStoreName,twChooseJob, twStatus,twCancel,twRoleOb;
    private ImageView ivBack,loadingImageView;
    private TextView twLoadfail;
    private LinearLayout llLoadfail;
    private PullToRefreshListView refreshMyListView;
    private ListView refreshableView;
    /**
     * Backing list given to every new adapter. Replace-mode loads clear and refill it, and pull-up
     * loads append to it.
     */
    private ArrayList<NewEmployee> showEmployeeList = new ArrayList<>();
    private EmployeeManagerAdapterslide employeeManagerAdapterslide;
    private EmployeeManagerService employeeManagerService;
    private TextView twAdd,twSearch;
    private LinearLayout ltLoadRefresh,ltRoleOb;
    private LinearLayout llSearch,llSearchInvisible;
    private static final int ORDER_EMPLOYEE_FAIL = 7;
    /**
     * Request code for the store picker. onActivityResult checks the result code against
     * RESULT_CODE, not this request code.
     */
    private static final int GET_STORE_NAME_SUCCESS = 100;
    private static final int RESULT_CODE = 1001;
    /**
     * Tags that tell the popup's item listener in commenPopUpWindow whether a pick sets status or
     * type.
     */
    private static final int statusCall= 11;
    private static final int jobCall= 12;
    /**
     * Status filter sent with each request. The first status popup entry sets -1, the second sets
     * 0 and the third sets 1.
     */
    private int status = -1;
    /**
     * 1-based page to request. A pull-up raises it before loading, and the other load paths reset
     * it to 1.
     */
    private int pageNO = 1;
    private EditText etInput;
    /**
     * Job filter sent with each request. The first job popup entry sets -1, the second sets 1 and
     * the third sets 2.
     */
    private int type = -1;
    private String search = "";
    /**
     * For role 1, storeId stays -1 and the store selector is hidden. For other roles it starts
     * from the saved store selection.
     */
    private int role,storeId = -1;
    /**
     * True means the next successful reply replaces the list. Only a pull-up sets it false, which
     * makes the reply append.
     */
    private boolean isPullToRefresh = true;
    /**
     * True while the pull-to-refresh header shows its own progress, so getData skips the
     * full-screen loading layer.
     */
    private boolean isPullToRefreshUIShow = false;
    /**
     * Codes the service posts to the handler for a failed or successful list load.
     */
    private static final int GET_DATE_FAIL = 101;
    private static final int GET_DATE_SUCCESS = 102;
    private KeyboardLayout mRoot;
    private RelativeLayout rlSearchVisible;
    /**
     * Cleared on a row tap and set back by a background thread after two seconds, so repeated taps
     * in that window open only one detail screen.
     */
    private boolean booleanFirstClickListView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_manager);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        // No data is fetched here. onResume, which follows onCreate, does the first load.
        initView();
        setListenerToRootView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 返回时候刷新接口
         */
            isPullToRefresh = true;
            isPullToRefreshUIShow = false;
            // Page 1 in replace mode with the loading layer. Coming back from the detail, add or
            // store screen therefore reloads the list from the top instead of appending.
            pageNO = 1;
            getData();
    }
    /**
     * Created on the main thread while the activity is built, so its messages run on the main
     * looper and each branch may touch views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_DATE_SUCCESS:
                    getDataSuccess(msg);
                    break;
                case GET_DATE_FAIL:
                    // A failed load swaps in an empty adapter, shows the failure text and resets
                    // paging, so the next load starts from page 1 in replace mode.
                    showEmployeeList.clear();
                    employeeManagerAdapterslide = new EmployeeManagerAdapterslide(EmployeeManagerActivity.this, showEmployeeList, handler);
                    refreshableView.setAdapter(employeeManagerAdapterslide);
                    failShow();
                    isPullToRefresh = true;
                    isPullToRefreshUIShow = false;
                    pageNO = 1;
                    ConstraintUtils.showMessageCenter(EmployeeManagerActivity.this,"操作失败");
                    break;
                case 1111:
                    // 1111 hands over to LogoutUtils, together with this handler.
                    LogoutUtils.logout(EmployeeManagerActivity.this,handler);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(EmployeeManagerActivity.this);
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeManagerActivity.this,errMsgLogout);
                    break;
                /**
                 * 网络未连接
                 */
                case 3:
                    // Sent by getData when there is no connection. Like the failure case, it
                    // empties the list and resets paging, but it shows the network text.
                    showEmployeeList.clear();
                    employeeManagerAdapterslide = new EmployeeManagerAdapterslide(EmployeeManagerActivity.this, showEmployeeList, handler);
                    refreshableView.setAdapter(employeeManagerAdapterslide);
                    internetFailShow();
                    isPullToRefresh = true;
                    isPullToRefreshUIShow = false;
                    pageNO = 1;
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(EmployeeManagerActivity.this,errMsg);
                    break;
                case 8:
                    // msg.obj must be an int array of at least two values, which are passed on to
                    // updateEnable.
                    int[] objArray = (int[]) msg.obj;
                    employeeManagerService.updateEnable(objArray[0], objArray[1]);
                    break;
                case 9:
                    // msg.obj holds the employee's new enable value as an Integer, which
                    // updateSuccess reports before it reloads.
                    Integer nowEnable = (Integer) msg.obj;
                    updateSuccess(nowEnable);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(EmployeeManagerActivity.this,"操作失败");
                    break;
            }
            // Runs after every code, even 8, which only starts a request. The loading layer and
            // the pull spinner are therefore stopped after every message.
            loadingHide();
            refreshMyListView.onRefreshComplete();
        }
    };

    private void updateSuccess(Integer nowEnable) {
        // A value of 0 picks the first message and any other value picks the second. Page 1 is
        // then reloaded in replace mode, so the changed row shows its new state.
        if (nowEnable == 0) {
            ConstraintUtils.showMessageCenter(this, "禁用成功");
        } else {
            ConstraintUtils.showMessageCenter(this, "启用成功");
        }
        pageNO = 1;
        isPullToRefresh = true;
        isPullToRefreshUIShow = false;
        getData();
    }

    private void initView() {
        // Finds the views and wires the clicks and the Enter-key search. It also applies the role
        // rule: role 1 hides the store row, while other roles show the saved store name and make
        // it clickable.
        mRoot = (KeyboardLayout) findViewById(R.id.root_view);
        rlSearchVisible = (RelativeLayout) this.findViewById(R.id.rl_search_visible);
        llSearch = (LinearLayout) this.findViewById(R.id.ll_search);
        ivBack= (ImageView) this.findViewById(R.id.iv_back);
        twAdd= (TextView) this.findViewById(R.id.tw_add);
        twSearch = (TextView) this.findViewById(R.id.tw_search);
        ltRoleOb = (LinearLayout) this.findViewById(R.id.lt_role_ob);
        twRoleOb = (TextView)this.findViewById(R.id.cut_line_horizontal1);
        llSearchInvisible= (LinearLayout) this.findViewById(R.id.ll_search_invisible);
        etInput= (EditText) this.findViewById(R.id.et_input);
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The search runs when Enter is pressed.
                // Returning false lets the key event carry on to the EditText.
                if (i==KeyEvent.KEYCODE_ENTER){
                    inputHide();
                    // The query is read from the input here. getDataSuccess also copies the input
                    // text back into search after each successful load.
                    search = etInput.getText().toString();
                    if (TextUtils.isEmpty(search)) {
                        twSearch.setText("搜索");
                    } else {
                        twSearch.setText(search);
                    }
                    // Clears the search label's compound drawables, so only the label text shows.
                    twSearch.setCompoundDrawables(null,null,null,null);
                    isPullToRefresh = true;
                    isPullToRefreshUIShow = false;
                    pageNO = 1;
                    getData();
                    // Collapses the input row back to the search label after the request has been
                    // sent.
                    searchUiHide();
                }
                return false;
            }
        });
        twCancel= (TextView) this.findViewById(R.id.tw_cancel);
        twStoreName= (TextView) this.findViewById(R.id.tw_store_name);
        twChooseJob= (TextView) this.findViewById(R.id.tw_choose_job);
        twStatus= (TextView) this.findViewById(R.id.tw_status);
        refreshMyListView = (PullToRefreshListView) findViewById(R.id.lw_employeelist);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
        setFrefreshView();//设置列表点击和刷新监听
        // The inner ListView; adapters are set on it rather than on the pull-to-refresh wrapper.
        refreshableView = refreshMyListView.getRefreshableView();
        llLoadfail= (LinearLayout) this.findViewById(R.id.lt_loadfail);
        twLoadfail= (TextView) this.findViewById(R.id.tw_loadfail);
        ltLoadRefresh= (LinearLayout) this.findViewById(R.id.lt_load_refresh);
        loadingImageView= (ImageView) this.findViewById(R.id.iv_loading);
        llSearchInvisible.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        twAdd.setOnClickListener(this);
        twCancel.setOnClickListener(this);
        twStatus.setOnClickListener(this);
        twChooseJob.setOnClickListener(this);
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        if (role == 1) {
            MyInfoUtils.getInstance(this).getMySharedPreferences().getString("merchantName", null);
            ltRoleOb.setVisibility(View.GONE);
            twRoleOb.setVisibility(View.GONE);
        } else {
            // With nothing saved, the label shows the default text and storeId stays -1.
            String storeNameSelect = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("storeNameSelect", "全部门店");
            int storeIdSelect = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("storeIdSelect", -1);
            twStoreName.setText(storeNameSelect);
            storeId = storeIdSelect;
            twStoreName.setOnClickListener(this);
        }
    }

    private void setFrefreshView() {
        refreshMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's employee id and its list position are passed to the detail
                // screen.
                NewEmployee newEmployee = (NewEmployee) parent.getItemAtPosition(position);
                    int employeeId = newEmployee.id;
                if (booleanFirstClickListView) {
                    Intent intent = new Intent(EmployeeManagerActivity.this, EmployeeDetailActivity.class);
                    intent.putExtra("id",employeeId);
                    intent.putExtra("position",position);
                    startActivity(intent);
                    booleanFirstClickListView = false;
                    // The flag is reset off the main thread after 2000 ms. If the sleep is
                    // interrupted, the flag is not reset.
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
        refreshMyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down also drops any search, so page 1 loads without a text filter.
                // isPullToRefreshUIShow keeps the full loading layer hidden behind the header's
                // spinner.
                pageNO = 1;
                isPullToRefresh = true;
                isPullToRefreshUIShow = true;
                searchUiHide();
                twSearch.setText("搜索");
                inputHide();
                etInput.setText("");
                search = "";
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Append mode. pageNO is raised before the request, so the service receives the
                // next page number.
                isPullToRefresh = false;
                isPullToRefreshUIShow = true;
                pageNO ++;
                getData();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tw_store_name:
                // The reply is handled in onActivityResult, matched by its result code.
                startActivityForResult(new Intent(this, SelectStoreActivity.class),GET_STORE_NAME_SUCCESS);
                break;
            case R.id.tw_status:
                getStatus();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tw_add:
                startActivity(new Intent(this, EmployeeAddActivity.class));
                break;
            case R.id.ll_search:
                // Shows the input row, focuses it and opens the keyboard.
                searchUiShow();
                inputShow();
                break;
            // Cancel clears the search and reloads from page 1, replacing the list.
            case R.id.tw_cancel:
                searchUiHide();
                twSearch.setText("搜索");
                inputHide();
                etInput.setText("");
                search = "";
                isPullToRefresh = true;
                isPullToRefreshUIShow = false;
                pageNO = 1;
                getData();
                break;
            case R.id.tw_choose_job:
                getJob();
                break;
        }
    }
    private void searchUiHide() {
        // Shows the collapsed search label and hides the input row; searchUiShow does the reverse.
        rlSearchVisible.setVisibility(View.VISIBLE);
        llSearchInvisible.setVisibility(View.GONE);
    }

    private void inputHide() {
        InputMethodManager inputManage = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManage.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    private void inputShow() {
        etInput.requestFocus();
        InputMethodManager inputManage = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManage.showSoftInput(etInput, 0);
    }

    private void searchUiShow() {
        rlSearchVisible.setVisibility(View.GONE);
        llSearchInvisible.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so any started screen that returns
        // RESULT_CODE (1001) with data is taken as a store choice.
        switch (resultCode) {
            case RESULT_CODE:
                String storeName = data.getStringExtra("storeName");
                storeId = data.getIntExtra("storeId", -1);
                // Names shorter than five characters are shown whole. Longer names keep their
                // first four characters plus "...", so a six-character name shows four characters
                // and the dots.
                if (storeName.length() < 5) {
                    twStoreName.setText(storeName);
                } else {
                    String storeNameHint = storeName.substring(0, 4) + "...";
                    twStoreName.setText(storeNameHint);
                }
                // Reloads page 1 in replace mode for the newly chosen store.
                pageNO = 1;
                isPullToRefresh = true;
                isPullToRefreshUIShow = false;
                getData();
                break;
        }
    }

    private void setListenerToRootView() {
        mRoot.setOnSizeChangedListener(new KeyboardLayout.onSizeChangedListener() {
            @Override
            public void onChanged(boolean showKeyboard) {
                // When the keyboard closes, the input row collapses back to the label. The typed
                // text stays in the input but is not searched.
                if (showKeyboard){
                    System.out.println();
                } else {
                    searchUiHide();
                }
            }
        });
    }
    private void getStatus() {
        // The order of the entries matters: commenPopUpWindow maps each position to a status
        // value.
        String[] statusString = new String[]{"全部", "启用", "禁用"};
        commenPopUpWindow(statusString, statusCall,  twStatus);
    }
    private void getJob() {
        String[] JobString = new String[]{"全部", "店长", "店员"};
        commenPopUpWindow(JobString,jobCall, twChooseJob);
    }
    private void commenPopUpWindow(final String[] listString, final int whoCall, final TextView showAsDropDownView) {
        // Shows listString in a dropdown under the given TextView. Picking an entry sets status or
        // type from whoCall and the position, copies the entry's text to that TextView, reloads
        // page 1 and closes the popup.
        View view = View.inflate(this,R.layout.popupwindow_list,null);
        final PopupWindow popupWindowList = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setBackgroundColor(Color.rgb(80,80,80));
        ListView listView = (ListView) view.findViewById(R.id.lw_order_status);
        ArrayAdapter<String> simpleAdapter = new ArrayAdapter<>(this,R.layout.popupwindow_item, listString);
        listView.setAdapter(simpleAdapter);
        popupWindowList.setFocusable(true);
        // A background drawable together with outside touchability lets a touch outside close the
        // popup. Setting it focusable lets it take key events such as back.
        popupWindowList.setBackgroundDrawable(new BitmapDrawable());
        popupWindowList.setOutsideTouchable(true);
        popupWindowList.setTouchable(true);
        popupWindowList.showAsDropDown(showAsDropDownView, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                textView.getText();
                // For example, position 2 sets status to 1 for the status list but type to 2 for
                // the job list. Position 0 sets -1 in both.
                switch (whoCall){
                    case statusCall:
                        switch (position){
                            case 0:
                                status = -1;
                                showAsDropDownView.setText(listString[0]);
                                break;
                            case 1:
                                status = 0;
                                showAsDropDownView.setText(listString[1]);
                                break;
                            case 2:
                                status = 1;
                                showAsDropDownView.setText(listString[2]);
                                break;
                        }
                        break;
                    case jobCall:
                        switch (position){
                            case 0:
                                type = -1;
                                showAsDropDownView.setText(listString[0]);
                                break;
                            case 1:
                                type = 1;
                                showAsDropDownView.setText(listString[1]);
                                break;
                            case 2:
                                type = 2;
                                showAsDropDownView.setText(listString[2]);
                                break;
                        }
                        break;
                }
                // Any pick, even of the entry already selected, reloads page 1 in replace mode.
                isPullToRefresh = true;
                isPullToRefreshUIShow = false;
                pageNO = 1;
                getData();
                popupWindowList.dismiss();
            }
        });
    }

    private void getData() {
        if (isPullToRefreshUIShow) {//刷新时不用出现加载页面
            loadingHide();
        } else {
            loadingShow();
        }
        // Token and role are read from preferences on every call, and a new service is built with
        // them each time. This local role hides the field of the same name.
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().
                getString("token", null);
        int role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        // When offline, no request is made. The toast and message 3 go through the handler, which
        // clears the list.
        if (!InternetUtils.isNetworkConnected(this)) {
            Toast tt = Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
            handler.sendEmptyMessage(3);
        } else {
            employeeManagerService = new EmployeeManagerService(this, role, handler, token);
            // All filters are sent as strings. With the defaults on page 1 this sends "-1", "-1",
            // "", "-1" and "1" for store, type, search, status and page.
            employeeManagerService.getEmployeeList(storeId + "", type + "", search, status + "", pageNO + "");
        }
    }
    public void loadingShow(){
        // Starts the loading animation on the image and shows the layer that covers the list.
        // loadingHide only hides the layer.
        LoadingUtil.loadingShow(this,loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }
    public void loadingHide(){
        ltLoadRefresh.setVisibility(View.GONE);
    }

    private void noDataShow() {
        llLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("暂无数据");
    }
    private void internetFailShow() {
        llLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("网络异常");
    }
    private void failShow() {
        llLoadfail.setVisibility(View.VISIBLE);
        twLoadfail.setText("操作失败");
    }
    private void noDataHide() {
        // INVISIBLE rather than GONE keeps the hint's space in the layout.
        llLoadfail.setVisibility(View.INVISIBLE);
    }

    private void getDataSuccess(Message msg) {
        // Keeps search in step with the input text, which a pull-down or cancel clears.
        search = etInput.getText().toString();
        NewEmployeeBean newEmployeeBean = (NewEmployeeBean) msg.obj;
        ArrayList<NewEmployee> userSearchDtoList = newEmployeeBean.userSearchDto;
        TotalCount page = newEmployeeBean.page;
        // Uses the page info from the reply. Whatever the page, a totalCount of 0 ends the same
        // way: a new empty adapter, the no-data hint and paging reset to replace mode at page 1.
        if (page.pageNO == 1 && page.totalCount == 0) {
            showEmployeeList.clear();
            employeeManagerAdapterslide = new EmployeeManagerAdapterslide(this, showEmployeeList, handler);
            refreshableView.setAdapter(employeeManagerAdapterslide);
            noDataShow();
            isPullToRefresh = true;
            isPullToRefreshUIShow = false;
            pageNO = 1;
        } else if (page.pageNO != 1 && page.totalCount == 0) {
            noDataHide();
            showEmployeeList.clear();
            employeeManagerAdapterslide = new EmployeeManagerAdapterslide(this, showEmployeeList, handler);
            refreshableView.setAdapter(employeeManagerAdapterslide);
            noDataShow();
            isPullToRefresh = true;
            isPullToRefreshUIShow = false;
            pageNO = 1;
        } else {
            noDataHide();
            // Replace mode: the list is refilled with this page alone and bound to a new adapter.
            if (isPullToRefresh) {
                showEmployeeList.clear();
                showEmployeeList.addAll(userSearchDtoList);
                isPullToRefresh = true;
                employeeManagerAdapterslide = new EmployeeManagerAdapterslide(this, showEmployeeList, handler);
                refreshableView.setAdapter(employeeManagerAdapterslide);
            } else {
                // On a pull-up, an empty page only shows a toast and leaves the list as it is;
                // pageNO goes back, so the next pull-up asks for the same page.
                if (userSearchDtoList != null) {
                    if (userSearchDtoList.size() == 0) {
                        pageNO--;
                        ConstraintUtils.showMessageCenter(this, "加载到最后一条");
                    } else {
                        showEmployeeList.addAll(userSearchDtoList);
                        // When appending while pageNO is 1, a new adapter is bound first, so
                        // notifyDataSetChanged acts on an adapter attached to this list.
                        if (pageNO == 1) {
                            employeeManagerAdapterslide = new EmployeeManagerAdapterslide(this, showEmployeeList, handler);
                            refreshableView.setAdapter(employeeManagerAdapterslide);
                        }
                        employeeManagerAdapterslide.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
