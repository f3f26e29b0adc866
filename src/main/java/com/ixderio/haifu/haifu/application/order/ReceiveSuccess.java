/*
 * Fills a payment-result screen from the JSON string passed in the "response" extra and prints a
 * receipt for it on a Bluetooth printer. onCreate sets up the window and hands the intent to
 * innitLayout, which fills the views from the "data" object, formats payTime into timeStr, builds
 * the receipt strings in getDate and then calls printData. printData reads the printer address,
 * copy count and delay from shared preferences and prints on a background thread. clickStatus is
 * shared between that thread and the print button so a second job cannot start while one runs.
 */
package com.ixderio.haifu.haifu.application.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * Shows the result of a paid order from the JSON in the "response" extra and prints its receipt
 * over Bluetooth, once on open and again on each tap of the print button while no print job runs.
 */
public class ReceiveSuccess extends AppCompatActivity {
    private Toolbar toolbar;


    private Context context;

    private TextView countMoney;  //交易金额
    private TextView payMethod;  //支付方式
    private TextView orderNumber; //订单编号
    private TextView payStatus; //交易状态
    private TextView payTime;   //交易时间
    private Button okBtn;  //完成按钮
    private ImageView payMethodIcon; //支付方式图标

    /**
     * These receipt strings are assigned only by getDate and read later by the print thread; any
     * that getDate did not reach before a JSONException stays null.
     */
    private String titleText; //小票头部信息，含有门店名称
    private String contentText; //小票文本信息
    private String moneyText; //小票金额信息
    private String orderNumberStr ; //订单编号

    /**
     * Set in innitLayout before getDate runs, because getDate copies it into the receipt body.
     */
    private String timeStr; //交易时间

    private Button btnFuncotion; //打印

    /**
     * Cleared when a connected print job starts and set back to true by the print thread once its
     * loop ends; the button listener reads it on the UI thread.
     */
    private Boolean clickStatus = true; //是否允许点击打印
    /**
     * Stays empty unless the data object has a non-null "note".
     */
    private String note = ""; //备注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_success);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(ReceiveSuccess.this,
                getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        Intent intent = getIntent();
        innitLayout(intent);
    }


    /**
     * 初始化Layout
     */
    private void innitLayout(Intent intent) {

        countMoney = (TextView)findViewById(R.id.result_total);
        payMethod = (TextView)findViewById(R.id.result_method);
        orderNumber = (TextView)findViewById(R.id.result_order);
        payStatus = (TextView)findViewById(R.id.result_status);
        payTime = (TextView)findViewById(R.id.result_time);
        okBtn = (Button)findViewById(R.id.button_qure);
        payMethodIcon = (ImageView)findViewById(R.id.icon_method);
        btnFuncotion = (Button)findViewById(R.id.btn_funcotion);

        btnFuncotion.setVisibility(View.VISIBLE);//显示打印按钮
        btnFuncotion.setText("打印");

        // The screen width in pixels picks the order number's text size: a 1080-pixel-wide screen
        // falls in the 980 to 1900 band and gets 17, while 450 or less keeps the layout's size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        if (screenWidth > 1900) {
            orderNumber.setTextSize(18);
        } else if (screenWidth > 980 && screenWidth <= 1900) {
            orderNumber.setTextSize(17);
        } else if (screenWidth > 700 && screenWidth <= 980) {
            orderNumber.setTextSize(16);
        } else if (screenWidth > 450 && screenWidth <= 700) {
            orderNumber.setTextSize(14);
        }
        // A missing key or malformed JSON throws JSONException, which skips every later step in
        // this block, including the receipt build and the first print; the listeners below are
        // still attached.
        String response = intent.getStringExtra("response");
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject dataObject = obj.getJSONObject("data");
            countMoney.setText(dataObject.getString("orderAmount"));
            // Any other orderType leaves the method text and icon as the layout set them.
            if ("微信".equals(dataObject.getString("orderType"))) {
                payMethod.setText("微信");
                payMethodIcon.setImageResource(R.mipmap.icon_wechat);
            }else if ("支付宝".equals(dataObject.getString("orderType"))) {
                payMethod.setText("支付宝");
                payMethodIcon.setImageResource(R.mipmap.icon_zhifubao);
            }
            orderNumber.setText(dataObject.getString("orderNumber"));
            payStatus.setText(dataObject.getString("statusText"));
            // payTime is read as milliseconds since the epoch; format accepts the Long as a Number
            // and renders it in the device's default time zone.
            long time = dataObject.getLong("payTime");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeStr = sdf.format(time);
            payTime.setText(timeStr);
            // Order matters: getDate needs timeStr from above, and printData sends the strings
            // getDate builds.
            getDate(dataObject);
            printData();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Finishing returns to whatever activity lies below this one in the back stack.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                finish();
            }
        });

        btnFuncotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a print job is still running starts no second one.
                if (clickStatus) {
                    printData();
                }
            }
        });
    }

    /**
     * 打印小票
     */
    private void printData() {

        // deviceAddress defaults to the literal string "null", meaning no printer has been chosen;
        // printCount defaults to 2 copies, printDelayTime to 3 seconds and isPrinterOpenCurrent to
        // true.
        SharedPreferences mySharedPreferences = AccountUtils.getInstance(context).getMySharedPreferences();
        String address = AccountUtils.getInstance(this).getMySharedPreferences().getString("deviceAddress", "null");
        final int count = mySharedPreferences.getInt("printCount", 2);
        final int delay = mySharedPreferences.getInt("printDelayTime", 3);
        boolean statusBlueTooth = mySharedPreferences.getBoolean("isPrinterOpenCurrent", true);
        // Each of the four outcomes (no printer set, switch off, connect failed, printing) shows a
        // centered message, and only the last starts a job.
        if (!"null".equals(address)) {
            /**
             打印小票
              */
            final PrintDataOrderDetailService printDataOrderDetailService = new PrintDataOrderDetailService(ReceiveSuccess.this, address);
            if (statusBlueTooth) {
                ConstraintUtils.showMessageCenter(context, "正在打印");
                // connect runs on the calling thread, which on open and on taps is the UI thread;
                // the job starts only if it returns true.
                boolean connectResult = printDataOrderDetailService.connect();
                if (connectResult) {
                    // Cleared before the thread starts so a tap made before the first copy prints
                    // is ignored.
                    clickStatus = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pass prints one copy and then waits: with count 2 and delay 3
                            // it prints, sleeps 3000 ms, prints and sleeps 3000 ms, so the button
                            // is re-enabled about 6 seconds later. A count of 0 or less prints
                            // nothing and disconnects at once.
                            int i = count;
                            while (i >= 1) {
                                printDataOrderDetailService.printOrderDetail(titleText, contentText, moneyText, orderNumberStr, note);
                                try {
                                    Thread.sleep(delay * 1000);
                                    i--;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            clickStatus = true;
                            // Disconnect is called on the class, not on the instance used to
                            // print.
                            PrintDataOrderDetailService.disconnect();
                        }
                    }).start();
                } else {
                    ConstraintUtils.showMessageCenter(context, "连接打印机失败，请检查打印机！");
                }
            }else {
                ConstraintUtils.showMessageCenter(context, "打印开关未打开，请打开打印机");
            }
        }else {
            ConstraintUtils.showMessageCenter(context, "请到打印机界面设置打印机");
        }
    }

    /**
     * 获取小票信息
     */
    private void getDate(JSONObject dataObject) {
        // merchantName, orderNumber and orderAmount are read with getString and throw if absent;
        // the other fields are checked with isNull first and fall back to a default.
        try {
            String merchantNameText = dataObject.getString("merchantName");
            // The newlines add blank paper above and below the merchant name on the receipt.
            titleText = "\n\n\n\n"+merchantNameText+" \r\n\n\n";

            contentText = "*********  付款凭证   *********" + "\r\n\n\n";
            String storeName = merchantNameText;
            // The store line falls back to the merchant name when storeName is null or missing.
            if (!dataObject.isNull("storeName")) {
                storeName = dataObject.getString("storeName");
            }
            String realnameText = "";
            if (!dataObject.isNull("realname")){
                realnameText = dataObject.getString("realname");
            }

            String orderType = "";
            if (!dataObject.isNull("orderType")){
                orderType = dataObject.getString("orderType");
            }

            String statusText ="";
            if (!dataObject.isNull("statusText")){
                statusText = dataObject.getString("statusText");
            }
            if (!dataObject.isNull("note")){
                note = dataObject.getString("note");
            }


            // The amounts are doubles joined with string concatenation, so 12.5 prints as "12.5"
            // and a missing value prints as "0.0".
            double realPayAmount = 0.0;
            if (!dataObject.isNull("realPayAmount")){
                realPayAmount = dataObject.getDouble("realPayAmount");
            }
            double discountAmount = 0.0;
            if (!dataObject.isNull("discountAmount")){
                discountAmount = dataObject.getDouble("discountAmount");
            }


            // Codes 1, 2 or 3, 4 and 5 each map to a platform label; a missing field or any other
            // number leaves the platform line blank.
            String paychannel = "";
            if (!dataObject.isNull("channel")){
                int channel = dataObject.getInt("channel");
                if (channel==1){
                    paychannel = "收银台";
                }else if (channel == 2 || channel == 3){
                    paychannel = "移动端";
                }else if (channel == 4){
                    paychannel = "收银API";
                }else if (channel == 5){
                    paychannel = "二维码";
                }
            }


            String orderNu = dataObject.getString("orderNumber");
            // Kept apart from the body because printOrderDetail takes the order number as its own
            // argument.
            orderNumberStr = orderNu;

            contentText = contentText + "门 店 名：" + storeName + "\n";
            contentText = contentText + "收 银 员：" + realnameText + "\r\n";
            contentText = contentText +"订单编号：\n " + orderNu + "\r\n";
            contentText = contentText + "支付方式：" + orderType + "\r\n";
            contentText = contentText + "支付状态：" + statusText + "\r\n";
            contentText = contentText + "支付平台：" + paychannel +"\r\n" ;
            contentText = contentText + "支付时间：" + timeStr + "\r\n";

            String orderAmount = dataObject.getString("orderAmount");

            contentText = contentText +"订单金额："+ orderAmount + "\r\n";
            contentText = contentText + "优惠金额："+ discountAmount + "\r\n";

            // Ends with the label only; the paid amount goes in moneyText, which printOrderDetail
            // receives as a separate argument.
            contentText = contentText + "顾客实付：" + "\r\n";

            moneyText = "　  　　　RMB：" + realPayAmount +"\n\n";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
