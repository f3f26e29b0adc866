/*
 * Shows one store fetched by id. onCreate reads the id and builds one service bound to the
 * handler, and onResume requests the detail each time, so the screen refreshes after returning
 * from edit. The handler's code 2 reply goes to setData, which keeps the object in data. The text
 * helper and openEdit both read that field, so data must be set before either runs. The edit
 * button does nothing while data is still null.
 */
package com.ixderio.haifu.haifu.application.store.addandupdate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.application.store.storelist.StoreListServices;
import com.ixderio.haifu.haifu.base.component.utils.CityUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * Detail screen of one store, loaded by the "id" extra (String); "修改" hands its fields to
 * AddAndUpdateActivity. Reloads whenever it comes back to the front.
 */
public class StoreDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Store id exactly as received; sent with each detail request and forwarded to the edit
     * screen.
     */
    private String id;
    private StoreListServices storeListServices;
    private ImageView iwStoreLogo;
    private TextView twStoreName, twStoreNo, twStorePhone, twStoreAddress, twStoreDescription, twStoreEnable, twStoreQRCode;
    private LinearLayout ltLoadRefresh, linearLoadFail;
    private ImageView loadingImageView;
    private TextView twLoadFail;
    /**
     * Latest detail object; null until the first successful reply.
     */
    private JSONObject data;

    /**
     * getStoreDetail posts 2 with the data object, 3 with an error text, and the LogoutUtils codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden for every reply, including failures and logout codes.
            loadingHide();
            switch (msg.what) {
                case 2:
                    setData((JSONObject) msg.obj);
                    break;
                case 3:
                    // The failure panel shows the error text; the next getData hides it again.
                    linearLoadFail.setVisibility(View.VISIBLE);
                    twLoadFail.setText((String) msg.obj);
                    break;
                case 1000:
                    ConstraintUtils.showMessageCenter(StoreDetailActivity.this, (String) msg.obj);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(StoreDetailActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(StoreDetailActivity.this, "操作失败");
                    break;
                case 1111:
                    LogoutUtils.logout(StoreDetailActivity.this, handler);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        id = getIntent().getStringExtra("id");
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        // Created once, so every refresh goes through the same handler.
        storeListServices = new StoreListServices(handler, token);
        initView();
    }

    private void initView() {
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        Button toolUpdate = (Button) findViewById(R.id.btn_funcotion);
        toolUpdate.setOnClickListener(this);
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("门店详情");
            toolUpdate.setVisibility(View.VISIBLE);
            toolUpdate.setText("修改");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
        twLoadFail = (TextView) findViewById(R.id.tw_loadfail);
        iwStoreLogo = (ImageView) findViewById(R.id.iw_store_logo);
        twStoreName = (TextView) findViewById(R.id.tw_store_name);
        twStoreNo = (TextView) findViewById(R.id.tw_store_no);
        twStorePhone = (TextView) findViewById(R.id.tw_store_phone);
        twStoreAddress = (TextView) findViewById(R.id.tw_store_address);
        twStoreDescription = (TextView) findViewById(R.id.tw_store_description);
        twStoreEnable = (TextView) findViewById(R.id.tw_store_enable);
        twStoreQRCode = (TextView) findViewById(R.id.tw_store_qrcode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onCreate and after returning from the edit screen, so saved changes show.
        getData();
    }

    private void getData() {
        // Also hides a failure panel left over from an earlier attempt before retrying.
        loadingShow();
        linearLoadFail.setVisibility(View.GONE);
        storeListServices.getStoreDetail(id);
    }

    /**
     * Fills the views from the detail "data" object. provinceName and cityName are stored in the
     * "city" preferences under "<cityId>c" and "<provinceId>p", where the edit screen reads them.
     */
    private void setData(JSONObject obj) {
        // Assigned first because text() reads this field, not the parameter.
        data = obj;
        try {
            if (!data.isNull("storeLogo")) {
                // Passing the application context binds the load to the application rather than
                // this activity; the logo is cropped to a circle.
                Glide.with(getApplicationContext()).load(data.getString("storeLogo")).transform(new GlideCircleTransform(this)).into(iwStoreLogo);
            }
            twStoreName.setText(text("storeName"));
            twStoreNo.setText(text("storeNo"));
            twStorePhone.setText(text("mobilePhone"));
            String provinceName = text("provinceName");
            String cityName = text("cityName");
            // Names are cached only when both ids exist. For example, city 12 and province 3 are
            // stored as "12c" and "3p", the keys the select screen also writes.
            if (!data.isNull("province") && !data.isNull("city")) {
                CityUtils.getInstance(this).getEditor()
                        .putString(data.getString("city") + "c", cityName)
                        .putString(data.getString("province") + "p", provinceName)
                        .commit();
            }
            // Missing parts become empty strings while the spaces stay, so a store with no
            // province name starts with a space.
            twStoreAddress.setText(provinceName + " " + cityName + " " + text("address"));
            twStoreDescription.setText(text("goodsDescription"));
            // A null or missing QR code name shows "未关联".
            twStoreQRCode.setText(data.isNull("qrcodeName") ? "未关联" : data.getString("qrcodeName"));
            // 0 means enabled.
            twStoreEnable.setText(data.getInt("enable") == 0 ? "启用" : "禁用");
        } catch (JSONException e) {
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null, so either gives "".
     */
    private String text(String key) throws JSONException {
        return data.isNull(key) ? "" : data.getString(key);
    }

    /**
     * Passes the String extras AddAndUpdateActivity reads; a field the store lacks is left out.
     */
    private void openEdit() {
        Intent intent = new Intent(this, AddAndUpdateActivity.class);
        intent.putExtra("id", id);
        // Every value is forwarded through optString, so numbers such as enable arrive as text,
        // for example "0".
        String[] keys = {"storeLogo", "storeNo", "storeName", "mobilePhone", "address", "province", "city", "goodsDescription", "enable"};
        for (String key : keys) {
            // Skipping null keys means the edit screen sees no extra at all, rather than an empty
            // one.
            if (!data.isNull(key)) {
                intent.putExtra(key, data.optString(key));
            }
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_funcotion:
                // Nothing to edit until the detail has arrived.
                if (data != null) {
                    openEdit();
                }
                break;
        }
    }

    /**
     * Shows the loading panel and starts the image through LoadingUtil.
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading panel only.
     */
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
