/*
 * Sends profile requests to the app server with OkHttp and reports each outcome to the caller's
 * Handler as a Message code. upLoadFile posts a picture as multipart form data and returns its
 * link as UP_LOAD_FILE_SUCCESS. editMyDetails posts the profile fields to an endpoint chosen by
 * account type and returns CHANGE_SUCCESS. getMyInfo has MySelfDetialService fetch the profile and
 * returns 4 or 5. Each constructor fills only the fields one of these operations reads, and a
 * network failure or an unparsable reply is reported as CHANGE_FAIL.
 */
package com.ixderio.haifu.haifu.application.menumy.personinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.service.MySelfDetialService;

import java.io.File;
import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoService {
    private Context context;
    private Handler handler;
    private String fileName;
    private String portrait;
    private String realname;
    private String mobilePhone;
    private int sex;
    private int type;
    /**
     * Built in editMyDetails from the fields an edit constructor set.
     */
    private RequestBody formBody;

    /**
     * These must match the handler cases in PersonInfoActivity that receive them.
     */
    private static final int UP_LOAD_FILE_SUCCESS = 100;
    private static final int CHANGE_SUCCESS = 101;
    private static final int CHANGE_FAIL = 103;
    /**
     * 5 seconds for connecting and for reading, so a stalled call keeps the loading overlay up for
     * that long before CHANGE_FAIL.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Used for getMyInfo, which needs only a context for preferences and the handler for its
     * result.
     */
    public PersonInfoService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    //商家端修改
    public PersonInfoService(String realname, String mobilePhone, String portrait, Handler handler, int type) {
        // Merchant edit; no sex is stored, since type 0 requests never send one.
        this.realname = realname;
        this.mobilePhone = mobilePhone;
        this.portrait = portrait;
        this.handler = handler;
        this.type = type;
    }

    //门店、店员端修改
    public PersonInfoService(String realname, String mobilePhone, int sex, String portrait, Handler handler, int type) {
        // Store and clerk edit; sex is stored as given, including -1 when the activity had no
        // value, and is later sent as text.
        this.realname = realname;
        this.mobilePhone = mobilePhone;
        this.sex = sex;
        this.portrait = portrait;
        this.handler = handler;
        this.type = type;
    }

    /**
     * Used for upLoadFile; fileName must be the path of a readable file.
     */
    public PersonInfoService(Context context, String fileName, Handler handler, int type) {
        this.context = context;
        this.fileName = fileName;
        this.handler = handler;
        this.type = type;
    }

    /**
     * 上传图片
     */
    public void upLoadFile() {
        String upLoadFileString = InternetUtils.getBaseUrl() + "/main/app/upload-file";
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
        MultipartBody.Builder requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The full path given in fileName is also sent as the part's filename, not just its last
        // segment.
        File file = new File(fileName);
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        requestBody.addFormDataPart("file", fileName, body);
        Request request = new Request.Builder()
                .url(upLoadFileString)
                .post(requestBody.build())
                .addHeader("token", token)
                .build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks run off the main thread
        // and report only through the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(CHANGE_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it.
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // The reply must look like {"success": true, "data": {"link": ...}}. A missing
                    // key throws JSONException and is reported as CHANGE_FAIL, the same as
                    // malformed text.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String link = dataObj.getString("link");
                        Message msg = Message.obtain();
                        msg.what = UP_LOAD_FILE_SUCCESS;
                        msg.obj = link;
                        handler.sendMessage(msg);
                    } else {
                        // A reply with success false goes to LogoutUtils.sendErrMsg along with
                        // this handler.
                        LogoutUtils.sendErrMsg(jsonObject, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(CHANGE_FAIL);
                }
            }
        });
    }

    /**
     * 修改个人信息
     */
    public void editMyDetails() {
        //按账号类型选择接口地址
        String editMyDetailsUrl = null;
        // Types 0, 1 and 2 map to the merchant, store and clerk endpoints.
        switch (type) {
            case 0:
                editMyDetailsUrl = InternetUtils.getBaseUrl() + "/main/app/edit-my-details";
                break;
            case 1:
                editMyDetailsUrl = InternetUtils.getBaseUrl() + "/main/app/store-edit-my-details";
                break;
            case 2:
                editMyDetailsUrl = InternetUtils.getBaseUrl() + "/main/app/clerk-edit-my-details";
                break;
        }
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
        if (type == 0) {
            // portrait is added only when it is non-empty, so an edit without a new picture sends
            // no portrait field.
            if (TextUtils.isEmpty(portrait)) {
                formBody = new FormBody.Builder()
                        .add("realname", realname)
                        .add("mobilePhone", mobilePhone)
                        .build();
            } else {
                formBody = new FormBody.Builder()
                        .add("realname", realname)
                        .add("mobilePhone", mobilePhone)
                        .add("portrait", portrait)
                        .build();
            }
        } else if (type == 1 || type == 2) {
            // The store and clerk forms add sex as decimal text; for example, 1 becomes "1".
            if (TextUtils.isEmpty(portrait)) {
                formBody = new FormBody.Builder()
                        .add("realname", realname)
                        .add("mobilePhone", mobilePhone)
                        .add("sex", (sex+""))
                        .build();
            } else {
                formBody = new FormBody.Builder()
                        .add("realname", realname)
                        .add("mobilePhone", mobilePhone)
                        .add("sex", (sex+""))
                        .add("portrait", portrait)
                        .build();
            }
        }

        // The stored token goes in a "token" header, as in upLoadFile.
        Request request = new Request.Builder()
                .url(editMyDetailsUrl)
                .addHeader("token", token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(CHANGE_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String toJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    boolean success = jsonObject.getBoolean("success");
                    // Only the success flag is checked and the rest of the reply is ignored; on
                    // CHANGE_SUCCESS the activity fetches the fresh profile separately.
                    if (success) {
                        handler.sendEmptyMessage(CHANGE_SUCCESS);
                    } else {
                        LogoutUtils.sendErrMsg(jsonObject, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(CHANGE_FAIL);
                }
            }
        });

    }

    public void getMyInfo() {
        MySelfDetialService myInfo = new MySelfDetialService(context);
        // A plain thread is used because setMsg blocks; an IOException is reported as CHANGE_FAIL,
        // as the other calls here report a network failure.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
                    String URL_SEACHER_MY_DETAILS = InternetUtils.getBaseUrl() + "/main/app/search-my-details";
                    // setMsg receives the search endpoint and the token, and its boolean chooses
                    // between codes 4 and 5.
                    boolean flag = myInfo.setMsg(URL_SEACHER_MY_DETAILS, token);
                    if (flag) {
                        // 4 and 5 are bare numbers that the activity handler matches for a fetched
                        // profile and a failed fetch.
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(CHANGE_FAIL);
                }
            }
        }.start();
    }
}
