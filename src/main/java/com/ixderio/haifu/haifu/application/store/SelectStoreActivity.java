/*
 * Lets the user pick one store or all stores, and returns the choice to the caller through
 * setResult with code 1001 and the extras storeName and storeId. The store list comes from a POST
 * to the city-store-name endpoint, filtered by the search box text. The first request runs from
 * onCreate, and each edit of the box sends another. The response's data object is flattened into
 * one list of StroeNameSum rows, a header row per key followed by its stores; StoreNameAdapter
 * renders that list, and the click handler lets only store rows respond. Network work runs on
 * OkHttp's threads, and only the adapter swap runs on the UI thread.
 */
package com.ixderio.haifu.haifu.application.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.http.bean.StoreNameDetailBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StroeNameSum;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class SelectStoreActivity extends AppCompatActivity {

    private static final int EMPLOYEE_RESULT_CODE = 1002;
    private EditText etStorename;
    /**
     * Sent with every selection, both a single store and all stores, so the caller tells them
     * apart by storeId.
     */
    private final Integer RESULT_CODE = 1001;
    private Context context;
    /**
     * Built once when the activity is constructed, from the base URL at that moment.
     */
    private String url = InternetUtils.getBaseUrl() + "/store/app/city-store-name";
    private ListView storeListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);

        this.context = this;


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        TextView tvStoreAll = (TextView) findViewById(R.id.tv_store_all);
        etStorename = (EditText) findViewById(R.id.et_storename);

        title.setText("选择门店");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        storeListView = (ListView) findViewById(R.id.list_storeitem);
        // Runs the first load with the box's current text and installs the click handler; the
        // watcher is attached afterwards, so this call does not come from it.
        getDataAndClick();
        etStorename.addTextChangedListener(watcher);
        tvStoreAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("storeName", "全部门店");
                // -1 marks the all-stores choice in the storeId extra.
                intent.putExtra("storeId", -1);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
    }

    /**
     * Starts a new request and sets the item click listener again; setOnItemClickListener replaces
     * any earlier listener, so repeated calls leave one handler.
     */
    private void getDataAndClick() {
        getData();

        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so this cast holds while
                // the list's adapter is a StoreNameAdapter.
                StroeNameSum itemAtPosition = (StroeNameSum) parent.getItemAtPosition(position);
                if (TextUtils.isEmpty(itemAtPosition.key1)){//内容条目，分类条目不响应
                    if (itemAtPosition.value1.storeName!=null){
                        String storeName = itemAtPosition.value1.storeName;
                        int storeId = itemAtPosition.value1.storeId;
                        Intent intent = new Intent();
                        intent.putExtra("storeName", storeName);
                        intent.putExtra("storeId", storeId);
                        setResult(RESULT_CODE, intent);
                        finish();
                    }

                }

            }
        });
    }

    /**
     * 访问服务器获取门店名称
     */
    public void getData() {
        // Each request fills its own list, set on the screen only on the UI thread, so requests in
        // flight together never share a list and the adapter on screen keeps its own.
        final ArrayList<StroeNameSum> stroeNameSumList = new ArrayList<>();
        // The current box text is sent as the storeName filter; an empty box sends an empty
        // filter.
        String storeName = etStorename.getText().toString();
        RequestBody formBody = new FormBody.Builder()
                .add("storeName", storeName)
                .build();
        SharedPreferences mySharedPreferences = MyInfoUtils.getInstance(this).getMySharedPreferences();
        // Falls back to the literal string "null" when no token is saved, and the next check uses
        // that string as its marker for a missing token.
        String token = mySharedPreferences.getString("token", "null");
        if (token.equals("null")) {
            finish();
        }
        // The token goes in a header, and the filter goes in a form-encoded POST body.
        Request request = new Request.Builder().url(url).addHeader("token", token).post(formBody).build();

        // enqueue returns at once, and its callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // string() reads the whole body into memory and can be called only once per
                // response.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // When success is false, nothing is built and the list on screen stays as it
                    // was.
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Flattening example: data {"A":[s1,s2],"B":[s3]} becomes A, s1, s2, B,
                        // s3, in the order keys() yields the keys. Each key becomes a header row
                        // with a null value1, and each array entry becomes a row with an empty
                        // key1, which is how StoreNameAdapter and the click handler tell them
                        // apart.
                        Iterator<String> keys = data.keys();
                        int i = 0;
                        while (keys.hasNext()) {
                            String s = keys.next().toString();
                            StroeNameSum sNs = new StroeNameSum();
                            sNs.key1 = s;
                            sNs.value1 = null;
                            stroeNameSumList.add(sNs);

                            JSONArray jsArry = data.getJSONArray(s);
                            for (int j = 0; j < jsArry.length(); j++) {
                                StoreNameDetailBean storeNameDetailBean = new StoreNameDetailBean();
                                // getJSONArray throws when a key's value is not an array, and
                                // getString or getInt throws when a store lacks a field; either
                                // sends the whole response to the catch below, and nothing new is
                                // shown.
                                storeNameDetailBean.storeName = jsArry.getJSONObject(j).getString("storeName");
                                storeNameDetailBean.city = jsArry.getJSONObject(j).getString("city");
                                storeNameDetailBean.mobilePhone = jsArry.getJSONObject(j).getString("mobilePhone");
                                storeNameDetailBean.storeId = jsArry.getJSONObject(j).getInt("storeId");
                                StroeNameSum sNS = new StroeNameSum();
                                sNS.key1 = "";
                                sNS.value1 = storeNameDetailBean;
                                stroeNameSumList.add(sNS);
                            }
                            i++;
                            System.out.println(s);
                        }
                        // Views may only be touched on the UI thread, so the adapter is built and
                        // set there. Each response installs a new adapter, so whichever response
                        // arrives last decides the list shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StoreNameAdapter adapter = new StoreNameAdapter(SelectStoreActivity.this, stroeNameSumList);
                                storeListView.setAdapter(adapter);
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }

    //输入框监听
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including each typed character, sends a new request and registers the
            // click listener again.
            getDataAndClick();
        }
    };
    /**
     * Timeouts are 5000 milliseconds.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * Codes 1000 and 1003 show the String carried in obj, 1002 shows a fixed failure text, 1001
     * calls LogoutUtils.logoutClearContent, and 1111 passes this handler to LogoutUtils.logout.
     */
    private Handler handlerStore = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //访问失败
                case 1002:
                    ConstraintUtils.showMessageCenter(SelectStoreActivity.this, "操作失败");
                    break;
                case 1000:
                    // obj must be a String for this code, since any other type makes the cast
                    // throw ClassCastException.
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(SelectStoreActivity.this, errMsgLogout);
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter(SelectStoreActivity.this, errMsg);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(SelectStoreActivity.this);
                    break;
                case 1111:
                    LogoutUtils.logout(SelectStoreActivity.this, handlerStore);
                    break;
                default:
                    break;
            }
        }
    };


}
