/*
 * Fetches the module list from a component endpoint with a blocking OkHttp call and saves each
 * module's code-to-URI pair through the preferences editor taken from CommonUtils. The constructor
 * must run first, since it fetches the shared editor that setMsg writes through. Three module
 * codes get their URI replaced with a fixed local path before storing.
 */
package com.ixderio.haifu.haifu.base.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixderio.haifu.haifu.base.component.utils.CommonUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentService {
    private Context context;
    private CommonUtils connInfo;
    private SharedPreferences conSharedPreferences;
    private SharedPreferences.Editor editCon;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();
    public ComponentService(Context context) {
        this.context = context;
        connInfo = CommonUtils.getInstance(context);
        conSharedPreferences = connInfo.getMySharedPreferences();
        editCon = connInfo.getEditor();
    }

    /**
     * Blocks until the response arrives, so call it off the main thread. Network errors surface as
     * IOException, while malformed JSON or a missing "success" key yields false.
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
                JSONArray arrays = jsonObject.getJSONArray("data");
                int j = arrays.length();
                // Each entry is stored with its code as the key, so a duplicate code keeps the
                // last URI seen.
                for(int i=0;i<j;i++){
                    JSONObject module = arrays.getJSONObject(i);
                    String code = (String)module.get("code");
                    String uri = (String)module.get("url");
                    //重写从组件接口获取到的模块URI
                    if (code.equals("10302")){
                        uri="/manager-order/info";
                    } else if(code.equals("12202")){
                        uri = "/order-cashier/info";
                    } else if (code.equals("11302")){
                        uri = "/order/info";
                    }
                    editCon.putString(code,uri);
                }
                // Reached only when every entry parsed; after a JSONException the pending puts are
                // not committed here.
                editCon.commit();
            }
        } catch (JSONException e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }
}
