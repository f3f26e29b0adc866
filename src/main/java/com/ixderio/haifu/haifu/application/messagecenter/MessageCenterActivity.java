/*
 * Shows the message center's summary screen, with the newest system notice and the newest trade
 * notice, and each row opens its own list screen when tapped. On create it finds the views, reads
 * the stored token and role, and asks MessageCenterService for the first messages, passing this
 * activity's handler. The reply comes back as a handler message: what 2 fills the summary rows
 * from a JSONObject, and what 3 shows an error text. The views must be found before the request is
 * sent, because the handler writes into them.
 */
package com.ixderio.haifu.haifu.application.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.messagecenter.ordermessage.OrderMessageActivity;
import com.ixderio.haifu.haifu.application.messagecenter.service.MessageCenterService;
import com.ixderio.haifu.haifu.application.messagecenter.systemmessage.SystemMessageActivity;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class MessageCenterActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rtSystemMessage;
    private RelativeLayout rtTradeMessage;
    private TextView twTradeMessageType;
    private TextView twTradeTime;
    private TextView twTradeAmount;
    private TextView twSystemDetail;
    private TextView twSystemTime;
    private String token;
    private int role;

    private Context context;

    /**
     * Fills the summary rows from the reply object, which must be a JSONObject. Each key is
     * applied only when it is present and not null, so a missing key leaves that view as the
     * layout set it. Times are epoch milliseconds shown as month and day in the device's time
     * zone, so a value for the fifth of March becomes 03月05日. A JSONException, such as a key
     * holding text where a number is read, ends the method, so the keys checked after it stay
     * unapplied.
     */
    private void setData(Object obj) {
        JSONObject  jsonObject = (JSONObject)obj;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        try {
            if (!jsonObject.isNull("systemTime")){
                String systemTime = dateFormat.format(jsonObject.getLong("systemTime"));
                twSystemTime.setText(systemTime);
            }

            if (!jsonObject.isNull("systemTitle")){
                String content = jsonObject.getString("systemTitle");
                twSystemDetail.setText(content);
            }

            if (!jsonObject.isNull("tradeTime")){
                String tradeTime = dateFormat.format(jsonObject.getLong("tradeTime"));
                twTradeTime.setText(tradeTime);
            }

            if (!jsonObject.isNull("tradeAmount")){
                // The amount is shown as received, after a fixed label.
                String tradeAmount = "支付金额"+jsonObject.getString("tradeAmount");
                twTradeAmount.setText(tradeAmount);
            }

            if (!jsonObject.isNull("tradeStatus")){
                // Status 0 and 1 each choose a fixed label; any other value leaves the label as it
                // was.
                int tp = jsonObject.getInt("tradeStatus");
                if(tp==0){
                    twTradeMessageType.setText("退款成功");
                }else if(tp ==1){
                    twTradeMessageType.setText("收款成功");
                }
            }



        } catch (JSONException e ) { }
    }

    /**
     * Created with the activity, so its messages run on that thread and can set the views
     * directly. Codes other than 2 and 3 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2 : {
                    setData(msg.obj);
                    break;
                }
                case 3 : {
                    String err = (String)msg.obj;
                    // An error message without text shows nothing.
                    if (err != null) {
                        ConstraintUtils.showMessageCenter(context, (String)msg.obj);
                    }
                    break;
                }
                default:break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        MyApplication.getInstance().addActivity(this);
        initView();
        initData();
        context = this;
    }


    /**
     * The token and role come from shared preferences, with an empty string and -1 as defaults
     * when none were stored. They go to the service together with the handler that gets its reply.
     */
    private void initData() {
        token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        MessageCenterService messageCenterService = new MessageCenterService(handler,token,role,this);
        messageCenterService.getFirstMessage();
    }

    private void initView() {
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        TextView titleMessage = (TextView) findViewById(R.id.toolbar_title);
        titleMessage.setText(getResources().getString(R.string.xiaoxizhongxin));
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
        twTradeMessageType = (TextView)findViewById(R.id.trade_message_type);
        twTradeTime = (TextView)findViewById(R.id.tw_trade_time);
        twTradeAmount = (TextView)findViewById(R.id.tw_trade_amount);
        twSystemDetail = (TextView)findViewById(R.id.tw_system_detail);
        twSystemTime = (TextView)findViewById(R.id.tw_system_time);
        rtSystemMessage = (RelativeLayout)findViewById(R.id.rt_system_message);
        rtTradeMessage = (RelativeLayout)findViewById(R.id.rt_trade_message);
        rtTradeMessage.setOnClickListener(this);
        rtSystemMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // Each summary row opens its own list screen, which loads its data itself, so no extras
        // are passed.
        switch (v.getId()){
            case R.id.rt_trade_message : {
                Intent intent = new Intent(this, OrderMessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rt_system_message : {
                Intent intent = new Intent(this, SystemMessageActivity.class);
                startActivity(intent);
                break;
            }
            default: break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar color is applied again each time the screen comes back to the front, not
        // only once in initView.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
    }
}
