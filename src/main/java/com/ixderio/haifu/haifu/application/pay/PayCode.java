/*
 * Shows a payment QR code for an amount and waits on a WebSocket for the payment result, then
 * opens ReceiveSuccess with it. onCreate lays out the page and opens the socket; the first text
 * message on a connection is taken as the socket id, which getUrl hands with the amount and token
 * from the launching intent to ReceiveMoneyService to load the QR code. Later messages are parsed
 * as JSON, and a successful one is forwarded whole as the "response" extra before this page
 * finishes. messageIndex carries that first-or-later state across callbacks.
 */
package com.ixderio.haifu.haifu.application.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.main.index.ReceiveMoneyService;
import com.ixderio.haifu.haifu.application.order.ReceiveSuccess;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class PayCode extends AppCompatActivity {


    private Toolbar toolbar;

    private Context context;

    private Intent intent;

    private ImageView qrCode;


    /*
    webSocket监听
     */

    // 获取WebSocketUrl
    static String[] basurl  = InternetUtils.getBaseUrl().split("//");
    static String webScoketUrl  = basurl[1];
    private static final String WBSOCKETURL =("https:".equalsIgnoreCase(basurl[0]) ? "wss://" : "ws://")+webScoketUrl+"/webSocketServer";

    private String webScoketId;

    /**
     * Zero means the next text message is the socket id rather than a payment result.
     */
    private int messageIndex = 0;

    /**
     * One connection per page, reused by every call to getWebSocketConnect.
     */
    private final WebSocketConnection mConnection = new WebSocketConnection();

    private Button shuaxin;

    private ReceiveMoneyService receiveMoneyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(PayCode.this,
                getResources().getColor(R.color.payCodeColor));
        MyApplication.getInstance().addActivity(this);
        initActivity();
        // Runs after initActivity because the handler uses context and getUrl uses intent and
        // qrCode.
        getWebSocketConnect();
    }

    /**
     * 控件等初始化
     */
    private Integer countConnect = 0;
    private void initActivity(){
        intent = getIntent();
        context = this;
        qrCode = (ImageView)findViewById(R.id.qr_code);
        shuaxin =(Button)findViewById(R.id.btn_refresh);
        // Refresh reconnects only when the socket is down; while it is connected a tap does
        // nothing.
        shuaxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWebSocketConnect();
            }
        });



        /**
         * toolbar设置
         */
        toolbar = (Toolbar)findViewById(R.id.toolbar_back_w);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView title = (TextView)findViewById(R.id.toolbar_title);
            title.setText("");
            toolbar.setBackgroundColor(Color.parseColor("#ffab31"));
            //返回按钮点击事件
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }




    /**
     * 连接WBSocket
     */
    private void getWebSocketConnect(){

        try {
            if(!mConnection.isConnected()){
                mConnection.connect(WBSOCKETURL, new WebSocketHandler() {
                    @Override
                    public void onOpen() {
                        super.onOpen();
                        // A new connection starts with its socket id.
                        messageIndex = 0;
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        super.onClose(code, reason);
                        // 已断开
                    }

                    @Override
                    public void onTextMessage(String payload) {
                        super.onTextMessage(payload);
                        // 获取订单状态接收并跳转页面
                        if (messageIndex == 0){
                            webScoketId = payload;
                            /**
                             * 生成二维码
                             */
                            getUrl();
                        }else{
                            Intent intent = new Intent(context, ReceiveSuccess.class);
                            try {
                                JSONObject jsonObject = new JSONObject(payload);
                                // A missing "success" key or a non-JSON message throws and is
                                // caught, leaving the page open.
                                boolean isSuccess = jsonObject.getBoolean("success");
                                if(isSuccess){
                                    // Reading "data" here means a success message without it
                                    // throws before the result page is opened.
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    intent.putExtra("response", payload);
                                    startActivity(intent);
                                    finish();
                                }
                                messageIndex = 0;
                            } catch (JSONException e) {
                                messageIndex = 0;
                            }
                        }
                        messageIndex++;
                    }
                });
            }
            System.out.print("创建成功");
        } catch (WebSocketException e) {
            System.out.print("创建链接失败");
        }
    }


    /*
     *生成二维码
     */
    private void getUrl() {
        String countMoney = intent.getStringExtra("countMoney");
        String token = intent.getStringExtra("token");
        // The previous service's refresh is stopped before it is replaced, so only one timed
        // refresh runs.
        if (receiveMoneyService != null) {
            receiveMoneyService.stopQRCodeRefresh();
        }
        receiveMoneyService = new ReceiveMoneyService(context, countMoney,token);
        // Without an id the user is warned, countConnect records the retry and a reconnect is
        // attempted, which does nothing if the socket is still open.
        if (webScoketId == null){
            ConstraintUtils.showMessageCenter(context,"请检查网络");
            countConnect++;
            getWebSocketConnect();
            if (countConnect > 3){

            }
        }else{
            receiveMoneyService.getQRCode(qrCode, webScoketId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket when the page goes away so no further messages reach this finished
        // activity, and stops the QR code's timed refresh.
        mConnection.disconnect();
        if (receiveMoneyService != null) {
            receiveMoneyService.stopQRCodeRefresh();
        }
    }
}
