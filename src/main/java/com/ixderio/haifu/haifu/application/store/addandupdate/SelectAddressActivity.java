/*
 * Loads the province and city tree once in onCreate, then lets the user pick a province, then a
 * city, and type a street line. The handler hides the loading panel on every reply and, for code
 * 6, parses the array into provinceList and the province list view. A province tap rebuilds the
 * city list and clears the chosen city. The confirm button checks the fields, caches the names,
 * and returns the ids. province and city hold the selection shared by the list handlers and
 * saveAddress.
 */
package com.ixderio.haifu.haifu.application.store.addandupdate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.store.pojo.City;
import com.ixderio.haifu.haifu.application.store.pojo.ProvinceBean;
import com.ixderio.haifu.haifu.application.store.storelist.StoreListServices;
import com.ixderio.haifu.haifu.base.component.utils.CityUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * Picks a province, one of its cities and a street line for a store. Returns result 1007 with the
 * String extras "province" and "city" (ids) and "address"; the names go to the "city"
 * preferences as "<cityId>c" and "<provinceId>p", where AddAndUpdateActivity looks them up.
 */
public class SelectAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result code the caller matches on; it is used instead of RESULT_OK.
     */
    private static final int RESULT_ADDRESS_CODE = 1007;
    /**
     * Parsed provinces in the same order as the rows of lvProvince, so a row position indexes
     * straight into it.
     */
    private ArrayList<ProvinceBean> provinceList = new ArrayList<>();
    /**
     * Province of the last tap; null until a province row is tapped.
     */
    private ProvinceBean province;
    /**
     * Chosen city; null until a city row is tapped after the latest province tap.
     */
    private City city;
    private ListView lvProvince, lvCity;
    private EditText etAddress;
    private LinearLayout ltLoadRefresh;
    private ImageView loadingImageView;

    /**
     * getCityProvince posts 6 with the raw data array, 3 with an error text, and the LogoutUtils
     * codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so errors and logout codes also remove the loading panel.
            loadingHide();
            switch (msg.what) {
                case 6:
                    setProvinces((JSONArray) msg.obj);
                    break;
                case 3:
                    ConstraintUtils.showMessageCenter(SelectAddressActivity.this, (String) msg.obj);
                    break;
                // The 1000–1111 codes are shared with LogoutUtils: 1000 shows the server's text,
                // 1002 a fixed failure text, and 1001 and 1111 hand off to LogoutUtils.
                case 1000:
                    ConstraintUtils.showMessageCenter(SelectAddressActivity.this, (String) msg.obj);
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent(SelectAddressActivity.this);
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter(SelectAddressActivity.this, "操作失败");
                    break;
                case 1111:
                    LogoutUtils.logout(SelectAddressActivity.this, handler);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        initView();
        // Empty string when no token has been saved.
        String token = MyInfoUtils.getInstance(this).getMySharedPreferences().getString("token", "");
        // Shown before the request goes out; the handler hides it when any reply arrives.
        loadingShow();
        new StoreListServices(handler, token).getCityProvince();
    }

    private void initView() {
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        Button toolSave = (Button) findViewById(R.id.btn_funcotion);
        toolSave.setOnClickListener(this);
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("选择地址");
            toolSave.setVisibility(View.VISIBLE);
            toolSave.setText("确定");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        etAddress = (EditText) findViewById(R.id.et_address);
        lvProvince = (ListView) findViewById(R.id.lv_province);
        lvCity = (ListView) findViewById(R.id.lv_city);
        // Single choice makes the radio-style rows keep one checked item per list.
        lvProvince.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvCity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for provinceList because the adapter was built from names
                // added in the same loop order.
                province = provinceList.get(position);
                // Dropping the old city stops a city of the previous province from being saved
                // with the new one.
                city = null;
                ArrayList<String> names = new ArrayList<>();
                for (City c : province.getCities()) {
                    names.add(c.getCityName());
                }
                // Without this, the check mark of the previous list's row would carry over to the
                // same row of the new list.
                lvCity.clearChoices();
                lvCity.setAdapter(new ArrayAdapter<>(SelectAddressActivity.this, android.R.layout.simple_list_item_single_choice, names));
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes province.getCities() because the name list was built from
                // it in order. province is set here, since the city list only gets rows after a
                // province tap.
                city = province.getCities().get(position);
            }
        });
    }

    /**
     * The array holds {id, name, cities: [{id, name}]} per province.
     */
    private void setProvinces(JSONArray array) {
        // Cleared so a repeated reply does not add the provinces twice.
        provinceList.clear();
        ArrayList<String> names = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonProvince = array.getJSONObject(i);
                ProvinceBean provinceBean = new ProvinceBean();
                provinceBean.setId(jsonProvince.getInt("id"));
                provinceBean.setName(jsonProvince.getString("name"));
                JSONArray jsonCities = jsonProvince.getJSONArray("cities");
                for (int j = 0; j < jsonCities.length(); j++) {
                    JSONObject jsonCity = jsonCities.getJSONObject(j);
                    City c = new City();
                    c.setCity(jsonCity.getInt("id"));
                    c.setCityName(jsonCity.getString("name"));
                    // Each city carries its parent's id and name as well.
                    c.setProvince(provinceBean.getId());
                    c.setProvinceName(provinceBean.getName());
                    provinceBean.getCities().add(c);
                }
                provinceList.add(provinceBean);
                names.add(provinceBean.getName());
            }
        } catch (JSONException e) {
            // A bad entry ends parsing. Provinces read before it stay in provinceList and are
            // still listed, because the adapter is set after the catch.
            ConstraintUtils.showMessageCenter(this, "操作失败");
        }
        // Row i of this list corresponds to provinceList.get(i).
        lvProvince.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_funcotion:
                saveAddress();
                break;
        }
    }

    private void saveAddress() {
        // Trimmed, so an address of only spaces counts as empty.
        String address = etAddress.getText().toString().trim();
        // The selection is checked before the text, so with neither filled in only the selection
        // message shows.
        if (province == null || city == null) {
            ConstraintUtils.showMessageCenter(this, "请选择省份和城市");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ConstraintUtils.showMessageCenter(this, "请填写详细地址");
            return;
        }
        // Ids with a type suffix keep cities and provinces apart in one preferences file: city 12
        // is stored as "12c" and province 3 as "3p". commit writes synchronously, before the
        // activity finishes.
        CityUtils.getInstance(this).getEditor()
                .putString(city.getCity() + "c", city.getCityName())
                .putString(province.getId() + "p", province.getName())
                .commit();
        Intent intent = new Intent();
        // Ids are sent as Strings, not ints.
        intent.putExtra("city", String.valueOf(city.getCity()));
        intent.putExtra("province", String.valueOf(province.getId()));
        intent.putExtra("address", address);
        setResult(RESULT_ADDRESS_CODE, intent);
        finish();
    }

    /**
     * Starts the loading image through LoadingUtil and shows its panel.
     */
    public void loadingShow() {
        LoadingUtil.loadingShow(this, loadingImageView);
        ltLoadRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the panel; the image's animation is left to LoadingUtil.
     */
    public void loadingHide() {
        ltLoadRefresh.setVisibility(View.GONE);
    }
}
