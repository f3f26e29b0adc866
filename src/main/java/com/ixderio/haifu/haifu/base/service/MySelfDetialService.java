/*
 * Downloads the signed-in user's profile with a blocking OkHttp call and copies its fields into
 * the preferences editor obtained from MyInfoUtils, committing them in one step. The constructor
 * fetches that editor, so an instance must be built before setMsg writes through it. setModuleMsg
 * sends no request and returns false.
 */
package com.ixderio.haifu.haifu.base.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfDetialService{
    private SharedPreferences.Editor editCon;
    private Context context;
    private MyInfoUtils myInfoUtils;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor editMy;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();
    public MySelfDetialService(Context context) {
        this.context = context;
        myInfoUtils = MyInfoUtils.getInstance(context);
        mySharedPreferences = myInfoUtils.getMySharedPreferences();
        editMy = myInfoUtils.getEditor();
    }
    public Boolean setModuleMsg (String url, String token) {
        return false;
    }
    /**
     * Must run off the main thread because execute blocks. Transport errors escape as IOException,
     * while a false "success" returns false without writing anything.
     */
    public Boolean setMsg (String url, String token) throws IOException {
        Boolean res;
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token",token)
                .build();
        Response response = client.newCall(request).execute();
        String result = response.body().string();
        try {
            JSONObject jsonObject = new JSONObject(result);
            res = jsonObject.getBoolean("success");
            if (res) {
                // All profile fields sit under data.mainSearchMyDetailsDto; a missing required
                // field throws JSONException, skips the commit and makes the method return false.
                JSONObject details = jsonObject.getJSONObject("data").getJSONObject("mainSearchMyDetailsDto");
                editMy.putString("realname",details.getString("realname"));
                int type = details.getInt("type");
                editMy.putInt("type",type);
                // Type 0 stores only merchantName; any other type also stores sex and storeName,
                // which must then be present.
                if (type==0) {
                    editMy.putString("merchantName",details.getString("merchantName"));
                } else {
                    editMy.putString("merchantName",details.getString("merchantName"));
                    int sex = details.getInt("sex");
                    editMy.putInt("sex",sex);
                    editMy.putString("storeName",details.getString("storeName"));
                }
                editMy.putString("mobilePhone",details.getString("mobilePhone"));
                // portraitUrl is optional: when it is absent the inner catch skips it and the rest
                // of the profile is still saved.
                try {
                    String portraitUrl = details.getString("portraitUrl");
                    editMy.putString("portraitUrl",portraitUrl);
                } catch (JSONException e) {}
                editMy.putString("username",details.getString("username"));
                editMy.putInt("editUsernameCount",details.getInt("editUsernameCount"));
                editMy.commit();
            }
        } catch (JSONException e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }
}
