/*
 * Shows one day's cards in a pull-to-refresh list, 20 per page, with an optional name search and
 * day-by-day navigation. Every load goes through getData, which builds a query from the shared
 * fields cardName, selectTime and pageNO and hands it to a new CardService with the handler.
 * Replies come back on that handler as Message codes. isPullToRefresh decides whether a successful
 * page replaces cardList or is appended to it. isDrageRefresh keeps the loading overlay hidden
 * while the list's own pull indicator is showing. Code that starts a fresh query sets
 * isPullToRefresh to true and pageNO to 1 before calling getData.
 */
package com.ixderio.haifu.haifu.application.card.maincard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.card.scancard.CardScanActivity;
import com.ixderio.haifu.haifu.application.card.service.CardService;
import com.ixderio.haifu.haifu.application.store.addandupdate.StoreDetailActivity;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import qiu.niorgai.StatusBarCompat;

public class MainCardActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iwLoadFail;
    private LinearLayout linearLoadFail;
    private TextView tvLoadFail;
    private PullToRefreshListView refreshMyListView;
    private ListView refreshableView;
    private LinearLayout ltSearchInputClick, ltLoadRefresh;
    private CardAdapter adapter;
    private CardService cardService;
    private TextView twSearchClick;
    private TextView twScanCard;//录单
    private ImageView iwIconBackRow, iwIconGoRow;
    private TextView twCardeMsg;
    private ImageView loadingImageView;//初始化加载等待定时器
    private EditText twSearchInputClick;//输入框
    private TextView twSelectCardTime;//查询某天
    private SharedPreferences mySharedPreferences = MyInfoUtils.getInstance(this.context).getMySharedPreferences();
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * A null cardName sends no name filter. A pull-down or a cleared search makes it "", which
     * getData still sends.
     */
    private String cardName = null, token;

    //页码显示
    public Integer pageNO = 1;
    /**
     * True means the next non-empty result replaces cardList and builds a new adapter. False means
     * the result is added as a further page.
     */
    private boolean isPullToRefresh, booleanFirstClickListView = true;
    /**
     * Set only for loads started by a pull gesture, so getData skips the overlay. The handler
     * clears it after every reply.
     */
    private boolean isDrageRefresh = false;
    SimpleDateFormat dateFormat;
    /**
     * This is the list the adapter holds. It is cleared and refilled in place, never reassigned,
     * so notifyDataSetChanged keeps working on it.
     */
    private ArrayList<Card> cardList = new ArrayList<>();//被用的无客户信息

    /**
     * Pixel values read in initView: dp_45 is the search bar's left margin when collapsed, dp_15
     * when expanded, and dp_10 is the top and right margin.
     */
    private int dp_45 = 0, dp_10 = 0, dp_15 = 0;//getDimension获取编辑框设置margin值
    private ArrayList<Card> newCards = new ArrayList<Card>();//无客户信息
    private Context context;
    private int role;
    /**
     * time is fixed once in initView and serves as "today" for the day labels. selectTime is the
     * day being queried and only moves by whole days.
     */
    private Long time, selectTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_card);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        context = this;
        // The token and role read here are passed to every CardService built in getData.
        token = mySharedPreferences.getString("token", "null");
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        refreshMyListView = (PullToRefreshListView) findViewById(R.id.lw_qrcodelist);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        // Both are handled in setFrefreshView.
        refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView = refreshMyListView.getRefreshableView();
        refreshableView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        tvLoadFail = (TextView) findViewById(R.id.tw_loadfail);
        iwLoadFail = (ImageView) findViewById(R.id.iw_loadfail);
        ImageView iwBack = (ImageView) findViewById(R.id.iw_back);
        iwBack.setOnClickListener(this);
        //初始化查询时间
        twSelectCardTime = (TextView) findViewById(R.id.tw_select_card_time);
        iwIconBackRow = (ImageView) findViewById(R.id.iw_icon_back_row);
        iwIconGoRow = (ImageView) findViewById(R.id.iw_icon_go_row);
        iwIconBackRow.setOnClickListener(this);
        iwIconGoRow.setOnClickListener(this);
        // selectTime starts at the current instant, so the first query covers today.
        time = System.currentTimeMillis();
        selectTime = time;
        // Month-day label used for days older than yesterday.
        dateFormat = new SimpleDateFormat("MM月dd日");
        //初始化查询时显示可点击搜索
        twSearchClick = (TextView) findViewById(R.id.tw_search_click);
        twSearchClick.setOnClickListener(this);
        //初始化伪装搜索输入框
        twCardeMsg = (TextView) findViewById(R.id.tw_qrcode_msg);
        twScanCard = (TextView) findViewById(R.id.tw_scan_qrcode);
        twScanCard.setOnClickListener(this);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        ltSearchInputClick = (LinearLayout) findViewById(R.id.lt_search_input_click);
        layoutParams = (RelativeLayout.LayoutParams) ltSearchInputClick.getLayoutParams();
        ltSearchInputClick.setOnClickListener(this);
        //初始化点击搜索输入框
        twSearchInputClick = (EditText) findViewById(R.id.tw_qrcode_search_input_click);
        twSearchInputClick.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter (its key-down only) runs the search with the typed text; an empty entry
                // resets the label to "搜索".
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager inputManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
                    // Hides the keyboard before running the search.
                    if (twSearchClick == null) {
                    }
                    //点击搜索
                    cardName = twSearchInputClick.getText().toString();
                    if (cardName.equals("")) {
                        twCardeMsg.setText("搜索");
                    } else {
                        twCardeMsg.setText(cardName);
                    }
                    // A new search always starts over at page 1 and replaces the list.
                    isPullToRefresh = true;
                    pageNO = 1;
                    getData();
                    //还原标题栏
                    setSearchClickUiHide();
                }
                // Returning false lets the key event go on to the EditText's own handling.
                return false;
            }
        });
        //获取布局得向右边偏移dp值
        dp_45 = (int) getResources().getDimension(R.dimen.search_click);
        dp_10 = (int) getResources().getDimension(R.dimen.margin_top);
        dp_15 = (int) getResources().getDimension(R.dimen.left_and_right_border_margin);
        // Besides adding the pull listeners, this shows the loading overlay and hides the list
        // until the first reply.
        setFrefreshView();
    }

    //OnResume
    @Override
    protected void onResume() {
        super.onResume();
        // initView never calls getData, so the first load happens here. Each return to the screen
        // reloads page 1 for the current day and search.
        isPullToRefresh = true;
        pageNO = 1;//加载第一页
        getData();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
    }

    private void setFrefreshView() {
        refreshMyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down drops the search, restores the collapsed search bar and reloads page
                // 1.
                pageNO = 1;
                cardName = "";
                twCardeMsg.setText("搜索");
                //查保存状态时，点击返回时，重新设置ltSearchInputClick位置
                layoutParams.setMargins(dp_45, dp_10, dp_10, 0);
                ltSearchInputClick.setLayoutParams(layoutParams);
                isPullToRefresh = true;
                isDrageRefresh = true;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the day and search and asks for the next page. For example, with
                // pages 1 and 2 shown, pageNO becomes 3 and the reply is appended.
                isPullToRefresh = false;
                isDrageRefresh = true;
                pageNO++;
                getData();
            }
        });
        // The overlay stays up and the list stays hidden until the handler's first reply changes
        // their visibility.
        loadingShow();
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.INVISIBLE);

    }

    private void openQrCodeDetail(Integer qrcodeId) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        intent.putExtra("id", qrcodeId.toString());
        startActivity(intent);
    }

    //*****************************获取数据***********************************************************************//
    private void getData() {
        // A pull-started load already shows the pull indicator, so the overlay is shown only for
        // other loads.
        if (!isDrageRefresh) {
            loadingShow();//等待定时器显示
        }
        HashMap<String, String> map = new HashMap<>();
        // The name key is left out only when cardName is null. An empty string is still sent.
        if (null != cardName) {
            map.put("name", cardName);
        }
        //查询某天
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-d hh:mm:ss");
        // The query spans the whole local day of selectTime. If it formats to D, startTime is "D
        // 00:00:00" and endTime is "D 23:59:59".
        String cur = formatter.format(selectTime);
        String startCur = cur + " 00:00:00";
        String endCur = cur + " 23:59:59";
        map.put("startTime", startCur);
        map.put("endTime", endCur);
        //加载页码
        map.put("page.pageNO", pageNO.toString());
        map.put("page.everyPageCount", "20");
        // A fresh service is built for each request with the current handler, token and role, and
        // its results arrive in handler.
        cardService = new CardService(handler, token, role, MainCardActivity.this);
        cardService.getCancelCodeList(map);
    }

    /**
     * 访问完成后回调的Handler
     */
    Handler handler = new Handler() {
        // Every reply first hides the overlay and ends the pull animation, then branches on
        // msg.what. After any code, including unknown ones, isDrageRefresh is reset to false.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //取消等待定时器
            loadingHide();
            refreshMyListView.onRefreshComplete();
            switch (msg.what) {
                case 2://获取客户信息成功
                    // getDataSuccess casts msg.obj to ArrayList<Card>, so code 2 must carry that
                    // type.
                    getDataSuccess(msg);
                    break;
                case 3:
                    loadingHide();
                    // Network error: shows the failure panel with an empty list that stays
                    // visible.
                    linearLoadFail.setVisibility(View.VISIBLE);
                    tvLoadFail.setText("网络异常");
                    //获取网络连接失败时，将ArrayList<Card> cardList清空
                    cardList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshMyListView.setVisibility(View.VISIBLE);
                    break;
                case 4://在ListView上显示无数据,获取数据失败
                    //清空ArrayList<Card> cardList
                    cardList.clear();
                    tvLoadFail.setText("暂无数据");
                    linearLoadFail.setVisibility(View.VISIBLE);
                    cardList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    //toast提示加载不到数据
                    ConstraintUtils.showMessageCenter(context, "暂无数据");
                    cardList.clear();//获取网络连接失败时，将ArrayList<Card> cardList清空
                    //判断适配器是否存在，存在就实现数据列表实时更新
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1111:
                    //登出
                    LogoutUtils.logout(MainCardActivity.this, handler);
                    break;
                case 1002:
                    //获取数据失败
                    ConstraintUtils.showMessageCenter(MainCardActivity.this, "操作失败");
                    break;
                case 1003:
                    //获取网络异常方法错误,网络连接失败，请检查网络连接
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(MainCardActivity.this, errMsg);
                    break;
                case 1001:
                    //多端登录，重新登录，界面清空
                    LogoutUtils.logoutClearContent(MainCardActivity.this);
                    break;
                case 1000:
                    //登出
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(MainCardActivity.this, errMsgLogout);
                    break;
                default:
                    break;
            }
            //最后将标识isDrageRefresh设置为false
            isDrageRefresh = false;
        }
    };

    /**
     * 获取网络连接失败方法
     *
     * @param msg
     */
    private void getDataFail(Message msg) {
        //获取网络连接失败,ArrayList->List
        String errmsg = (String) msg.obj;
        //toast提示加载不到数据
        ConstraintUtils.showMessageCenter(context, "" + errmsg);
    }

    /**
     * 获取数据成功方法
     *
     * @param msg
     */
    private void getDataSuccess(Message msg) {
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.VISIBLE);
        // An empty page changes nothing in cardList. It only shows the "reached the last item"
        // toast, so earlier pages stay on screen.
        newCards = (ArrayList<Card>) msg.obj;
        //上拉刷新模块
        if (newCards.size() > 0) {
            // A refresh, or the first page shown, replaces the list and builds a fresh adapter;
            // otherwise the new page is appended to cardList, which the adapter shares.
            if (isPullToRefresh || adapter == null) {
                cardList.clear();//第一次加载时，必须先清空cardList所有元素值
                cardList.addAll(newCards);
                // Cleared after a replacing load so that a following pull-up appends.
                isPullToRefresh = false;
                // A new adapter is built even if one exists, but it wraps the same cardList.
                adapter = new CardAdapter(context, cardList);
                refreshableView.setAdapter(adapter);
            } else {
                cardList.addAll(newCards);
                // Appending works because the adapter reads cardList directly.
                adapter.notifyDataSetChanged();
            }
        } else {
            //toast提示加载不到数据
            ConstraintUtils.showMessageCenter(context, "加载到最后一条");
        }
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.VISIBLE);
    }

    //*******************监听点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iw_back:
                finish();
                break;
            case R.id.tw_scan_qrcode://录单
                Intent intent = new Intent(this, CardScanActivity.class);
                startActivity(intent);
                break;
            case R.id.tw_search_click:
                //点击搜索时重新加载数据
                getCacalStatus();
                break;
            case R.id.lt_search_input_click:
                setSearchClickUiShow();
                break;
            case R.id.iw_icon_back_row:
                //向前移动一天,前一天时间综合为毫秒后的运算
                selectTime = selectTime - 1000L * 60 * 60 * 24;
                //毫秒转为时间的判断
                if (selectTime + 1000L * 60 * 60 * 24 < time) {
                    twSelectCardTime.setText(dateFormat.format(selectTime));
                } else {
                    twSelectCardTime.setText("昨天");
                }
                // Any day change reloads page 1 with the overlay and replaces the list.
                isPullToRefresh = true;
                isDrageRefresh = false;
                pageNO = 1;
                getData();
                break;
            case R.id.iw_icon_go_row:
                //向后移动一天,后一天时间综合为毫秒后的运算
                if (selectTime < time) {
                    selectTime = selectTime + 1000L * 60 * 60 * 24;
                } else {
                    break;
                }
                // Example: from T−1d, forward gives T, which is above T−1d, so the label is "今天".
                // From T−2d it gives T−1d, which lies in (T−2d, T−1d], so the label is "昨天". From
                // T−3d it gives T−2d, so a month-day label is shown.
                if (selectTime > time - 1000L * 60 * 60 * 24) {
                    twSelectCardTime.setText("今天");
                } else {
                    if (selectTime > time - 1000L * 60 * 60 * 48
                            && selectTime <= time - 1000L * 60 * 60 * 24) {
                        twSelectCardTime.setText("昨天");
                    } else {
                        twSelectCardTime.setText(dateFormat.format(selectTime));
                    }
                }
                isPullToRefresh = true;
                isDrageRefresh = false;
                pageNO = 1;
                getData();
                break;
        }
    }

    //搜索具体方法的实现
    private void getCacalStatus() {
        // cardName is read back from the just-cleared field, so it becomes "" and the reload has
        // an empty name filter.
        twCardeMsg.setText("搜索");
        twSearchInputClick.setText("");
        cardName = twSearchInputClick.getText().toString();
        setSearchClickUiHide();
        isPullToRefresh = true;
        pageNO = 1;
        getData();
    }

    //搜索点击方法的UI实现
    public void setSearchClickUiShow() {
        //显示搜索框时，更改搜索控件ltSearchInputClick的位置
        layoutParams.setMargins(dp_15, dp_10, dp_10, 0);
        ltSearchInputClick.setLayoutParams(layoutParams);
        twSearchClick.setVisibility(View.VISIBLE);
        twScanCard.setVisibility(View.INVISIBLE);//invisible 不可见 gone 不可见且不占位置
        twSearchInputClick.setVisibility(View.VISIBLE);
        // Puts the last search text back in the field for editing.
        twSearchInputClick.setText(cardName);//搜索框会自动保存上一次搜索的内容
        twCardeMsg.setVisibility(View.GONE);
        // Focus is requested before showSoftInput, which needs the field to hold focus to open the
        // keyboard.
        twSearchInputClick.requestFocus();
        InputMethodManager inputManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.showSoftInput(twSearchInputClick, 0);
    }

    //搜索点击方法的UI实现
    public void setSearchClickUiHide() {
        //隐藏搜索框时，更改搜索控件ltSearchInputClick的位置
        layoutParams.setMargins(dp_45, dp_10, dp_10, 0);
        ltSearchInputClick.setLayoutParams(layoutParams);
        //visible 见可见状态invisible不可见状态gone也不可见状态
        twSearchInputClick.setText("");
        twSearchInputClick.setVisibility(View.INVISIBLE);
        twCardeMsg.setVisibility(View.VISIBLE);
        twSearchClick.setVisibility(View.INVISIBLE);
        twScanCard.setVisibility(View.VISIBLE);
        InputMethodManager inputManage = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManage.hideSoftInputFromWindow(twSearchInputClick.getWindowToken(), 0);
    }

    //------------------------------------------刷新界面时等待定时器的显示和隐藏-----------------------------------//
    public void loadingShow() {
        // LoadingUtil handles the image animation, and the container is shown here. loadingHide
        // only hides the container again.
        LoadingUtil.loadingShow(context, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
