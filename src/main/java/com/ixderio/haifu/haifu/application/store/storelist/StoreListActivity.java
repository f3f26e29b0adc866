/*
 * Shows a paged list of stores that can be filtered by enable status, city and province and
 * searched by store name, loading 20 rows per request. Each getData call builds the filter
 * parameters and asks StoreListServices, which is given handler, for a page; handler dispatches
 * the numbered messages it receives to success, failure, city popup, toggle and logout handling on
 * the UI thread. Shared fields decide how a reply is applied: pageNO picks the page,
 * isPullToRefresh chooses replacing or appending rows, and isDrageRefresh suppresses the loading
 * overlay during pull gestures. initView must run before the first getData, since the request
 * reads the context, token and views it sets.
 */
package com.ixderio.haifu.haifu.application.store.storelist;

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
import com.ixderio.haifu.haifu.application.store.addandupdate.AddAndUpdateActivity;
import com.ixderio.haifu.haifu.application.store.addandupdate.StoreDetailActivity;
import com.ixderio.haifu.haifu.application.store.pojo.City;
import com.ixderio.haifu.haifu.application.store.pojo.Store;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import qiu.niorgai.StatusBarCompat;

public class StoreListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on the first non-empty page and again on each full reload; null until then, so the
     * handler branches check it before notifying.
     */
    private StoreListAdapterslide adapter;
    private Context context;
    private String token;
    private SharedPreferences mySharedPreferences= MyInfoUtils.getInstance(context).getMySharedPreferences();
    private PullToRefreshListView refreshMyListView;
    private ListView refreshableView;

    private TextView spStatus;
    private TextView twQrcodeMsg;
    private TextView iWQrcode;
    private EditText twSearchInputClick;
    private LinearLayout ltSearchInputClick;
    private TextView twSearchClick;

    /**
     * Null until a search is entered or cleared; getData sends it only when non-null, so after a
     * cleared search an empty string is sent.
     */
    private String storeName=null;

    /**
     * Sent as the enable parameter: -1 for all, 0 for enabled, 1 for disabled, set from the status
     * popup.
     */
    public Integer status=-1;
    /**
     * Page to request next; reset to 1 for any new filter and raised by one on each pull-up.
     */
    public Integer pageNO=1;
    /**
     * True makes the next reply replace storeList, false makes it append.
     */
    private boolean isPullToRefresh;
    private LinearLayout linearLoadFail;
    private TextView tvLoadFail;
    private ImageView iwLoadFail;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Cleared for two seconds after a row click, so quick repeat taps open only one detail screen.
     */
    private boolean booleanFirstClickListView=true;
    /**
     * True while a pull gesture is in progress, so getData skips the loading overlay; reset after
     * every handled message.
     */
    private boolean isDrageRefresh=false;
    private TextView twCity;
    /**
     * Rows shown by the adapter, which is built over this same list, so it is changed in place and
     * never reassigned.
     */
    private ArrayList<Store> storeList=new ArrayList<Store >();
    private int dp_45=0;
    private int dp_10=0;
    private int dp_15=0;
    private ArrayList<Store> storePage=new ArrayList<Store>();
    private StoreListServices storeListServices;
    private ImageView loadingImageView;
    private LinearLayout ltLoadRefresh;

    /**
     * Created on the thread that builds the activity, so messages run on the UI thread and may
     * touch views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every reply ends the loading overlay, whatever its code.
            loadingHide();
            switch (msg.what){
                case 1:
                    getDataSuccess(msg);
                    break;
                // Codes 2, 6 and 7 all just show the message string carried in msg.obj.
                case 2:
                    getDataFail(msg);
                    break;
                case 3://网络异常
                    loadingHide();
                    // getData also sends code 3 itself when offline: the rows are dropped, the
                    // failure panel shows the network message, and the list stays visible.
                    linearLoadFail.setVisibility(View.VISIBLE);
                    tvLoadFail.setText("网络异常");
                    //清除数据
                    storeList.clear();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    refreshMyListView.setVisibility(View.VISIBLE);
                    break;
                case 4://没有数据
                    //清除adapter数据
                    storeList.clear();
                    // No data for the filters: the rows are cleared and the failure panel shows
                    // the empty message.
                    tvLoadFail.setText("暂无数据");
                    linearLoadFail.setVisibility(View.VISIBLE);
                    storeList.clear();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    getCitySuccess(msg);
                    break;
                case 6:
                    getDataFail(msg);
                    break;
                case 7:
                    getDataFail(msg);
                    break;
                case 8:
                    // msg.obj must be an int array of at least two elements; both are passed to
                    // updateEnable in the same order.
                    int[] objArray=(int[])msg.obj;
                    storeListServices.updateEnable(
                            objArray[0],objArray[1]
                    );
                    break;

                case 9:
                    // The enable value before the toggle (0 is enabled), so 0 reports the store disabled.
                    Integer nowEnable=(Integer)msg.obj;
                    updateSuccess(nowEnable);
                    break;
                case 1000://用户未登录
                    String errMsgLogout=(String)msg.obj;
                    ConstraintUtils.showMessageCenter(StoreListActivity.this,errMsgLogout);
                    break;
                case 1001://执行退出清空缓存
                    LogoutUtils.logoutClearContent(StoreListActivity.this);
                    break;
                case 1002://操作失败
                    ConstraintUtils.showMessageCenter(StoreListActivity.this,"操作失败");
                    break;
                case 1003:
                    String errMsg=(String)msg.obj;
                    ConstraintUtils.showMessageCenter(StoreListActivity.this,errMsg);
                    break;
                case 1111:
                    LogoutUtils.logout(StoreListActivity.this,handler);
                    break;
                default:
                    break;
            }

            // Done after every code, so the pull header always stops, even when the request failed
            // or the message was not a list reply.
            isDrageRefresh=false;
            refreshMyListView.onRefreshComplete();
        }
    };

    /**
     * 修改信息的成功信息
     * @param nowEnable
     */
    private void updateSuccess(Integer nowEnable) {
        // nowEnable must be non-null, since unboxing null here throws.
        if(nowEnable==0){
            ConstraintUtils.showMessageCenter(context,"禁用成功");
        }else{
            ConstraintUtils.showMessageCenter(context,"启用成功");
        }
        //重新查询数据
        pageNO=1;
        // After a toggle the list reloads from page 1 and replaces the rows, so the changed store
        // shows its new state under the current filters.
        isPullToRefresh=true;
        getData();
    }

    private void getCitySuccess(Message msg) {
        // msg.obj must be a list of City objects; CityAdapter casts each one when drawing its row.
        final ArrayList cityArray=(ArrayList)msg.obj;
        //获取popupwindow的视图
        View popView=View.inflate(context,R.layout.popupwindow_list,null);
        final PopupWindow popupWindowList=new PopupWindow(
                popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popView.setBackgroundColor(Color.rgb(80,80,80));
        ListView listView=(ListView)popView.findViewById(R.id.lw_order_status);
        CityAdapter scityAdapter=new CityAdapter(context,cityArray);
        listView.setAdapter(scityAdapter);
        //设置popupwindow内部事件可获得焦点，即有焦点在popupwindow
        popupWindowList.setFocusable(true);
        //设置popupwindow背景，同时达到点击空白地方自动消失
        popupWindowList.setBackgroundDrawable(new BitmapDrawable());
        //设置其他区域可以触摸，即点击事件多次有效
        popupWindowList.setOutsideTouchable(true);
        //设置触摸可触发
        popupWindowList.setTouchable(true);
        //弹出popup窗口，设置数据
        popupWindowList.showAsDropDown(twCity, -80, 0);
        //textView的浮点显示结束
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city stores its city and province codes for getData, shows its name on
                // the button, reloads page 1 replacing the rows, then closes the popup.
                City cityBean=(City)parent.getItemAtPosition(position);
                city=cityBean.getCity();
                province=cityBean.getProvince();

                twCity.setText(cityBean.getCityName());
                isPullToRefresh=true;
                pageNO=1;
                getData();
                popupWindowList.dismiss();
            }
        });
    }

    private void getDataFail(Message msg) {
        String errmsg=(String)msg.obj;

        // Prefixing an empty string turns a null message into the text null.
        ConstraintUtils.showMessageCenter(context,""+errmsg);
    }

    private void getDataSuccess(Message msg) {
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.VISIBLE);

        // msg.obj must be an ArrayList of Store; the cast is unchecked, so a wrong element type
        // fails later, where a row is read.
        storePage=(ArrayList<Store>)msg.obj;
        // An empty page leaves storeList unchanged in either mode and only shows the end-of-list
        // toast.
        if(storePage.size()>0) {
            if (isPullToRefresh) {
                //添加数据
                storeList.clear();
                storeList.addAll(storePage);
                isPullToRefresh = true;
                // A new adapter on each full reload also puts the list back at its top.
                adapter=new StoreListAdapterslide(context,storeList,handler);
                refreshableView.setAdapter(adapter);
            } else {
                //更新UI
                storeList.addAll(storePage);
                // The adapter is only created here when no page has been shown yet (the first
                // loads failed or were empty). Otherwise the existing one is told of the new rows,
                // so the list keeps its place.
                if(adapter==null){
                    adapter=new StoreListAdapterslide(context,storeList,handler);
                    refreshableView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }else{
            ConstraintUtils.showMessageCenter(context,"加载到最后一条");
        }
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        //addActivity
        MyApplication.getInstance().addActivity(this);
        // initView runs first because getData reads the context, token and loading views it sets.
        initView();
        getData();
    }

    private void initView() {
        // Set first because later steps, including the dimension reads, use context.
        context=this;
        // A missing token yields the string null, which is then passed to the service as is.
        token=mySharedPreferences.getString("token","null");
        StatusBarCompat.setStatusBarColor(StoreListActivity.this, getResources().getColor(R.color.themeColor));
        refreshMyListView = (PullToRefreshListView)findViewById(R.id.lw_qrcodelist);
        //设置模式为上拉下拉刷新BOTH
        refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
        //获取listview数据
        refreshableView = refreshMyListView.getRefreshableView();
        ltLoadRefresh  = (LinearLayout) findViewById(R.id.lt_load_refresh);
        //点击刷新
        linearLoadFail=(LinearLayout) findViewById(R.id.lt_loadfail);
        tvLoadFail =(TextView)findViewById(R.id.tw_loadfail);
        iwLoadFail =(ImageView)findViewById(R.id.iw_loadfail);
        //返回
        ImageView  iwBack  = (ImageView)findViewById(R.id.iw_back);
        iwBack.setOnClickListener(this);
        //店铺状态
        spStatus =(TextView)findViewById(R.id.tw_qrcode_status);
        spStatus.setOnClickListener(this);
        //店铺城市
        twCity =(TextView)findViewById(R.id.tw_qrcode_employee);
        twCity.setOnClickListener(this);
        //搜索
        twSearchClick =(TextView)findViewById(R.id.tw_search_click);
        twSearchClick.setOnClickListener(this);
        twQrcodeMsg =(TextView)findViewById(R.id.tw_qrcode_msg);
        iWQrcode = (TextView) findViewById(R.id.iw_addview);
        //设置iWQrcode的点击事件
        iWQrcode.setOnClickListener(this);
        loadingImageView=(ImageView)findViewById(R.id.iv_loading);
        ltSearchInputClick =(LinearLayout) findViewById(R.id.lt_search_input_click);
        // The show and hide helpers edit this same params object to widen or narrow the search box
        // through its left margin.
        layoutParams=(RelativeLayout.LayoutParams)ltSearchInputClick.getLayoutParams();
        ltSearchInputClick.setOnClickListener(this);
        twSearchInputClick=(EditText)findViewById(R.id.tw_qrcode_search_input_click);
        //设置键盘完成事件监听
        twSearchInputClick.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Runs on key down only, so one Enter runs the search once; returning false lets
                // the EditText process the key as well.
                if(i==KeyEvent.KEYCODE_ENTER&&keyEvent.getAction()==KeyEvent.ACTION_DOWN){
                    InputMethodManager inputManage=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
                    if(twSearchClick==null){
                    }
                    // The entered text becomes the search filter; an empty entry puts the
                    // placeholder label back but still sends an empty storeName.
                    storeName= twSearchInputClick.getText().toString();
                    if(storeName.equals("")){
                        twQrcodeMsg.setText("搜索");
                    }else {
                        twQrcodeMsg.setText(storeName);
                    }
                    //执行刷新访问
                    isPullToRefresh=true;
                    pageNO=1;
                    getData();
                    //隐藏输入框
                    setSearchClickUiHide();
                }
                return false;
            }
        });
        // getDimension returns pixels for this device, truncated by the cast; dp_45 is the left
        // margin of the collapsed search box and dp_15 that of the expanded one.
        dp_45=(int)context.getResources().getDimension(R.dimen.search_click );
        dp_10=(int)context.getResources().getDimension(R.dimen.margin_top );
        dp_15=(int) context.getResources().getDimension(R.dimen.left_and_right_border_margin );
        setFrefreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen returns, for example from the detail or add
        // screens, reloading page 1 and replacing the rows.
        isPullToRefresh=true;
        pageNO=1;
        getData();
        StatusBarCompat.setStatusBarColor(StoreListActivity.this,getResources().getColor(R.color.themeColor));
    }
    private void setFrefreshView() {
        refreshMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's store id goes to the detail screen; clicks do nothing while
                // the flag is down.
                Store store=(Store)parent.getItemAtPosition(position);
                Integer storeId=store.getId();
                if(booleanFirstClickListView) {
                    openStoreDetail(storeId);
                    //设置按钮不可用
                    booleanFirstClickListView=false;
                    //开启线程，2秒后恢复可用
                    new Thread(new Runnable() {
                        // The flag comes back after this background thread sleeps two seconds; if
                        // the thread is interrupted, it stays false.
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                //设置按钮可用
                                booleanFirstClickListView=true;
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
                //重置pageNO
                pageNO=1;
                //重置搜索栏
                storeName="";
                // Pull-down drops the search: storeName becomes empty, the label and the collapsed
                // box width are restored, and page 1 replaces the rows.
                twQrcodeMsg.setText("搜索");
                layoutParams.setMargins(
                        dp_45,dp_10,dp_10,0
                );
                ltSearchInputClick.setLayoutParams(layoutParams);
                isPullToRefresh=true;
                isDrageRefresh=true;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullToRefresh=false;
                //设置正在手动刷新
                isDrageRefresh=true;
                // Raised before the request, so with pages 1 and 2 shown this asks for page 3,
                // rows 41 to 60, which are appended.
                pageNO++;
                getData();
            }
        });
        // Until the first reply the overlay shows and both the list and the failure panel are
        // hidden; getDataSuccess makes the list visible.
        loadingShow();
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.INVISIBLE);
    }

    private void openStoreDetail(Integer storeId) {
        Intent intent=new Intent(context, StoreDetailActivity.class);
        // Passed as a string extra under id; a null id would throw here.
        intent.putExtra("id",storeId.toString());
        startActivity(intent);
    }

    /**
     * 查询店铺列表的数据
     */
    private void  getData(){
        // Offline, nothing is requested: a centred toast shows and code 3 is queued, so the
        // handler still stops the refresh header.
        if (!InternetUtils.isNetworkConnected(context)) {
            Toast tt = Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
            handler.sendEmptyMessage(3);
        } else {
            if(!isDrageRefresh) {
                //显示加载正在加载中
                loadingShow();
            }
            HashMap<String,String> hashMap=new HashMap<String,String>();

            if(storeName!=null){
                hashMap.put("storeName",storeName);
            }
            // city and province are -1 until a city is picked from the popup; both must stay
            // non-null, since toString is called on them.
            hashMap.put("city",city.toString());
            hashMap.put("province", province.toString());
            hashMap.put("enable", status.toString());
            hashMap.put("page.pageNO", pageNO.toString());
            // The page size is fixed at 20, so page n covers rows 20(n-1)+1 to 20n.
            hashMap.put("page.everyPageCount", "20");

            // A new service is built on each request; the city button uses the last one, or builds
            // its own when none was sent yet (offline so far).
            storeListServices =new StoreListServices(handler,token);
            storeListServices.getStoreList(hashMap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iw_back:
                finish();
                break;
            case R.id.tw_search_click:
                // The cancel text clears the search and reloads.
                getCacalStatus();
                break;
            case R.id.lt_search_input_click:
                // Tapping the collapsed search box expands it for typing.
                setSearchClickUiShow();
                break;
            case R.id.iw_addview:
                Intent intent=new Intent(context, AddAndUpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.tw_qrcode_employee:
                //获取所有的城市
                if(storeListServices==null){
                    // The city list reply is handled as code 5, which opens the city popup under
                    // this button.
                    storeListServices=new StoreListServices(handler,token);
                }
                storeListServices.getCityList();
                break;
            case R.id.tw_qrcode_status:
                getStatus();
                break;
        }
    }

    /**
     * 清空搜索内容并重新查询
     */
    private void getCacalStatus() {
        twQrcodeMsg.setText("搜索");
        twSearchInputClick.setText("");
        // Reads the just-cleared field, so storeName becomes an empty string rather than null and
        // is sent as such.
        storeName= twSearchInputClick.getText().toString();
        setSearchClickUiHide();
        // Starts again at page 1 and replaces the rows.
        isPullToRefresh=true;
        pageNO=1;
        getData();
    }

    /**
     * 获取状态的信息
     */
    private void getStatus() {
        //获取popupwindow的视图
        View popView=View.inflate(context,R.layout.popupwindow_list,null);
        final PopupWindow popupWindowList=new PopupWindow(
			popView,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popView.setBackgroundColor(Color.rgb(80,80,80));
        ListView listView=(ListView)popView.findViewById(R.id.lw_order_status);
        // Positions map to the enable filter, 0 to -1, 1 to 0 and 2 to 1; this array and the
        // switch below must keep the same order.
        String[] statusString={"全部","启用" ,"禁用" };
        ArrayAdapter<String> simpleAdapter=new ArrayAdapter<String>(context,R.layout.popupwindow_item,statusString);
        listView.setAdapter(simpleAdapter);
        //设置popupwindow内部事件可获得焦点，即有焦点在popupwindow
        popupWindowList.setFocusable(true);
        //设置popupwindow背景，同时达到点击空白地方自动消失
        popupWindowList.setBackgroundDrawable(new BitmapDrawable());
        //设置其他区域可以触摸，即点击事件多次有效
        popupWindowList.setOutsideTouchable(true);
        //设置触摸可触发
        popupWindowList.setTouchable(true);
        //弹出popup窗口，设置数据
        popupWindowList.showAsDropDown(spStatus, 0, 0);
        //textView的浮点显示结束
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView=(TextView)view;
                textView.getText();
                switch (position){
                    case 0:
                        status= -1;
                        spStatus.setText("全部");
                        break;
                    case 1:
                        status= 0;
                        spStatus.setText("启用");
                        break;
                    case 2:
                        status= 1;
                        spStatus.setText("禁用");
                        break;
                    default:
                        break;
                }
                isPullToRefresh=true;
                pageNO=1;
                getData();
                popupWindowList.dismiss();
            }
        });
    }

    /**
     * 设置输入框包含的点击事件
     */
    public void setSearchClickUiShow() {
        // Shrinking the left margin from dp_45 to dp_15 widens the box to make room for the cancel
        // text shown next.
        layoutParams.setMargins(
                dp_15, dp_10, dp_10, 0
        );
        ltSearchInputClick.setLayoutParams(layoutParams);
        twSearchClick.setVisibility(View.VISIBLE);
        iWQrcode.setVisibility(View.INVISIBLE);
		twSearchInputClick.setVisibility(View.VISIBLE);
        // The box starts with the current search so that it can be edited.
        twSearchInputClick.setText( storeName);
        twQrcodeMsg.setVisibility(View.GONE);
		twSearchInputClick.requestFocus();
        InputMethodManager inputManage=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.showSoftInput(twSearchInputClick, 0);
    }

    /**
     * Only the box text is cleared; storeName keeps the last query, so later loads still filter by
     * it.
     */
    public void setSearchClickUiHide() {
        layoutParams.setMargins(dp_45, dp_10, dp_10, 0);
        ltSearchInputClick.setLayoutParams(layoutParams);
		twSearchInputClick.setText("");
		twSearchInputClick.setVisibility(View.INVISIBLE);
        twQrcodeMsg.setVisibility( View.VISIBLE);
        twSearchClick.setVisibility(View.INVISIBLE);
		iWQrcode.setVisibility(View.VISIBLE);
        InputMethodManager inputManage=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
    }

    public void loadingShow() {
        LoadingUtil.loadingShow(context, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }
    public void loadingHide(){
        // Only hides the container; LoadingUtil is not called here.
        ltLoadRefresh.setVisibility(View.GONE);
    }

    //定义全局变量
    private Integer city = -1;
    /**
     * Filter codes for the chosen city, set together from the City picked in the popup.
     */
    private Integer province = -1;

}
