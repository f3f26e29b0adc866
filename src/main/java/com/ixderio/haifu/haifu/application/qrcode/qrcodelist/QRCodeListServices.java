/*
 * Sends token-authenticated form POSTs for a QR-code list screen and reports each outcome to the
 * caller's Handler as a Message whose what code names the result. A constructor picks the endpoint
 * URLs from the role (0 or 1) and stores the search filters. Each public method then rebuilds the
 * shared formBody, enqueues the request on the OkHttp client and parses the JSON reply on OkHttp's
 * callback thread. Most methods first pass replies with success false to
 * LogoutUtils.sendErrMsgYourself, which decides whether a failure message is still sent here.
 * Parsed results go into list fields that are reused across calls, so each reply clears and
 * refills the same list instance it hands over.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.os.Handler;
import android.os.Message;

import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码首页的服务类
 */

public class QRCodeListServices {


    /**
     * Receives every result Message; which thread handles them depends on this Handler's looper,
     * since the callbacks that send them run on OkHttp's threads.
     */
    private Handler handler;//回调接口
    /**
     * Chooses the URLs in the constructors and the form fields in getQRCodeList and the employee
     * lookups: 0 sends storeId, any other value omits it.
     */
    private Integer role;//角色
    /**
     * Sent as the "token" header on every request.
     */
    private String token;//令牌

    /**
     * Stays -1 when the three-argument constructor is used, and with role 0 that value is still
     * sent as storeId "-1".
     */
    private Integer storeId = -1;//商铺id
    /**
     * storeUserId, status and pageNo are set only by the nine-argument constructor, and
     * getQRCodeList needs all three because it calls toString on each.
     */
    private Integer storeUserId;//员工id
    /**
     * Optional filter: when null, getQRCodeList leaves the qrcodeName form field out entirely.
     */
    private String qrcodeName;//二维码名称
    private String storeName;//所属门店名称
    /**
     * Sent as the "enable" form field.
     */
    private Integer status;//二维码状态
    /**
     * Sent as page.pageNO; each page asks for 20 entries.
     */
    private Integer pageNo;//页码

    /**
     * Read once per instance; every endpoint is this prefix plus a path.
     */
    private String baseUrl = InternetUtils.getBaseUrl();
    //二维码列表url
    private String qrcodeListUrl;
    //获取员工名字列表url
    private String getEmployeeUlr;

    /**
     * Shared by all methods and replaced by each call before its Request is built; a built Request
     * keeps the body it was given, so a later call does not alter a request already enqueued.
     */
    private RequestBody formBody;//post表单

    /**
     * Cleared and refilled by each reply that has entries; the same instance is sent as msg.obj
     * every time.
     */
    private ArrayList<QRCode> qrcodeList = new ArrayList<>();//二维码List
    /**
     * Filled by both employee lookups, so whichever reply arrives last decides what it holds.
     */
    private ArrayList<Employee> employeeList = new ArrayList<>();//员工名字List
    /**
     * Filled only by getSelectQRCodeList.
     */
    private ArrayList<QRCode> selectQRCodeList = new ArrayList<>();//查询二维码List
    //二维码列表 成功、失败码
    private static final int QRCODE_LIST_SUCCESS=1;//二维码列表成功状态
    /**
     * Code 2: the list request returned success false and sendErrMsgYourself returned false; obj
     * holds err_msg.
     */
    private static final int ORDER_LIST_FAIL=2;//订单列表失败

    //网络异常
    private static final int INTERNET_FAIL=3;//网络错误

    /**
     * Code 5 also reports the getSelectQRCodeList result, so a receiver can tell the two apart
     * only by which method it called.
     */
    private static final int QRCODE_EMPLOYEE_SUCCESS=5;//员工信息成功
    /**
     * Code 7 carries err_msg for failed employee lookups, getSelectQRCodeList and updateEnable.
     */
    private static final int ORDER_EMPLOYEE_FAIL=7;//员工信息失败

    //商铺二维码禁用、启用
    private String disableUrl;
    private String enableUrl;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Both timeouts are given in TimeUnit.MILLISECONDS.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS).build();

    /**
     * 构造方法
     */
    public QRCodeListServices(Handler handlerQRCode, String token, int role) {
        this.handler = handlerQRCode;
        this.token = token;
        this.role = role;
        // Role 0 uses the search endpoints and role 1 the store-prefixed ones; any other role
        // leaves both URLs null.
        switch (role) {
            case 0:
                qrcodeListUrl = baseUrl + "/qrcode/app/search";//二维码列表

                getEmployeeUlr=baseUrl+"/qrcode/app/search-user-realname";//员工名字列表

                break;
            case 1:
                qrcodeListUrl = baseUrl + "/qrcode/app/store-search";

                getEmployeeUlr=baseUrl+"/qrcode/app/store-search-user-realname";//员工名字列表

                break;
        }



    }


    //带商铺id的构造方法
    public QRCodeListServices(Handler handlerQRCode, String token, int role,int storeId) {
        // Same as the three-argument form but with an explicit storeId, which role 0 sends to the
        // employee lookups.
        this.handler = handlerQRCode;
        this.token = token;
        this.role = role;
        this.storeId=storeId;
        switch (role) {
            case 0:
                qrcodeListUrl = baseUrl + "/qrcode/app/search";//二维码列表

                getEmployeeUlr=baseUrl+"/qrcode/app/search-user-realname";//员工名字列表

                break;
            case 1:
                qrcodeListUrl = baseUrl + "/qrcode/app/store-search";

                getEmployeeUlr=baseUrl+"/qrcode/app/store-search-user-realname";//员工名字列表

                break;
        }



    }

    /**
     * 二维码列表构造方法
     *
     * @param storeId       商铺id
     * @param storeUserId   员工id
     * @param qrcodeName    二维码名称
     * @param storeName     所属门店名称
     * @param status        二维码状态
     * @param pageNO        分页
     */

    public QRCodeListServices(Handler handlerQRCode, String token, int role,int storeId, float storeUserId,
                              String qrcodeName, String storeName, int status, int pageNO) {
        this.handler = handlerQRCode;
        this.token = token;
        this.role = role;
        this.storeId=storeId;
        // The float is truncated toward zero, so 7.9f becomes 7.
        this.storeUserId = (int) storeUserId;
        this.qrcodeName = qrcodeName;
        this.storeName = storeName;
        this.status = status;
        this.pageNo = pageNO;
        // Only this constructor sets disableUrl and enableUrl, so updateEnable needs an instance
        // built here.
        switch (role) {
            case 0:
                qrcodeListUrl = baseUrl + "/qrcode/app/search";//二维码列表

                getEmployeeUlr=baseUrl+"/qrcode/app/search-user-realname";//员工名字列表

                disableUrl=baseUrl+"/qrcode/app/disable";//禁用
                enableUrl=baseUrl+"/qrcode/app/enable";//启用
                break;
            case 1:
                qrcodeListUrl = baseUrl + "/qrcode/app/store-search";

                getEmployeeUlr=baseUrl+"/qrcode/app/store-search-user-realname";//员工名字列表
                disableUrl=baseUrl+"/qrcode/app/store-disable";//禁用
                enableUrl=baseUrl+"/qrcode/app/store-enable";//启用
                break;
        }
    }






    /**
     * 获取二维码列表
     */
    public void getQRCodeList() {
    // Role 0 adds storeId, other roles send only user, status and paging fields, and each branch
    // adds qrcodeName only when it is non-null. Example: role 1, storeUserId 3, status 1, pageNo
    // 2, no name gives storeUserId=3, enable=1, page.pageNO=2, page.everyPageCount=20.
    switch (role){
        case 0:
            if (qrcodeName==null) {
                formBody = new FormBody.Builder()
                        .add("storeId",storeId.toString())
                        .add("storeUserId", storeUserId.toString())
                        .add("enable", status.toString())
                        .add("page.pageNO", pageNo.toString())
                        .add("page.everyPageCount", 20 + "")
                        .build();
            } else {
                formBody = new FormBody.Builder()
                        .add("storeId",storeId.toString())
                        .add("storeUserId", storeUserId.toString())
                        .add("enable", status.toString())
                        .add("qrcodeName", qrcodeName)
                        .add("page.pageNO", pageNo.toString())
                        .add("page.everyPageCount", 20 + "")
                        .build();
            }
            break;
        default:
        if (qrcodeName==null) {
            formBody = new FormBody.Builder()
                    .add("storeUserId", storeUserId.toString())
                    .add("enable", status.toString())
                    .add("page.pageNO", pageNo.toString())
                    .add("page.everyPageCount", 20 + "")
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("storeUserId", storeUserId.toString())
                    .add("qrcodeName", qrcodeName)
                    .add("enable", status.toString())
                    .add("page.pageNO", pageNo.toString())
                    .add("page.everyPageCount", 20 + "")
                    .build();
        }
            break;
    }



        Request request = new Request.Builder()
                .url(qrcodeListUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        // enqueue returns at once; the result arrives later through one of the two callback
        // methods.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or timeout failure: code 3 with no obj.
                handler.sendEmptyMessage(INTERNET_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    Message msg = Message.obtain();
                    // A non-JSON body or a missing success key throws JSONException, which is only
                    // printed, so the handler gets no message.
                    JSONObject jsonObject = new JSONObject(toJson);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // A successful reply with null or absent data sends nothing.
                        if (!jsonObject.isNull("data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONObject jsonPage = jsonData.getJSONObject("page");
                            int totalCount = jsonPage.getInt("totalCount");
                            // The value is discarded, but a missing pageNO still throws and ends
                            // parsing.
                            jsonPage.getInt("pageNO");
                            // A totalCount of 0 sends bare code 4 and leaves qrcodeList as it was.
                            if (totalCount == 0) {
                                handler.sendEmptyMessage(4);
                            } else {
                                // Cleared before filling so entries from an earlier page do not
                                // remain.
                                qrcodeList.clear();
                                JSONArray qrcodeSearchDto = jsonData.getJSONArray("qrcodeSearchDto");
                                int len = qrcodeSearchDto.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonQRcode = qrcodeSearchDto.getJSONObject(i);
                                    QRCode qrCode = new QRCode();
                                    qrCode.setId(jsonQRcode.getInt("id"));
                                    qrCode.setQrcodeUrl(jsonQRcode.getString("qrcodeUrl"));
                                    qrCode.setQrcodeName(jsonQRcode.getString("qrcodeName"));
                                    // The double amount is narrowed to float.
                                    qrCode.setAmount((float) jsonQRcode.getDouble("amount"));
                                    // A null or missing realname becomes an empty string, so the
                                    // field is never null.
                                    if (!jsonQRcode.isNull("realname")) {
                                        qrCode.setRealname(jsonQRcode.getString("realname"));
                                    } else {
                                        qrCode.setRealname("");
                                    }
                                    qrCode.setEnable(jsonQRcode.getInt("enable"));
                                    qrCode.setStoreName(jsonQRcode.getString("storeName"));

                                    qrcodeList.add(qrCode);
                                }

                                // Holds only this page's entries, one per element of
                                // qrcodeSearchDto, not totalCount items.
                                msg.obj = qrcodeList;
                                msg.what = QRCODE_LIST_SUCCESS;
                                handler.sendMessage(msg);


                            }
                        }
                    } else {
                        // sendErrMsgYourself gets the parsed reply and the handler; when it
                        // returns true this method sends nothing more.
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                        if (!isTokenOutOfDate) {
                            msg.obj = jsonObject.getString("err_msg");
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




    /**
     * 获取员工列表
     */
    public void getEmployeeList() {
    // Role 0 posts storeId; every other role posts an empty form.
    switch (role){
        case 0:
            formBody = new FormBody.Builder()
                    .add("storeId",storeId.toString())
                    .build();
            break;
        default:
            formBody = new FormBody.Builder()
                    .build();
            break;

    }



        Request request = new Request.Builder()
                .url(getEmployeeUlr)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike getQRCodeList, the network failure here carries the text "网络异常" in obj.
                Message msg=Message.obtain();
                msg.obj="网络异常";
                msg.what=INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String toJson = response.body().string();
                try {
                    Message msg=Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        if (!jsonObject.isNull("data")){
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // A null or absent storeUserRealnameDto sends code 6 with "暂无员工",
                            // while an empty array still sends code 5 with a list holding only the
                            // "全部" entry.
                            if(!jsonData.isNull("storeUserRealnameDto")){
                                JSONArray qrcodeSearchEmployee = jsonData.getJSONArray("storeUserRealnameDto");
                                employeeList.clear();
                                int len=qrcodeSearchEmployee.length();
                                //此处负值是为了插入全部选项
                                for (int i = -1; i < len; i++) {
                                    Employee employee = new Employee();
                                    if (i>=0){
                                        JSONObject jsonQRcode=qrcodeSearchEmployee.getJSONObject(i);
                                        employee.setId(jsonQRcode.getInt("storeUserId"));
                                        employee.setName(jsonQRcode.getString("realname"));
                                    }else {
                                        employee.setName("全部");
                                        // The "全部" entry takes id -1 from the loop counter.
                                        employee.setId(i);
                                    }
                                    employeeList.add(employee);
                                }
                                msg.obj=employeeList;
                                msg.what=QRCODE_EMPLOYEE_SUCCESS;
                                handler.sendMessage(msg);
                            }else{
                                msg.obj="暂无员工";
                                msg.what=6;
                                handler.sendMessage(msg);
                            }
                        }
                    }else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                        if (!isTokenOutOfDate) {
                            msg.obj = jsonObject.getString("err_msg");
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
    /**
     * 获取员工列表 第二套（不含全部选项）
     */
    public void getEmployeeListTow() {
        // Same request and reply codes as getEmployeeList; only the list building differs.
        switch (role){
            case 0:
                formBody = new FormBody.Builder()
                        .add("storeId",storeId.toString())
                        .build();
                break;
            default:
                formBody = new FormBody.Builder()
                        .build();
                break;

        }



        Request request = new Request.Builder()
                .url(getEmployeeUlr)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg=Message.obtain();
                msg.obj="网络异常";
                msg.what=INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String toJson = response.body().string();
                try {
                    Message msg=Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        if (!jsonObject.isNull("data")){
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if(!jsonData.isNull("storeUserRealnameDto")){
                                JSONArray qrcodeSearchEmployee = jsonData.getJSONArray("storeUserRealnameDto");
                                employeeList.clear();
                                int len=qrcodeSearchEmployee.length();

                                // No leading entry is added, so every id comes from storeUserId,
                                // and an empty array gives an empty list with code 5.
                                for (int i = 0; i < len; i++) {
                                    Employee employee = new Employee();
                                        JSONObject jsonQRcode=qrcodeSearchEmployee.getJSONObject(i);
                                        employee.setId(jsonQRcode.getInt("storeUserId"));
                                        employee.setName(jsonQRcode.getString("realname"));

                                    employeeList.add(employee);
                                }
                                msg.obj=employeeList;
                                msg.what=QRCODE_EMPLOYEE_SUCCESS;
                                handler.sendMessage(msg);
                            }else{
                                msg.obj="暂无员工";
                                msg.what=6;
                                handler.sendMessage(msg);
                            }
                        }
                    }else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                        if (!isTokenOutOfDate) {
                            msg.obj = jsonObject.getString("err_msg");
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

    /**
     * 获取查询二维码列表
     */
    public void getSelectQRCodeList(String id) {
        // The URL does not depend on role, and the id is posted exactly as given.
        String selectQRCodeUrl=baseUrl+"/store/app/search-qrcode-name";
        formBody = new FormBody.Builder()
                .add("storeId",id)
                .build();
        Request request = new Request.Builder()
                .url(selectQRCodeUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg=Message.obtain();
                msg.obj="网络异常";
                msg.what=INTERNET_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String toJson = response.body().string();
                try {
                    Message msg=Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        if (!jsonObject.isNull("data")){
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if(!jsonData.isNull("searchQrcodeNameDto")){
                                JSONArray searchQrcodeNames = jsonData.getJSONArray("searchQrcodeNameDto");
                                selectQRCodeList.clear();
                                int len=searchQrcodeNames.length();
                                for (int i = 0; i < len; i++) {
                                    QRCode qrCode = new QRCode();
                                        JSONObject jsonQRcode=searchQrcodeNames.getJSONObject(i);
                                        qrCode.setId(jsonQRcode.getInt("qrcodeId"));
                                        qrCode.setQrcodeName(jsonQRcode.getString("qrcodeName"));
                                    selectQRCodeList.add(qrCode);
                                }
                                //如果二维码列表大于0则显示二维码列表
                                if(selectQRCodeList.size()>0){
                                    msg.obj=selectQRCodeList;
                                    msg.what=QRCODE_EMPLOYEE_SUCCESS;
                                    handler.sendMessage(msg);
                                }else{
                                    //无二维码
                                    msg.obj="暂无二维码";
                                    msg.what=6;
                                    handler.sendMessage(msg);
                                }

                            }else{
                                msg.obj="暂无二维码";
                                msg.what=6;
                                handler.sendMessage(msg);
                            }
                        }
                    }else {
                            // This method skips sendErrMsgYourself and always sends err_msg as
                            // code 7.
                            msg.obj = jsonObject.getString("err_msg");
                            msg.what = ORDER_EMPLOYEE_FAIL;
                            handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    // 二维码管理 list ---end ----

    /**
     * 二维码启动禁用相关operation
     */
    public void updateEnable(final Integer enable, Integer qrcodeId) {
        // Any nonzero enable posts to enableUrl and 0 posts to disableUrl, with qrcodeId as the
        // only field either way; for example, enable 1 goes to enableUrl.
        String updateUrl;
        if (enable!=0){// 当前为禁用时启用，启用时禁用
            updateUrl=enableUrl;
            formBody = new FormBody.Builder()
                    .add("qrcodeId",qrcodeId.toString())
                    .build();

        }else {
            updateUrl=disableUrl;
            formBody = new FormBody.Builder()
                    .add("qrcodeId", qrcodeId.toString())
                    .build();
        }
        Request request = new Request.Builder()
                .url(updateUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure: code 3 with no obj.
                handler.sendEmptyMessage(INTERNET_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    Message msg = Message.obtain();
                    JSONObject jsonObject = new JSONObject(toJson);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Code 9 echoes the enable argument back, so the receiver knows which
                        // action succeeded; it is final so this anonymous callback can capture it.
                        msg.obj=enable;
                        msg.what=9;//状态改变后的回调
                        handler.sendMessage(msg);
                    } else {
                        boolean isTokenOutOfDate = LogoutUtils.sendErrMsgYourself(jsonObject, handler);
                        if (!isTokenOutOfDate) {
                            msg.obj = jsonObject.getString("err_msg");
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
}
