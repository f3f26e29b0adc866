/*
 * Shows the QR codes of one store and returns the one the user picks to the calling screen.
 * onCreate builds the views and then starts the request, which reads the token and role from
 * shared preferences and the storeId from the launching Intent. It passes them to
 * QRCodeListServices together with the handler. The service answers through handler messages: a
 * success message fills the list, failure messages show the error panel, and every message hides
 * the loading overlay. Tapping a row sets a result with the code's id and name and finishes the
 * activity.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.content.Intent;
import android.graphics.Color;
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

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * 选择门店二维码页面
 */
public class SelectQRCodeListActivity extends AppCompatActivity {

    /**
     * Passed to setResult instead of RESULT_OK, so the caller must compare the returned result
     * code with 1002 to read the qrcodeId and qrcodeName extras.
     */
    private static final int RESULT_REALNAME_CODE = 1002;

    private ListView listView;
    private ImageView loadingImageView;
    private LinearLayout linearLoadFail,ltLoadRefresh;
    private TextView twLoadFail;

    /**
     * The field is initialised while the activity is built on the main thread, so this no-argument
     * Handler runs handleMessage on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message codes are 3 for a network error with fixed text, 5 for success with the
            // list in obj, and 6 and 7 for failures whose obj holds the text to display.
            switch (msg.what) {
                case 3: {
                    String str = "网络异常";
                    getDataFail(str);
                }
                break;
                case 5:
                    getQRCodeListSuccess(msg);
                    break;
                case 6:
                    // getDataFail calls toString on obj, so failure messages must carry a non-null
                    // obj.
                    getDataFail(msg.obj);
                    break;
                case 7:
                    getDataFail(msg.obj);
                    break;
            }
            // Runs after the switch for every message, including unknown codes, so the overlay is
            // hidden whatever the outcome.
            loadingHide();
        }
    };

    private void getQRCodeListSuccess(Message msg) {
        // obj is expected to be an ArrayList of QRCode; the adapter and the click listener both
        // cast its elements to QRCode.
        ArrayList qrcodeArray = (ArrayList) msg.obj;
        SelectQRCodeAdapter simpleAdapter = new SelectQRCodeAdapter(this, qrcodeArray);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QRCode qrCode = (QRCode) parent.getItemAtPosition(position);
                Integer qrcodeId = qrCode.getId();
                String qrcodeName = qrCode.getQrcodeName();
                Intent intent = new Intent();
                intent.putExtra("qrcodeId", qrcodeId);
                intent.putExtra("qrcodeName", qrcodeName);
                // Sets the result before finish, so the caller receives the id and name once this
                // activity closes.
                setResult(RESULT_REALNAME_CODE, intent);
                finish();
            }
        });
    }

    private void getDataFail(Object result) {
        linearLoadFail.setVisibility(View.VISIBLE);
        // Shows the failure text inside the panel that initView hid.
        twLoadFail.setText(result.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_qrcode_list);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ff5500"));
        MyApplication.getInstance().addActivity(this);
        initView();
        getSelectQRCodeList();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_storeitem);
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        twLoadFail = (TextView) findViewById(R.id.tw_loadfail);
        // INVISIBLE rather than GONE keeps the failure panel's space in the layout while it is
        // hidden.
        linearLoadFail.setVisibility(View.INVISIBLE);
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        // Only the toolbar is null-checked; toolTitle is assumed to exist whenever the toolbar
        // does.
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("选择门店二维码");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();//返回
                }
            });
        }
    }

    /**
     * 获取二维码收款列表
     */
    private void getSelectQRCodeList() {
        loadingShow();
        // When nothing is stored, the token defaults to an empty string and the role to -1, and
        // both are passed to the service unchanged.
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        Integer role = MyInfoUtils.getInstance(this).getMySharedPreferences().getInt("type", -1);
        String storeId=getIntent().getStringExtra("storeId");
        QRCodeListServices qrCodeListServices = new QRCodeListServices(handler, token, role);
        // Without a storeId extra no request is sent, so no message reaches the handler and the
        // loading overlay stays visible.
        if (storeId != null) {
            qrCodeListServices.getSelectQRCodeList(storeId);
        }
    }


    /**
     * 显示加载动画
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载动画
     */
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
