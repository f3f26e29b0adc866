/*
 * Shows one order's details, fetched from the server for the order number in the launching intent,
 * and lets the user edit its note, refund it and print receipts on a Bluetooth printer. initiView
 * binds the views, getRole picks the endpoints by the stored account type and builds the services
 * and the click action, and getDetailMessage sends the request. Replies come back as messages to
 * handler, which stores orderInfoDto, and setContent fills the views together with statusText and
 * methodText. Receipt text is built by getDate or getBackDate, which read those two fields, so
 * they must run after setContent and before printData, whose background thread sends the text.
 * clickStatus, printing and printBoolean are written from both the UI thread and worker threads.
 */
package com.ixderio.haifu.haifu.application.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.bluetoothandprint.PrintDataOrderDetailService;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Last orderAmount string seen by setContent; it is handed to orderDetailAction when getRole
     * rebuilds it, and is null on the first build.
     */
    private String orderAmountText;
    private TextView orderAmount;
    private TextView orderNumber;
    private TextView orderStatus;
    /**
     * Raw status code from the last response; codes 2, 3, 4 and 6 lock the refund button in
     * setContent.
     */
    private int orderStatusCode;
    private TextView storeName;
    private TextView saleMoney;
    private TextView payMethod;
    private ImageView payMethodIcon;
    private TextView payTerminal;
    private TextView payTime;
    private TextView createTime;
    private TextView returnMoney;
    private TextView orderMsg;
    /**
     * Starts empty so that a receipt printed for an order without a note passes "" rather than
     * null; getDate and getBackDate overwrite it only when the response has a note.
     */
    private String note = "";
    private Button backBtn;
    private Button editBtn;
    private int role;
    private OrderDetailAction orderDetailAction;
    private String urlBackMoney;
    private String urlEdit;
    /**
     * Evaluated once, when the activity object is created; getRole appends each endpoint path to
     * it.
     */
    private String urlBase = InternetUtils.getBaseUrl();
    private String urlOrderDetail;
    private String refreUrlOrderDetail;
    private String orderNumberText;
    private SharedPreferences mySharedPreferences;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    private Button printBtn;
    private JSONObject responseJsonObject;
    private Boolean clickStatus=true;
    // 打印任务进行中
    private boolean printing = false;
    /**
     * Set by message 3 after a refund succeeds, so that the next message 1, which carries the
     * refetched order, prints a refund receipt once and then clears the flag.
     */
    private Boolean printStatus =false;
    private String orderNumberStr;
    /**
     * True while a refund receipt is due or printing: it picks printBackMoneyOrder over
     * printOrderDetail and the refund title; the print thread resets it to false once all copies
     * are done.
     */
    private Boolean printBoolean = false;
    private String titleStr;
    /**
     * titleText, contentText and moneyText hold the receipt text built by getDate or getBackDate;
     * the print thread reads these fields while it runs.
     */
    private String titleText;
    private String contentText;
    private String moneyText;
    /**
     * statusText and methodText are filled only by setContent and embedded in the receipt lines.
     */
    private String statusText;
    private String methodText;
    private Toolbar toolsbar;
    private TextView title;
    private OrderDetailServices orderDetailServices;
    /**
     * GET_NOTE_* and GETFUND_* are the message codes this handler understands besides the bare
     * numbers below.
     */
    private static final int GET_NOTE_SUCCESS = 100;
    private static final int GET_NOTE_FAIL = 101;
    private static final int GETFUND_FAIL = 102;
    private static final int GETFUND_SUCCESS = 103;
    /**
     * Every message first stops the refresh spinner, which also re-enables the edit button and,
     * unless backBtnSet locked it, the refund button through setButtonForRefresh.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isRefresh(false);
            switch (msg.what){
                case GET_NOTE_SUCCESS:
                    // Asks for fresh order data after a note edit; setContent redraws from the
                    // data already held until that reply arrives as message 1.
                    getDetailMessage(orderNumberText);
                    setContent();
                    ConstraintUtils.showMessageCenter(context,"提交成功");
                    break;
                case GET_NOTE_FAIL:
                    ConstraintUtils.showMessageCenter(context,"提交失败");
                    break;
                case GETFUND_SUCCESS:
                    ConstraintUtils.showMessageCenter(context,"退款成功");
                    break;
                case GETFUND_FAIL:
                    ConstraintUtils.showMessageCenter(context,"退款失败");
                    break;
                case 1:
                    final JSONObject responseJson = (JSONObject)msg.obj;
                    try {
                        // If orderInfoDto is missing, the exception is caught and the previous
                        // responseJsonObject stays in place for setContent.
                        responseJsonObject = responseJson.getJSONObject("orderInfoDto");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //获取信息后先初始化信息，再判断是否是打印动作
                    setContent();
                    // Receipt text is built only after setContent, because getBackDate reads the
                    // statusText and methodText that setContent has just refreshed.
                    if (printStatus){
                        printBoolean =true;
                        getBackDate(responseJsonObject);
                        printData();
                        printStatus = false;
                    }
                    break;
                case 3:
                    // The flag must be set before the fetch, so that the reply handled as message
                    // 1 prints the refund receipt using the new refund totals.
                    printStatus = true;
                    getDetailMessage(orderNumberText);
                    ConstraintUtils.showMessageCenter(context,"退款成功");
                    setContent();
                    break;
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(OrderDetailActivity.this,errMsgLogout);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(OrderDetailActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(OrderDetailActivity.this,"操作失败");
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(context,errMsg);
                    break;
                case 1111:
                    // Passes this handler so that the logout flow can report back through codes
                    // such as 1000 and 1001.
                    LogoutUtils.logout(OrderDetailActivity.this, handler);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Registers this activity with the application object, which keeps a reference to it.
        MyApplication.getInstance().addOrderDetailActivity(this);
        StatusBarCompat.setStatusBarColor(OrderDetailActivity.this, getResources().getColor(R.color.themeColor));
        toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        printBtn = (Button) findViewById(R.id.btn_funcotion);
        printBtn.setVisibility(View.VISIBLE);
        printBtn.setText("打印");
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("订单详细");
        context = this;

        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // Runs after context is assigned, because getRole passes context into the services and
        // action it creates.
        initiView();
    }

    private void initiView(){
        //初始化
        mySharedPreferences = MyInfoUtils.getInstance(OrderDetailActivity.this).getMySharedPreferences();
        //绑定控件，设置数据
        final Intent intent = getIntent();
        // The order number comes only from this intent extra, and every fetch and refresh reuses
        // it.
        orderNumberText = intent.getStringExtra("orderNumber");
        orderAmount = (TextView) findViewById(R.id.order_amount);
        orderNumber = (TextView) findViewById(R.id.order_number);
        //为订单编号设置动态字体大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidthPixels = dm.widthPixels;
        // The text size follows the screen width in pixels: 1080 gives 16, 720 gives 16, 480 gives
        // 14, and widths of 450 or less keep the size from the layout.
        if(mWidthPixels>1900){
            orderNumber.setTextSize(17);
        }else if(mWidthPixels>980 && mWidthPixels <=1900){
            orderNumber.setTextSize(16);
        }else if(mWidthPixels>700 && mWidthPixels <= 980){
            orderNumber.setTextSize(16);
        }else if(mWidthPixels>450 && mWidthPixels <=700){
            orderNumber.setTextSize(14);
        }
        orderStatus = (TextView) findViewById(R.id.order_status);
        storeName = (TextView) findViewById(R.id.store_name);
        saleMoney = (TextView) findViewById(R.id.sale_money);
        payMethod = (TextView) findViewById(R.id.iv_qrcode_num);
        payMethodIcon = (ImageView) findViewById(R.id.pay_method_icon);
        payTerminal = (TextView) findViewById(R.id.pay_terminal);
        payTime = (TextView) findViewById(R.id.pay_time);
        createTime = (TextView) findViewById(R.id.create_time);
        returnMoney = (TextView) findViewById(R.id.return_money);
        orderMsg = (TextView) findViewById(R.id.order_msg);
        backBtn = (Button) findViewById(R.id.btn_back);
        TextView twMoney = (TextView) findViewById(R.id.tw_money);
        editBtn = (Button) findViewById(R.id.btn_edit);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.themeColor, R.color.themeColor, R.color.themeColor, R.color.themeColor);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setProgressBackgroundColor(R.color.whiteColor);
        // Starting the spinner before getRole means getRole's setButtonForRefresh calls only
        // disable the buttons; listeners are attached when the first reply stops the spinner.
        isRefresh(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh rechecks the login and rebuilds the services and action before
                // fetching again.
                getRole(intent);
                getDetailMessage(orderNumberText);
            }
        });
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against double taps. The sleeping thread sets clickStatus back after 2 s,
                // and printData's print thread also sets it when it ends; no tap starts a second
                // job while one still prints.
                if (clickStatus && !printing && responseJsonObject != null) {
                    clickStatus = false;
                    // Only a refund print leaves printBoolean true, so a manual tap normally
                    // prints the payment voucher ("付款凭证").
                    if (printBoolean){
                        titleStr="退款凭证";
                    }else {
                        titleStr = "付款凭证";
                    }
                    // Builds the payment receipt text from the held order data before printData
                    // starts the print thread, which reads that text.
                    getDate(responseJsonObject);
                    printData();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                clickStatus=true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        // getRole must come before getDetailMessage, which uses the orderDetailServices and
        // urlOrderDetail that getRole sets.
        getRole(intent);
        getDetailMessage(orderNumberText);

    }

    /**
     * Selects the request in getDetailMessage: 0 uses the plain detail endpoint, any other value
     * uses the refresh endpoint.
     */
    private int clickNumber = 0;
    private void getDetailMessage(String orderNumberText) {
        // The token is sent as stored; "null" is the default when no token is saved.
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token","null");
        if (!InternetUtils.isNetworkConnected(this)) {
            ConstraintUtils.showMessageCenter(this,"网络未连接");
            // No request is made in this case, so no message will stop the spinner; it is stopped
            // here instead.
            isRefresh(false);
        }else if (clickNumber == 0) {
            // The reply is delivered to handler, whose message 1 expects a JSONObject holding
            // orderInfoDto.
            orderDetailServices.getOrderDetail(urlOrderDetail, orderNumberText, token, handler);
        }else {
            orderDetailServices.refreshOrderDetail(urlOrderDetail, refreUrlOrderDetail, orderNumberText, token, handler);
        }
    }

    private void printData() {
        SharedPreferences userShared = AccountUtils.getInstance(context).getMySharedPreferences();
        // "null" is the stored default and means no printer has been chosen.
        String printerAddress = AccountUtils.getInstance(context).getMySharedPreferences().getString("deviceAddress", "null");

        // Copy count and seconds between copies default to 2 and 3, so with no settings two copies
        // print about 6 seconds apart.
        final int count = userShared.getInt("printCount",2);
        final int delay = userShared.getInt("printDelayTime",3);

        // The printer on/off switch defaults to on when it has never been saved.
        boolean statusBlueTooth = userShared.getBoolean("isPrinterOpenCurrent",true);
        if (!("null".equals(printerAddress))){
            final PrintDataOrderDetailService printDataOrderDetailService = new PrintDataOrderDetailService(this, printerAddress);
            if (statusBlueTooth){
                ConstraintUtils.showMessageCenter(context,"正在打印");
                // The connection is opened on the calling thread, before the print thread starts.
                boolean connectResult = printDataOrderDetailService.connect();
                if (connectResult){
                    // Set before the thread starts, so the print button refuses new jobs at once.
                    printing = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int i = count;
                            // Each pass prints one copy and then sleeps delay seconds, also after
                            // the last copy; an interrupted sleep skips i-- and prints that copy
                            // again. A count of 0 or less prints nothing but still disconnects.
                            while (i>=1) {
                                if (printBoolean){
                                    titleStr="退款凭证";
                                    printDataOrderDetailService.printBackMoneyOrder(titleText, contentText, moneyText,"",note);
                                }else {
                                    titleStr="付款凭证";
                                    printDataOrderDetailService.printOrderDetail(titleText, contentText, moneyText,orderNumberStr,note);
                                }
                                try {
                                    Thread.sleep(delay*1000);
                                    i--;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Together these reset the flags for the next job; printBoolean
                            // returns to false so that later manual prints are payment vouchers.
                            clickStatus = true;
                            printDataOrderDetailService.disconnect();
                            printBoolean = false;
                            printing = false;
                        }
                    }).start();
                }else {
                    ConstraintUtils.showMessageCenter(context,"连接打印机失败，请检查打印机！");
                }
            }else {
                ConstraintUtils.showMessageCenter(context,"打印开关未打开，请打开打印机");
            }
        }else {
            ConstraintUtils.showMessageCenter(context,"请到打印机界面设置打印机");
        }

    }

    private void setContent() {
        try {
            // Each key is applied only when present and non-null, so fields missing from a reply
            // keep their old text; a JSONException stops at that key, and the keys before it stay
            // applied.
            if (!responseJsonObject.isNull("id")) {
                long orderId = responseJsonObject.getLong("id");
                orderDetailAction.setOrderId(orderId);
            }
            if (!responseJsonObject.isNull("note")) {
                String noteStr = responseJsonObject.getString("note");
                orderMsg.setText(noteStr);
            }
            // The amount is kept as the server's string and also handed to orderDetailAction for
            // its refund flow.
            if (!responseJsonObject.isNull("orderAmount")) {
                orderAmountText = responseJsonObject.getString("orderAmount");
                orderDetailAction.setOrderAmountText(orderAmountText);
                orderAmount.setText(orderAmountText);
            }
            if (!responseJsonObject.isNull("status")) {
                orderStatusCode = responseJsonObject.getInt("status");
                // Codes outside 0 to 6 leave both the label and statusText as they were.
                switch (orderStatusCode) {
                    case 0:
                        orderStatus.setText("待支付");
                        statusText="待支付";
                        break;
                    case 1:
                        orderStatus.setText("支付成功");
                        statusText="支付成功";
                        break;
                    case 2:
                        orderStatus.setText("支付失败（已撤销）");
                        statusText="支付失败（已撤销）";
                        break;
                    case 3:
                        orderStatus.setText("已退款");
                        statusText="已退款";
                        break;
                    case 4:
                        orderStatus.setText("支付失败");
                        statusText="支付失败";
                        break;
                    case 5:
                        orderStatus.setText("已退款(部分退款)");
                        statusText="已退款(部分退款)";
                        break;
                    case 6:
                        orderStatus.setText("支付失败（已关闭）");
                        statusText="支付失败（已关闭）";
                        break;
                }
                // Refund is locked for closed, failed, refunded and cancelled orders. Nothing
                // re-enables it.
                if (orderStatusCode == 6 || orderStatusCode == 4 || orderStatusCode == 3 || orderStatusCode == 2) {
                    backBtnSet();
                }
            }
            if (!responseJsonObject.isNull("storeName")) {
                String storeNameText = responseJsonObject.getString("storeName");
                storeName.setText(storeNameText);
            }
            // The cashier's real name is shown in the saleMoney view.
            if (!responseJsonObject.isNull("realname")) {
                String realName = responseJsonObject.getString("realname");
                saleMoney.setText(realName);
            }
            if (!responseJsonObject.isNull("orderNumber")) {
                String orderNumberText = responseJsonObject.getString("orderNumber");
                orderNumber.setText(orderNumberText);
            }
            // Channels outside 1 to 6 give an empty label; for example channel 3 shows "移动端" like
            // channel 2.
            if (!responseJsonObject.isNull("channel")) {
                int channel = responseJsonObject.getInt("channel");
                String payChannel = "";
                if (channel == 1) {
                    payChannel = "收银台";
                } else if (channel == 5) {
                    payChannel = "二维码";
                } else if (channel == 2 || channel == 3) {
                    payChannel = "移动端";
                } else if (channel == 4) {
                    payChannel = "收银API";
                }else if (channel == 6){
                    payChannel = "拉卡拉pos";
                }
                payTerminal.setText(payChannel);
            }
            // Type 0, 1 or 2 sets the icon, the label and methodText; any other type leaves all
            // three unchanged.
            if (!responseJsonObject.isNull("type")) {
                int payType = responseJsonObject.getInt("type");
                if (payType == 0) {
                    payMethodIcon.setImageResource(R.mipmap.icon_wechat);
                    payMethod.setText("微信");
                    methodText="微信";
                } else if (payType == 1) {
                    payMethodIcon.setImageResource(R.mipmap.icon_zhifubao);
                    payMethod.setText("支付宝");
                    methodText="支付宝";
                } else if (payType == 2) {
                    payMethodIcon.setImageResource(R.mipmap.icon_bank_card_red);
                    payMethod.setText("银行卡");
                    methodText="银行卡";
                }
            }
            if (!responseJsonObject.isNull("payTime")) {
                String payTimeText = responseJsonObject.getString("payTime");
                payTime.setText(payTimeText);
            }
            if (!responseJsonObject.isNull("createTime")) {
                String createTime = responseJsonObject.getString("createTime");
                this.createTime.setText(createTime);
            }
            if (!responseJsonObject.isNull("sumRefundAmount")) {
                String sumRefundAmount = responseJsonObject.getString("sumRefundAmount");
                returnMoney.setText(sumRefundAmount);
            }
        } catch (JSONException e) {
        }
    }

    private boolean backBtnLocked = false;
    /**
     * Greys out and disables refund for good: setButtonForRefresh keeps it disabled.
     */
    private void backBtnSet() {
        backBtnLocked = true;
        if (backBtn != null) {
            backBtn.setBackgroundResource(R.drawable.back_forbid_button);
            backBtn.setEnabled(false);
        }
    }

    private void getRole(Intent intent) {
        //确认登录
        role = mySharedPreferences.getInt("type", -1);
        String token = mySharedPreferences.getString("token", "null");
        // A new services object is made on every call, including each pull-to-refresh, before the
        // login check.
        orderDetailServices = new OrderDetailServices(context,orderMsg);
        // The login screen is opened and this activity finished; the caller still goes on to
        // getDetailMessage.
        if (role == -1 || "null".equals(token)) {
            Intent loginIntent = new Intent(OrderDetailActivity.this, LoginActivity.class);
            ConstraintUtils.showMessageCenter(this,"登陆过期，请重新登陆");
            startActivity(loginIntent);
            finish();
        } else {
            // Type 0 uses the /order/app endpoints, type 1 the store-* ones, and every other type
            // the clerk-* ones, which have neither refund nor refresh URLs.
            if (role == 0) {
                urlEdit = urlBase + "/order/app/edit-note";
                urlBackMoney = urlBase + "/order/app/order-refund";
                urlOrderDetail = urlBase + "/order/app/info";
                refreUrlOrderDetail = urlBase + "/order/app/order-refresh";
                // Owner and store roles get the constructor that takes the refund button and
                // refund URL; it also serves as the click listener for both buttons.
                orderDetailAction = new OrderDetailAction(context,orderStatus, backBtn, editBtn, urlBackMoney, urlEdit, intent,orderMsg,handler,orderAmountText, orderDetailServices,returnMoney);
                setButtonForRefresh(backBtn);
                setButtonForRefresh(editBtn);
            } else if (role == 1) {
                urlBackMoney = urlBase + "/order/app/store-order-refund";
                urlEdit = urlBase + "/order/app/store-edit-note";
                refreUrlOrderDetail = urlBase + "/order/app/store-order-refresh";
                urlOrderDetail = urlBase + "/order/app/store-info";
                orderDetailAction = new OrderDetailAction(context ,orderStatus, backBtn, editBtn, urlBackMoney, urlEdit, intent,orderMsg,handler,orderAmountText, orderDetailServices,returnMoney);
                setButtonForRefresh(backBtn);
                setButtonForRefresh(editBtn);

            } else {
                urlEdit = urlBase + "/order/app/clerk-edit-note";
                urlOrderDetail = urlBase + "/order/app/clerk-info";
                backBtn.setVisibility(View.GONE);
                // The clerk constructor has no refund button or refund URL, and the refund button
                // is hidden above.
                orderDetailAction = new OrderDetailAction(context , orderStatus, editBtn, urlEdit, intent, orderMsg,orderDetailServices,returnMoney);
                setButtonForRefresh(editBtn);
            }
        }
    }

    /**
     * Disabled while refreshing; otherwise enabled, unless it is the refund button that backBtnSet
     * locked, and given the click action. backBtn is passed even when GONE.
     */
    private void setButtonForRefresh(Button button) {
        if (refreshLayout.isRefreshing()) {
            button.setEnabled(false);
        } else {
            button.setEnabled(button != backBtn || !backBtnLocked);
            button.setOnClickListener(orderDetailAction);
        }
    }

    private void isRefresh(Boolean isRefresh) {
        if (isRefresh) {
            refreshLayout.setRefreshing(true);

        } else {
            refreshLayout.setRefreshing(false);
        }
        // Button state is reapplied on every spinner change, so the buttons are disabled while a
        // fetch is running and enabled, with their listener, once it ends.
        setButtonForRefresh(backBtn);
        setButtonForRefresh(editBtn);
    }

    private  void getDate(JSONObject dataObject) {
        if (printBoolean){
            titleStr="退款凭证";
        }else {
            titleStr = "付款凭证";
        }

        try {
            // A missing merchant name gives "null"; in that case the store name is used for the
            // title.
            String merchantNameText = MyInfoUtils.getInstance(OrderDetailActivity.this).getMySharedPreferences().getString("merchantName","null");
            int merchantNameLength = merchantNameText.length();
            String storeNameText=merchantNameText;
            if (!dataObject.isNull("storeName")){
                storeNameText = dataObject.getString("storeName");
            }
            if (merchantNameText.equals("null")){
                merchantNameText=storeNameText;
            }
            // The leading and trailing newlines pad the printed title on paper; the header line
            // puts titleStr between rows of asterisks.
            titleText = "\n\n\n\n"+merchantNameText+" \r\n\n\n";
            contentText = "*********   "+titleStr+"  *********\r\n\n\n";

            String nameText = "";
            if (!dataObject.isNull("realname")) {
                nameText = dataObject.getString("realname");
            }
            String payTimeText = "";
            if (!dataObject.isNull("payTime")) {
                payTimeText = dataObject.getString("payTime");
            }
            // Missing amounts default to 0.0 and are printed as Java doubles, so a discount of 5
            // prints as "5.0" and a missing one as "0.0".
            double totalRefundAmount = 0.0;
            if (!dataObject.isNull("sumRefundAmount")) {
                totalRefundAmount = dataObject.getDouble("sumRefundAmount");
            }
            double realPayAmount = 0.0;
            if (!dataObject.isNull("realPayAmount")) {
                realPayAmount = dataObject.getDouble("realPayAmount");
            }
            double discountAmountText = 0.0;
            if (!dataObject.isNull("discountAmount")) {
                discountAmountText = dataObject.getDouble("discountAmount");
            }
            if (!dataObject.isNull("note")){
                note = dataObject.getString("note");
            }
            String payChannel="";
            if (dataObject.isNull("channel")) {
            }else  {
                int channel = dataObject.getInt("channel");
                 if (channel == 1) {
                    payChannel = "收银台";
                } else if (channel == 2 || channel == 3) {
                    payChannel = "移动端";
                } else if (channel ==4) {
                    payChannel = "收银API";
                }else if (channel == 5){
                    payChannel = "二维码";
                }else if (channel == 6)
                     payChannel = "拉卡拉pos";
            }
            // orderNumber and orderAmount are read without an isNull check; if either is missing,
            // the exception ends building, and contentText keeps only the lines added so far.
            String orderNumberText = dataObject.getString("orderNumber");
            orderNumberStr = orderNumberText;
            contentText +="门 店 名：" +storeNameText+"\n";
            contentText +="收 银 员："+nameText+"\r\n";
            contentText +="订单编号：\n "+orderNumberText+"\r\n";
            contentText += "支付方式：" +methodText+"\r\n";
            contentText +="支付状态："+statusText+"\r\n";
            contentText +="支付平台："+payChannel+"\r\n";
            contentText +="支付时间："+payTimeText+"\r\n";
            String orderAmount = dataObject.getString("orderAmount");
            contentText +="订单金额："+orderAmount+"\r\n";
            contentText +="优惠金额："+discountAmountText+"\r\n";
            // The refund line appears only when the order already has refunds.
            if (totalRefundAmount!=0.0){
                contentText +="退款金额："+totalRefundAmount+"\r\n";
            }
            contentText +="顾客实付：\r\n";
            moneyText="\u3000  \u3000\u3000\u3000" + "RMB：" + realPayAmount + "\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBackDate(JSONObject dataObject) {
        if (printBoolean){
            titleStr="退款凭证";
        }else {
            titleStr = "付款凭证";
        }
        try {
            String merchantNameText = MyInfoUtils.getInstance(OrderDetailActivity.this).getMySharedPreferences().getString("merchantName","null");
            int merchantNameLength = merchantNameText.length();
            // finish() only asks for the activity to close, so the refund text is still built,
            // with "null" as the merchant name.
            if (merchantNameText.equals("null")){
                ConstraintUtils.showMessageCenter(context,"获取商户名出错");
                finish();
            }
            titleText = "\n\n\n\n"+merchantNameText+" \r\n\n\n";
            contentText = "*********   "+titleStr+"  *********\r\n\n\n";
            String storeNameText=merchantNameText;
            if (!dataObject.isNull("storeName")){
                storeNameText = dataObject.getString("storeName");
            }
            String nameText = "";
            if (!dataObject.isNull("realname")) {
                nameText = dataObject.getString("realname");
            }
            String payTimeText = "";
            if (!dataObject.isNull("payTime")) {
                payTimeText = dataObject.getString("payTime");
            }
            // Unlike the payment receipt, this one adds the refund time and labels orderAmount as
            // the amount paid.
            String refundTime = "";
            if (!dataObject.isNull("refundTime")) {
                refundTime = dataObject.getString("refundTime");
            }
            if (!dataObject.isNull("note")){
                note = dataObject.getString("note");
            }
            double totalRefundAmount = 0.0;
            if (!dataObject.isNull("sumRefundAmount")) {
                totalRefundAmount = dataObject.getDouble("sumRefundAmount");
            }
            String payChannel="";
            if (dataObject.isNull("channel")) {
            }else  {
                int channel = dataObject.getInt("channel");
                if (channel == 1) {
                    payChannel = "收银台";
                } else if (channel == 2 || channel == 3) {
                    payChannel = "移动端";
                } else if (channel ==4) {
                    payChannel = "收银API";
                }else if (channel == 5){
                    payChannel = "二维码";
                }else if (channel == 6){
                    payChannel="拉卡拉pos";
                }
            }
            String orderNumberText = dataObject.getString("orderNumber");
            orderNumberStr = orderNumberText;
            contentText +="门 店 名：" +storeNameText+"\n";
            contentText +="收 银 员："+nameText+"\r\n";
            contentText +="订单编号：\n "+orderNumberText+"\r\n";
            contentText += "支付方式：" +methodText+"\r\n";
            contentText +="支付状态："+statusText+"\r\n";
            contentText +="支付平台："+payChannel+"\r\n";
            contentText +="支付时间："+payTimeText+"\r\n";
            contentText +="退款时间："+refundTime+"\r\n";
            String orderAmount = dataObject.getString("orderAmount");
            contentText +="支付金额："+orderAmount+"\r\n";
            if (totalRefundAmount!=0.0){
                contentText +="总 退 款："+totalRefundAmount+"\r\n";
            }
            contentText +="本次退款：\r\n";
            // This refund's amount comes from orderDetailAction rather than from the order data,
            // so it reflects the refund just made through that action.
            String thisBackMoney = orderDetailAction.getBackMoney();
            moneyText="\u3000  \u3000\u3000\u3000" + "RMB：" + thisBackMoney + "\n\n";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
