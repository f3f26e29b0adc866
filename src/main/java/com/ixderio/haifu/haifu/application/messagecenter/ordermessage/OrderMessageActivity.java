/*
 * Shows trade notices in a pull-to-refresh list that loads one page at a time from
 * MessageCenterService. The first load and every pull go through getData, which sends the current
 * page number. The reply comes back on the handler, which appends a page, replaces the list, or
 * shows an error or empty message, and then always ends the refresh. pageNO, isPullToRefresh and
 * isDrageRefresh are set before each request and read when its reply arrives, so they describe the
 * request in flight.
 */
package com.ixderio.haifu.haifu.application.messagecenter.ordermessage;

import android.content.Context;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.messagecenter.service.MessageCenterService;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class OrderMessageActivity extends AppCompatActivity {

    private String token;
    private int role;
    /**
     * True when the pending reply should replace the list (pull down), false when it should be
     * appended (first load or pull up).
     */
    private boolean isPullToRefresh;
    private PullToRefreshListView refreshMyListView;
    private LinearLayout ltLoadRefresh;
    private LinearLayout linearLoadFail;
    private TextView tvLoadFail;
    private ImageView iwLoadFail;
    private ListView refreshableView;
    private ImageView loadingImageView;
    /**
     * Page to request, starting at 1. A pull up raises it before asking, and a failed or empty
     * pull up lowers it again, so after pages 1 and 2 have loaded and page 3 comes back empty it
     * stays at 2.
     */
    private Integer pageNO = 1;
    private boolean booleanFirstClickListView = true;
    private OrderMessageAdapter adapter;
    private Context context;

    /**
     * Receives the service's replies: what 2 carries a list of items, what 3 an error text and
     * what 6 no data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2 : {
                    setData(msg);
                    break;
                }
                case 3 : {
                    String err = (String)msg.obj;
                    // A failed pull up gives its page back, so the next pull up asks for it again.
                    if (pageNO > 1) {
                        pageNO--;
                    }
                    if (err != null) {
                        ConstraintUtils.showMessageCenter(context, (String)msg.obj);
                        linearLoadFail.setVisibility(View.VISIBLE);
                        tvLoadFail.setText((String)msg.obj);
                        refreshMyListView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // what 6 shows a message and the list, so it can be pulled down; the page number
                // stays as it was.
                case 6 : {
                    ConstraintUtils.showMessageCenter(context, "暂无数据");
                    refreshMyListView.setVisibility(View.VISIBLE);
                    break;
                }
                default:break;
            }
            // These steps run for every reply, whatever its code, so the loading overlay is hidden
            // and the list's pull indicator is released even after an error or an unknown code.
            isDrageRefresh = false;
            // Call onRefreshComplete when the list has been refreshed.
            loadingHide();
            refreshMyListView.onRefreshComplete();
        }
    };

    /**
     * Holds the page most recently received; messageList holds everything shown and is the very
     * list the adapter reads.
     */
    private ArrayList newItems = new ArrayList();
    private ArrayList messageList = new ArrayList();
    /**
     * True while a pull gesture is in flight, so getData skips its own loading overlay and the
     * list's pull indicator is shown instead.
     */
    private boolean isDrageRefresh = false;
    /**
     * Expects msg.obj to be an ArrayList of OrderMessage items, since the adapter casts each one.
     */
    private void setData(Message msg) {
        Object obj = msg.obj;
        newItems=(ArrayList) obj;
        if(newItems.size()>0){
            if(isPullToRefresh){
                // messageList is the list the adapter holds, so it is cleared and refilled in place
                // instead of being replaced.
                messageList.clear();
                messageList.addAll(newItems);
                isPullToRefresh = true;
                // A pull down builds a fresh adapter over the same list and sets it on the list
                // view.
                adapter = new OrderMessageAdapter(context,messageList);
                refreshableView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else {
                messageList.addAll(newItems);
                // The adapter is created and set on the first page that brings items, even after
                // a failed first load; later pages reuse it, and it already sees the appended
                // items through the shared list, so the list keeps its place.
                if(adapter==null){
                    adapter = new OrderMessageAdapter(context,messageList);
                    refreshableView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }else {
            // An empty page shows an end-of-list message, and a pull up gives its page back, so
            // the next pull up asks for the same page again.
            if (pageNO > 1) {
                pageNO--;
            }
            ConstraintUtils.showMessageCenter(context,"加载到最后一条");
        }
        // Any data reply that gets here hides the failure panel left from an earlier error and
        // shows the list.
        linearLoadFail.setVisibility(View.INVISIBLE);
        refreshMyListView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_message);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        context = this;
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        TextView titleMessage = (TextView) findViewById(R.id.toolbar_title);
        titleMessage.setText(getResources().getString(R.string.xitongxiaoxi));
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          finish();
                                                      }
                                                  }
            );
        }

        refreshMyListView = (PullToRefreshListView) findViewById(R.id.lw_qrcodelist);
        refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView = refreshMyListView.getRefreshableView();
        ltLoadRefresh = (LinearLayout)findViewById(R.id.lt_load_refresh);
        linearLoadFail = (LinearLayout)findViewById(R.id.lt_loadfail);
        tvLoadFail = (TextView) findViewById(R.id.tw_loadfail);
        iwLoadFail=(ImageView) findViewById(R.id.iw_loadfail);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);

        // The listeners and the hidden first state must be in place before getData sends the first
        // request.
        setFrefreshView();
        getData();

    }

    /**
     * Reads the token and role from shared preferences again for every request, with the same
     * defaults of an empty string and -1. It asks for the trade notices of pageNO sent as text,
     * for example "2".
     */
    private void getData() {
        if (!isDrageRefresh) {
            loadingShow();
        }
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        MessageCenterService messageCenterService = new MessageCenterService(handler, token, role,this);
        messageCenterService.getTradeNotice(pageNO.toString());
    }

    private void setFrefreshView() {
        refreshMyListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }


                }

        );

        refreshMyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 is requested again, and its reply replaces everything shown.
                pageNO = 1;
                isDrageRefresh = true;
                isPullToRefresh = true;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullToRefresh = false;
                isDrageRefresh = true;
                // The page is raised before the request; the handler gives it back if that page
                // fails or is empty.
                pageNO++;
                getData();
            }
        });
        loadingShow();
        linearLoadFail.setVisibility(View.INVISIBLE);
        // The list stays hidden until the first reply; the handler then makes it visible again,
        // even after an error or an empty first page.
        refreshMyListView.setVisibility(View.INVISIBLE);

    }

    /**
     * Starts the loading animation on the image and shows the overlay; loadingHide only hides the
     * overlay again.
     */
    public void loadingShow(){
        LoadingUtil.loadingShow(context, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);

    }
    public void loadingHide(){
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
