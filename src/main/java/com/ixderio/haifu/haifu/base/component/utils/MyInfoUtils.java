/*
 * Lazily created singleton over the "myinfo" SharedPreferences file, with the same Gson list
 * helpers as AccountUtils. RetrofitUtil reads its "token" key to build request headers, and
 * LogoutUtils.logoutClearContent clears the whole file. State lives in static fields, and
 * getInstance must run first because the constructor uses the Context that it records.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class MyInfoUtils {

    private MyInfoUtils() {
        mySharedPreferences = myinfo.getSharedPreferences("myinfo",
                Context.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getMySharedPreferences() {
        return mySharedPreferences;
    }

    static SharedPreferences.Editor editor;
    static SharedPreferences mySharedPreferences;
    private static Context myinfo;
    private volatile static MyInfoUtils myInfoUtils;

    /**
     * Every call overwrites the stored Context, but the instance is built only once.
     */
    public static MyInfoUtils getInstance(Context context) {
        myinfo = context;
        if (myInfoUtils == null) {
            synchronized (MyInfoUtils.class) {
                if (myInfoUtils == null) {
                    myInfoUtils = new MyInfoUtils();
                }
            }
        }
        return myInfoUtils;//获取对象
    }

    /**
     * 设置数组
     */
    public <T> void setDataList(SharedPreferences.Editor editor, String tag, List<T> datalist) {
        // A null list writes nothing.
        if (null == datalist)
            return;

        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * 获取数组
     */
    public <T> List<T> getDataList(String tag, Context context, Class<T> cls) {
        List<T> datalist = new ArrayList<T>();
        // A missing key returns an empty list, never null.
        String strJson = getInstance(context).getMySharedPreferences().getString(tag, null);
        if (null == strJson) {
            return datalist;
        }
        // Elements are converted one by one with cls because List<T> loses its element type at
        // runtime; a value that is not an array makes getAsJsonArray throw.
        JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();
        for (JsonElement elem : array) {
            datalist.add(new Gson().fromJson(elem, cls));
        }
        return datalist;
    }

}
