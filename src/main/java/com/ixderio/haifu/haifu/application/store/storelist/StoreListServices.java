/*
 * Sends the store-management HTTP calls. Each public method builds a POST carrying the token
 * header, sends it asynchronously through one OkHttpClient, and reports back by posting Message
 * codes to the handler given at construction. Each reply is a JSON object with a success flag: on
 * success its data is parsed or passed on; otherwise LogoutUtils is consulted first, and most
 * methods then send err_msg if it returns false. A network failure posts code 3. The callbacks run
 * on OkHttp's threads, and the handler delivers results to its own thread.
 */
package com.ixderio.haifu.haifu.application.store.storelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.application.store.pojo.City;
import com.ixderio.haifu.haifu.application.store.pojo.Store;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListServices {
    /**
     * These are Message.what codes read by the handler. Methods also use the literals 4, 6 and 9,
     * and one code can mean different outcomes in different methods: 2 is a refusal in
     * getStoreList but the success result of getStoreDetail and updateAndAdd, and 6 means no
     * cities in getCityList but success in getCityProvince and upLoadFile.
     */
    private static final int QRCODE_LIST_SUCCESS = 1;
    private static final int ORDER_LIST_FAIL = 2;
    private static final int INTERNET_FAIL = 3;
    private static final int QRCODE_EMPLOYEE_SUCCESS = 5;
    private static final int ORDER_EMPLOYEE_FAIL = 7;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Handler handler;
    /**
     * baseUrl is read once per instance, so the endpoint URLs below stay fixed for the object's
     * lifetime.
     */
    private String baseUrl = InternetUtils.getBaseUrl();
    private String storeListUrl = baseUrl + "/store/app/search";
    private String getCityUlr = baseUrl + "/store/app/obtain-district";
    private String disableUrl = baseUrl + "/store/app/disable";
    private String enableUrl = baseUrl + "/store/app/enable";
    private String updateUrl = baseUrl + "/store/app/edit";
    private String saveUrl = baseUrl + "/store/app/create";
    /**
     * formBody is shared by every method and overwritten on each call; each request keeps the body
     * it was built with.
     */
    private RequestBody formBody;
    private Integer pageNo;
    private Integer status;
    /**
     * storeId stays -1 unless the three-argument constructor sets it.
     */
    private Integer storeId = -1;
    /**
     * The same list object is cleared and refilled on each non-empty search reply and sent as
     * msg.obj. A receiver that keeps an earlier message therefore sees the contents of later
     * replies.
     */
    private ArrayList<Store> storedeList = new ArrayList<>();
    /**
     * Like storedeList, this one list object is refilled by each getCityList reply and sent in its
     * success message.
     */
    private ArrayList<City> cityList = new ArrayList<>();
    /**
     * Both timeouts are given in milliseconds, so each allows 5 seconds.
     */
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000, TimeUnit.MILLISECONDS).build();
    /**
     * One builder is kept for the object's lifetime and passed to ConstraintUtils.formateRequest
     * by getStoreList and updateAndAdd; an OkHttp FormBody.Builder keeps every field added to it.
     */
    FormBody.Builder builder = new FormBody.Builder();
    private String token;

    /**
     * token is sent in the token header of every request this object makes.
     */
    public StoreListServices(Handler handler, String token)
    {
        this.handler = handler;
        this.token = token;
    }
    public StoreListServices(Handler handler, String token,int storeId)
    {
        this.handler = handler;
        this.token = token;
        this.storeId = storeId;
    }


    /**
     * Posts the search form built from storeListRequetstInfo. The handler gets code 1 with the
     * parsed stores, 4 when totalCount is 0, 2 with err_msg on a refused request, or 3 on network
     * failure.
     */
    public void getStoreList(HashMap<String, String> storeListRequetstInfo) {
        formBody = ConstraintUtils.formateRequest(builder, storeListRequetstInfo);
        Request request = new Request.Builder()
                .url(storeListUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(INTERNET_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole reply and can be called only once. A non-JSON
                // body, or a missing success key, throws JSONException, which is only printed, so
                // the handler gets no message.
                String string = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        // A successful reply whose data is null sends no message.
                        if (!jsonObjectData.isNull("data")) {
                            JSONObject jsonData = jsonObjectData.getJSONObject("data");
                            JSONObject jsonPage = jsonData.getJSONObject("page");
                            int totalCount = jsonPage.getInt("totalCount");
                            int pageno = jsonPage.getInt("pageNO");
                            if (totalCount == 0) {
                                handler.sendEmptyMessage(4);
                            } else {
                                // The list is cleared only when the page has stores; the
                                // totalCount 0 path leaves the previous contents as they were.
                                storedeList.clear();
                                JSONArray storeSearchDto = jsonData.getJSONArray("storeSearchDto");
                                int len = storeSearchDto.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonStore = storeSearchDto.getJSONObject(i);
                                    Store store = new Store();
                                    store.setId(jsonStore.getInt("id"));
                                    store.setStoreName(jsonStore.getString("storeName"));
                                    // storeLogo is optional and stays unset when null. The other
                                    // fields are read with getInt or getString, so a missing one
                                    // throws JSONException and aborts the whole reply.
                                    if(!jsonStore.isNull("storeLogo")){
                                        store.setStoreLogo(jsonStore.getString("storeLogo"));
                                    }
                                    store.setMobilePhone(jsonStore.getString("mobilePhone"));
                                    store.setEnable(jsonStore.getInt("enable"));
                                    store.setStoreNo(jsonStore.getString("storeNo"));
                                    store.setStoreName(jsonStore.getString("storeName"));
                                    storedeList.add(store);
                                }
                                msg.obj = storedeList;
                                msg.what = QRCODE_LIST_SUCCESS;
                                handler.sendMessage(msg);
                            }
                        }
                    } else {
                        // A true result means the reply was handled inside sendErrMsgYourself;
                        // only false goes on to send err_msg.
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObjectData,handler);
                        if (!isTokenOutOfDate) {
                            msg.obj = jsonObjectData.getString("err_msg");
                            msg.what = ORDER_LIST_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //获取城市列表
    public void getCityList() {
        // Fetches districts for filtering. The handler gets code 6 with a "no cities" text when
        // districtDto is null, code 5 with the list otherwise, 7 on a refused request, or 3 on
        // network failure.
        formBody = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .url(getCityUlr)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(INTERNET_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        if (!jsonObjectData.isNull("data")) {
                            JSONObject jsonData = jsonObjectData.getJSONObject("data");
                            if (jsonData.isNull("districtDto")) {
                                msg.obj="暂无城市";
                                msg.what=6;
                                handler.sendMessage(msg);
                            } else {
                            JSONArray cityJSONarray = jsonData.getJSONArray("districtDto");
                            cityList.clear();
                            int len = cityJSONarray.length();
                                // Starting at -1 puts one added entry first: city and province -1
                                // with the name 全部 (all), ahead of the server's districts. Two
                                // districts from the server therefore give three entries, for
                                // indices -1, 0 and 1.
                                for (int i = -1; i < len; i++) {
                                    City city=new City();
                                    if (i >= 0) {
                                        JSONObject jsonCity = cityJSONarray.getJSONObject(i);
                                        city.setCity(jsonCity.getInt("city"));
                                        city.setProvince(jsonCity.getInt("province"));
                                        city.setCityName(jsonCity.getString("cityName"));
                                        city.setProvinceName(jsonCity.getString("provinceName"));
                                    }else {
                                        city.setCity(-1);
                                        city.setProvince(-1);
                                        city.setCityName("全部");
                                    }
                                    cityList.add(city);
                                }
                                msg.obj = cityList;
                                msg.what = QRCODE_EMPLOYEE_SUCCESS;
                                handler.sendMessage(msg);
                            }
                        }
                    }else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObjectData,handler);
                        if(!isTokenOutOfDate){
                            msg.obj = jsonObjectData.getString("err_msg");
                            msg.what = ORDER_EMPLOYEE_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    //门店启用/禁用状态修改上传
    public void updateEnable(final Integer enable, Integer storeId) {
        // A non-zero enable posts to enableUrl and 0 posts to disableUrl; both send the same
        // storeId field.
        String url = null;
        if (enable != 0) {// 当前为禁用时启用，启用时禁用
            url=enableUrl;
            formBody = new FormBody.Builder()
                    .add("storeId", storeId.toString())
                    .build();
        }else {
            url=disableUrl;
            formBody = new FormBody.Builder()
                    .add("storeId", storeId.toString())
                    .build();
        }
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(INTERNET_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        // The enable value the caller passed is sent back with code 9, so the
                        // receiver can tell which of the two requests succeeded.
                        msg.obj=enable;
                        msg.what=9;
                        handler.sendMessage(msg);
                    }else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObjectData,handler);
                        if(!isTokenOutOfDate){
                            msg.obj = jsonObjectData.getString("err_msg");
                            // A refusal posts code 7 here, the same as in getCityList.
                            msg.what = ORDER_EMPLOYEE_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //获取门店所有信息
    public void getStoreDetail(String storeId) {
        // On success this posts code 2 with the data JSONObject. A refusal posts code 3 with
        // err_msg, the same code a network failure uses with its 网络异常 (network error) text.
        String storeDetailUrl = baseUrl + "/store/app/info";
        formBody = new FormBody.Builder()
                .add("storeId", storeId)
                .build();
        Request request = new Request.Builder()
                .url(storeDetailUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        msg.obj = jsonObjectData.getJSONObject("data");
                        msg.what = ORDER_LIST_FAIL;
                        handler.sendMessage(msg);
                    } else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObjectData,handler);
                        if(!isTokenOutOfDate){
                            msg.obj = jsonObjectData.getString("err_msg");
                            msg.what = INTERNET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse returns with no message to the handler.
                    return;
                }
            }
        });
    }
    //获取所有城市与省份
    public void getCityProvince() {
        // On success this posts code 6 with the data array passed on unparsed; refusals and
        // failures post code 3.
        String getCityProvincelUrl = baseUrl + "/cities/app/search-provinces-and-cities";
        formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(getCityProvincelUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        msg.obj = jsonObjectData.getJSONArray("data");
                        msg.what = 6;
                        handler.sendMessage(msg);
                    } else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObjectData,handler);
                        if(!isTokenOutOfDate){
                            msg.obj = jsonObjectData.getString("err_msg");
                            msg.what = INTERNET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    return;
                }
            }
        });
    }
    /**
     * update true posts the map to the edit endpoint and false posts it to create. Success posts
     * code 2 with no obj, and a refusal or network failure posts code 3.
     */
    public void updateAndAdd(HashMap storedetail, final Boolean update) {
        // The shared builder is used here just as in getStoreList. update must not be null,
        // because unboxing it in the if throws NullPointerException.
        formBody = ConstraintUtils.formateRequest(builder, storedetail);
        String Url=null;
        if (update){
            Url=updateUrl;
        }else {
            Url=saveUrl;
        }
        Request request = new Request.Builder()
                .url(Url)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        msg.what = ORDER_LIST_FAIL;
                        handler.sendMessage(msg);
                    } else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObjectData,handler);
                        if(!isTokenOutOfDate){
                            msg.obj = jsonObjectData.getString("err_msg");
                            msg.what = INTERNET_FAIL;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    return;
                }
            }
        });
    }
    /**
     * Uploads the file at the path fileName as the multipart field file. On success the handler
     * gets code 6 with the data object.
     */
    public void upLoadFile(Context context, String fileName) {
        String upLoadFileString = InternetUtils.getBaseUrl() + "/main/app/upload-file";
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        File file = new File(fileName);
        // OkHttp reads the file only when the request body is written. A missing or unreadable
        // file therefore shows up through onFailure as code 3, not as an exception here.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        // The full path given is also sent as the part's filename.
        requestBody.addFormDataPart("file", fileName, body);
        //文件上传上报地址
        Request request = new Request.Builder().url(upLoadFileString).post(requestBody.build()).addHeader("token", token).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.obj = "网络异常";
                msg.what = INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObjectData = new JSONObject(string);
                    if (jsonObjectData.getBoolean("success")) {
                        JSONObject data = jsonObjectData.getJSONObject("data");
                        Message msg = Message.obtain();
                        msg.what = 6;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } else {
                        // Unlike the other methods, a refusal is passed only to
                        // LogoutUtils.sendErrMsg, with no err_msg message sent from here; a parse
                        // failure is ignored.
                        LogoutUtils.sendErrMsg(jsonObjectData,handler);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
}
