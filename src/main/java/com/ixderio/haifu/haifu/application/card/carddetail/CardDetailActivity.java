/*
 * Shows one coupon, found by the code passed in the launching intent, and lets the user mark it
 * consumed. onCreate loads the stored token and role, binds the views, then getData builds a
 * CardService tied to the handler and asks it to search the code. Results come back as Messages,
 * and their what field picks the branch. A successful reply goes through setData, which fills the
 * status, validity dates, title, description, deal text and a weekly availability summary built by
 * getTimeString. The confirm button sends the code and note through the same CardService, and a
 * pull to refresh repeats the search.
 */
package com.ixderio.haifu.haifu.application.card.carddetail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.card.service.CardService;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class CardDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private CardService cardService;
    // 权限
    private int role;
    /**
     * Read from shared preferences in initBaseData, with the text "null" and -1 as defaults when
     * nothing is stored. Both are passed into every CardService that getData builds.
     */
    private String token;
    // 刷新
    private Boolean fresh= false;
    /**
     * fresh, above, marks a pull-to-refresh request so getData skips the loading overlay, and the
     * handler clears it after any message. updateMessage becomes true on message 6.
     */
    private boolean updateMessage = false;

    //跟新UI
    private SwipeRefreshLayout refreshLayout;
    /**
     * Loading overlay and failure panel, both shared by the request side and the handler.
     */
    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;
    private LinearLayout linearLoadFail;
    private TextView twLoadFail;
    //修改界面
    private TextView twCardStatus;
    private TextView twCardTitle;
    private TextView twCardNum;
    private TextView twCardTime;
    private TextView twCardMore;
    private TextView twCardNeedNote;
    private TextView twCardTimeCut;
    private TextView twCardMessage;
    private TextView twCardNote;
    private TextView twCardTimeMessage;
    private Button okButton;
    private LinearLayout ltView1;
    private LinearLayout ltView2;
    private LinearLayout ltView3;
    //券号
    private String cardNumber;
    /**
     * The last JSON object passed to setData. getJsonString reads from it, so it must be assigned
     * before any getJsonString call.
     */
    private JSONObject data ;
    /**
     * Receives CardService results on the thread that created the activity. Codes 2 and 3 answer a
     * search, 6 starts a new search, and 7 reports a failure. Any other code goes straight to the
     * shared cleanup at the end.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取成功
                case 2:
                    // setData has to run first because it refreshes cancleTimeText, which
                    // updateCardDetail then displays.
                    setData(msg.obj);
                    if (updateMessage){
                        updateCardDetail();
                    }
                    break;
                // 获取异常
                case 3:
                    getFailed(msg.obj);
                    break;
                case 6:
                    // The flag is set after the new request is sent and is never reset, so every
                    // later code 2 also applies updateCardDetail.
                    getData();
                    updateMessage = true;
                    break ;
                case 7:
                    getFailed(msg.obj);
                    break ;
            }
            // Runs for every message, including unlisted codes: it hides the overlay, ends the
            // refresh state and stops the swipe spinner.
            loadingHide();
            fresh= false;
            refreshLayout.setRefreshing(false);
        }
    };
    /**
     * Date part of cancelTime from the last reply, or empty if no reply carried one.
     */
    private String cancleTimeText = "";

    /**
     * Switches the screen to the consumed state. The status text and color change, the time label
     * switches to the consume time and shows cancleTimeText, and the button is disabled and
     * removed from the layout.
     */
    private void updateCardDetail() {
        twCardStatus.setTextColor(getResources().getColor(R.color.card_status_disable_color));
        twCardStatus.setText("核销成功");
        okButton.setBackgroundResource(R.drawable.back_forbid_button);
        okButton.setEnabled(false);
        twCardTimeMessage.setText("核销时间:");
        twCardTime.setText(cancleTimeText);
        okButton.setVisibility(View.GONE);
    }

    /**
     * Shows the failure panel with obj's text. A null obj keeps the panel's previous text.
     */
    private void getFailed(Object obj) {
        refreshLayout.setVisibility(View.VISIBLE);
        linearLoadFail.setVisibility(View.VISIBLE);
        if (obj != null) {
            twLoadFail.setText(obj.toString());
        }
    }

    /**
     * Expects obj to be a JSONObject, and the cast throws otherwise. Each field is written only
     * when present and non-null, so absent fields keep what the view showed before, for example
     * after a refresh.
     */
    private void setData(Object obj) {
        refreshLayout.setVisibility(View.INVISIBLE);
        linearLoadFail.setVisibility(View.INVISIBLE);
        data = (JSONObject) obj ;
        try {
            // canConsume 0 shows the pending status and 1 the consumed status. Any other value
            // leaves the status view unchanged.
            if(!data.isNull("canConsume")){
                Integer canConsume = data.getInt("canConsume");
                if(canConsume == 0){
                    twCardStatus.setText("待核销");
                    twCardStatus.setTextColor(getResources().getColor(R.color.card_status_able_color));
                }else if(canConsume == 1){
                    twCardStatus.setTextColor(getResources().getColor(R.color.card_status_disable_color));
                    twCardStatus.setText("核销成功");
                }
            }
            twCardNum.setText(cardNumber);
            // Keeps the text before the first space and swaps '-' for '.', so "YYYY-MM-DD
            // hh:mm:ss" becomes "YYYY.MM.DD", joined to the end date with a full-width dash. Both
            // ends must be present for anything to be shown.
            if((!data.isNull("beginTime"))&&(!data.isNull("endTime"))){
                String beginTime =  data.getString("beginTime").split(" ")[0];
                String endTime = data.getString("endTime").split(" ")[0];
                String time = beginTime.replace("-",".") + "－" + endTime.replace("-",".");
                twCardTime.setText(time);
            }
            if(!data.isNull("title")){
                String description = data.getString("title");
                twCardTitle.setText(description);
            }
            if(!data.isNull("cancelTime")){
                cancleTimeText = data.getString("cancelTime").split(" ")[0];
            }
            String useWithOtherDiscount;
            // Read with getInt and no isNull check. A missing or non-numeric value throws
            // JSONException, which the empty catch swallows, so none of the fields after this one
            // are filled. 0 means shareable with other offers, and any other value means not
            // shareable.
            if(data.getInt("canUseWithOtherDiscount") == 0){
                useWithOtherDiscount = "可与其他优惠共享";
            }else{
                useWithOtherDiscount = "不可与其他优惠共享";
            }
            if(!data.isNull("description")){
                String description = data.getString("description");
                // The sharing line is shown only as a second line under the description, so it is
                // not shown at all when description is absent.
                twCardMessage.setText(description  + "\n"+useWithOtherDiscount);
            }

            if(!data.isNull("codeType")){
                Integer dealDetail = data.getInt("codeType");
                String dealDetailText = "";
                // codeType picks the deal text. A code outside 1 to 5 leaves dealDetailText empty,
                // which still clears the view.
                switch (dealDetail){
                    case 5:
                        dealDetailText = getJsonString ("dealDetail");
                        break ;
                    case 3://打折
                        // The subtraction is done in int and the division in double: discount 20
                        // gives (100 - 20) / 10 = 8.0, shown as "8.0折".
                        Double d = (double)(100 - data.getInt("discount"))/10;
                        dealDetailText = d.toString()+"折";
                        break ;
                    case 4://代金券
                        DecimalFormat   df   =   new   DecimalFormat("######0.00");
                        // Amounts are in cents, so reduceCost 1500 gives "15.00". A leastCost of
                        // 10 (0.10) or less counts as no minimum: leastCost 5 gives "无门槛使用", while
                        // 5000 gives "消费满50.00元可用".
                        dealDetailText = "价值"+df.format(Integer.parseInt(getJsonString("reduceCost"))/100.0)+"元代金券一张";
                        if (Integer.parseInt(getJsonString("leastCost"))/100.0 > 0.1) {
                            dealDetailText += "，消费满"+df.format(Integer.parseInt(getJsonString("leastCost"))/100.0)+"元可用";
                        } else {
                            dealDetailText += "，无门槛使用";
                        }
                        break ;
                    case 2://礼物
                        dealDetailText = getJsonString("gift");
                        break ;
                    case 1://默认 默认为空
                        dealDetailText = getJsonString("defaultDetail");
                        break ;
                }
                twCardNeedNote.setText(dealDetailText) ;
            }
            if(!data.isNull("timeInfoLists")) {
                JSONArray timeInfoLists = data.getJSONArray("timeInfoLists");
                // treeMap maps a Chinese day name to that day's time text, and hashMap translates
                // the English timeType into that name. The key order in treeMap does not matter,
                // because getTimeString walks the days itself.
                TreeMap<String, String> treeMap = new TreeMap<String, String>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("MONDAY", "周一");
                hashMap.put("TUESDAY", "周二");
                hashMap.put("WEDNESDAY", "周三");
                hashMap.put("THURSDAY", "周四");
                hashMap.put("FRIDAY", "周五");
                hashMap.put("SATURDAY", "周六");
                hashMap.put("SUNDAY", "周日");
                int j = timeInfoLists.length();
                for (int i = 0; i < j; i++) {
                    JSONObject timeJson = (JSONObject) timeInfoLists.get(i);
                    String timeType = "";
                    // Each slot becomes a leading space plus "start-end", for example "
                    // 09:00-18:00". With no startTime the dash is dropped, and with neither time
                    // only the space remains, which getTimeString trims and shows as "全天可用".
                    String time =" ";
                    if(!timeJson.isNull("timeType")){
                        timeType = timeJson.getString("timeType");
                    }
                    if(!timeJson.isNull("startTime")){
                        String startTime = timeJson.getString("startTime");
                        time +=startTime;
                        time +="-";
                    }
                    if(!timeJson.isNull("endTime")){
                        String endTime = timeJson.getString("endTime");
                        time +=endTime;
                    }
                    // A second slot for the same day is appended with "、", so two MONDAY entries
                    // give " 09:00-12:00、 14:00-18:00". Entries without a timeType are skipped.
                    if (!timeType.isEmpty() && treeMap.containsKey(hashMap.get(timeType))) {
                        treeMap.put(hashMap.get(timeType), treeMap.get(hashMap.get(timeType)) + "、" + time);
                    } else if (!timeType.isEmpty() && !treeMap.containsKey(hashMap.get(timeType))) {
                        treeMap.put(hashMap.get(timeType), time);
                    }
                }
                twCardTimeCut.setText(getTimeString(treeMap));
            }

        } catch (JSONException e) {}
    }

    /**
     * Returns the field as a string, or "" when it is absent, JSON null or unreadable. It reads
     * the data field, so it only works after setData has assigned it.
     */
    private String getJsonString( String type){
        String result = "";
        if(!data.isNull(type)){
            try {
               result = data.getString(type);
            } catch (JSONException e) {}
        }
        return result;
    }

    private String timeCut ;
    /**
     * Builds one comma-separated summary by walking 周一..周日 in order and merging consecutive days
     * that share the same time text into "X至Y" ranges. Example: 周一..周三 all " 09:00-18:00" and 周五 "
     * 10:00-12:00" give "周一至周三 09:00-18:00,周五 10:00-12:00". An empty, missing or "null" time text
     * is shown as "全天可用". An empty map gives just "全天可用".
     */
    private String getTimeString(TreeMap<String, String> treeMap) {
        ArrayList<String> dayList = new ArrayList<String>();
        ArrayList<String> timeList = new ArrayList<String>();
        // nowNum holds the index of the day that opened the current run, while weekStirng and
        // timeStirng hold that run's label and time text.
        Integer nowNum = 0;
        Integer nextNum = 0;
        String timeStirng = "";
        String weekStirng = "";
        String contentString = "";
        // True while a run of consecutive days with the same time text is open.
        Boolean isContinues = false;
        //时间顺序不能变
        dayList.add("周一");
        dayList.add("周二");
        dayList.add("周三");
        dayList.add("周四");
        dayList.add("周五");
        dayList.add("周六");
        dayList.add("周日");
        //每一天
        int j = dayList.size();
        for (int i = 0; i < j; i++) {
            if (isContinues) {
                //在连续开始中
                if (treeMap.containsKey(dayList.get(i)) && !timeStirng.equalsIgnoreCase(treeMap.get(dayList.get(i)))) {
                    // 还存在，但内容已变
                    isContinues = false;
                    //字符串构造
                    weekStirng = weekStirng + "至" + dayList.get(i - 1);
                    timeCut = treeMap.get(dayList.get(i)) + " ";
                    if (timeCut == null || timeCut.trim().isEmpty() || timeCut.equals("null")) {
                        timeCut = "全天可用";
                    }
                    if (timeStirng == null || timeStirng.trim().isEmpty() || timeStirng.equals("null")) {
                        timeStirng = "全天可用";
                    }
                    contentString = contentString + (weekStirng + timeStirng + ",");
                    contentString = contentString + (dayList.get(i) + timeCut + ",");
                } else if (!treeMap.containsKey(dayList.get(i))) {
                    //不存在
                    isContinues = false;
                    // The run that this missing day ends is shown with its own time text.
                    timeCut = timeStirng;
                    if (timeCut == null || timeCut.trim().isEmpty() || timeCut.equals("null")) {
                        timeCut = "全天可用";
                    }

                    // A run of two or more days gets a "至" range ending at the previous day. A
                    // single-day run, such as only 周三 before an absent 周四, is written as just
                    // "周三".
                    if (i - nowNum > 1) {//非隔天构造区间
                        weekStirng = weekStirng + "至" + dayList.get(i - 1);
                    }
                    contentString = contentString + (weekStirng + timeCut + ",");

                } else {
                    // The day matches the open run, which only needs closing here when this day is
                    // 周日; the range then ends at this day.
                    if (i == j - 1) {//在最后一天构造区间
                        isContinues = false;
                        if (timeStirng == null || timeStirng.trim().isEmpty() || timeStirng.equals("null")) {
                            timeStirng = "全天可用";
                        }
                        weekStirng = weekStirng + "至" + dayList.get(i);
                        contentString = contentString + (weekStirng + timeStirng + ",");
                    }
                }
            } else {
                //非'连续开始'状态
                if (treeMap.containsKey(dayList.get(i))) {
                    weekStirng = dayList.get(i);
                    timeStirng = "" + treeMap.get(dayList.get(i));
                    nowNum = i;
                    isContinues = true;
                }
                // On the last day a run opened on it is closed here. If no day ever matched, weekStirng
                // and timeStirng are still empty, so this emits just "全天可用".
                if (i == j - 1 && (isContinues || contentString.isEmpty())) {//在最后一天构造区间
                    isContinues = false;
                    if (timeStirng == null || timeStirng.trim().isEmpty() || timeStirng.equals("null")) {
                        timeStirng = "全天可用";
                    }
                    weekStirng = weekStirng.isEmpty() ? "" : weekStirng + "至" + dayList.get(i);
                    contentString = contentString + (weekStirng + timeStirng + ",");
                }
            }
        }
        // contentString is never empty here. On 周日 every path either closes the open run or, when
        // nothing has been written yet, adds "全天可用,", and every append ends with a comma. Cutting
        // the last character therefore always drops a comma.
        return contentString.substring(0,contentString.length() - 1);
    }

    /**
     * initBaseData must run first: it binds the overlay and failure views that getData touches and
     * loads the token, role and code that the service needs. initView binds refreshLayout, which
     * the handler uses after every reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        MyApplication.getInstance().addActivity(this);
        initBaseData();
        initView();
        getData();
    }

    /**
     * Builds a new CardService on each call, bound to the handler, and starts the search. The
     * overlay is skipped during a pull refresh because the swipe spinner is already showing.
     * onClick uses the service object stored here to consume the card.
     */
    private void getData() {
        if(!fresh){
            loadingShow();
        }
        linearLoadFail.setVisibility(View.INVISIBLE);
        cardService = new CardService(handler, token, role,this);
        cardService.searchCard(cardNumber);
    }

    private void initBaseData() {
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "null");
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        // cardNumber comes from the launching intent's "cardNumber" extra. It is displayed and is
        // also sent as the code for both search and consume.
        cardNumber = getIntent().getStringExtra("cardNumber");

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("卡券核销");
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        twLoadFail = (TextView)findViewById(R.id.tw_loadfail);
        Toolbar toolbarWhite = (Toolbar) findViewById(R.id.toolbar_back_w);
        if (toolbarWhite != null){
            setSupportActionBar(toolbarWhite);
            toolbarWhite.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initView() {
        twCardTitle = (TextView) findViewById(R.id.tw_card_title);
        twCardStatus = (TextView) findViewById(R.id.tw_car_status);
        twCardNum = (TextView) findViewById(R.id.tw_card_num);
        twCardTitle = (TextView) findViewById(R.id.tw_card_title);
        twCardTime = (TextView) findViewById(R.id.tw_card_time);
        twCardMore = (TextView) findViewById(R.id.tw_card_more) ;
        twCardMessage = (TextView) findViewById(R.id.tw_card_use) ;
        twCardNeedNote = (TextView) findViewById(R.id.tw_card_note) ;
        twCardTimeCut = (TextView) findViewById(R.id.tw_card_time_cut) ;
        twCardNote = (TextView) findViewById(R.id.et_card_note) ;
        twCardTimeMessage = (TextView) findViewById(R.id.tw_card_time_message) ;

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        twCardMore.setOnClickListener(this);

        ltView3 = (LinearLayout) findViewById(R.id.lt_view_03);
        ltView2 = (LinearLayout) findViewById(R.id.lt_view_02) ;
        ltView1 = (LinearLayout) findViewById(R.id.lt_view_01) ;
        // The three extra detail panels start collapsed, and tw_card_more toggles them.
        messHide();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.st_refreshLayout);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);

        refreshLayout.setColorSchemeResources(R.color.themeColor, R.color.themeColor, R.color.themeColor, R.color.themeColor);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setProgressBackgroundColor(R.color.whiteColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fresh is set before getData so the loading overlay stays hidden. The handler
                // clears it and stops the spinner when a reply arrives.
                fresh = true;
                getData();
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Whether the three detail panels are expanded. It starts false to match the messHide call in
     * initView.
     */
    private boolean show = false;

    private void messHide(){
        ltView3.setVisibility(View.GONE);
        ltView1.setVisibility(View.GONE);
        ltView2.setVisibility(View.GONE);
    }

    private void messShow(){
        ltView3.setVisibility(View.VISIBLE);
        ltView1.setVisibility(View.VISIBLE);
        ltView2.setVisibility(View.VISIBLE);
    }

    public void loadingShow() {
        LoadingUtil.loadingShow(this, loadingImageView);//loading
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button :
                // The note text is sent as "note" even when empty, next to the card code under
                // "code". cardService is the one created by the last getData, so its replies come
                // to this activity's handler.
                String remarks = twCardNote.getText().toString();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("code",cardNumber);
                if(remarks!= null){
                    hashMap.put("note",remarks);
                }
                cardService.cancleCard(hashMap);
                loadingShow();
                break;
            case R.id.tw_card_more :
                if(show){
                    show = false;
                    // setCompoundDrawables draws nothing without bounds, so each arrow is sized to
                    // its minimum size first. The down arrow goes with the collapsed state and the
                    // up arrow with the expanded one.
                    Drawable nav_down = getResources().getDrawable(R.mipmap.btn_pull_down_the_triangle);
                    nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
                    twCardMore.setCompoundDrawables(null, null, nav_down, null);
                    messHide();
                }else {
                    show = true;
                    Drawable nav_down = getResources().getDrawable(R.mipmap.btn_pull_on_the_triangle);
                    nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
                    twCardMore.setCompoundDrawables(null, null, nav_down, null);
                    messShow();
                }
                break ;
        }
    }

}
