/*
 * Lazily created singleton over the "account" SharedPreferences file. It also has helpers that
 * store a list as one JSON string under a key and read it back as typed objects through Gson.
 * getInstance must run before anything else, because the constructor reads the Context that it
 * records. The preferences and the editor sit in static fields that every caller shares.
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

public class AccountUtils {

    private AccountUtils() {
        mySharedPreferences = account.getSharedPreferences("account",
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
    private static Context account;
    private volatile static AccountUtils accountUtils;

    /**
     * Each call records the given Context, but only the first call builds the instance, so a
     * Context passed later does not change which preferences object is used.
     */
    public static AccountUtils getInstance(Context context) {
        account = context;
        if (accountUtils == null) {
            synchronized (AccountUtils.class) {
                if (accountUtils == null) {
                    accountUtils = new AccountUtils();
                }
            }
        }
        return accountUtils;//获取对象
    }

    /**
     * 设置数组
     */
    public <T> void setDataList(SharedPreferences.Editor editor, String tag, List<T> datalist) {
        // A null list writes nothing, while an empty list is stored as "[]".
        if (null == datalist)
            return;

        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * 获取数组
     */
    public <T> List<T> getDataList(String tag, Context context, Class<T> cls) {
        List<T> datalist = new ArrayList<T>();
        // This goes through getInstance, so the context passed here is also recorded in the static
        // field.
        String strJson = getInstance(context).getMySharedPreferences().getString(tag, null);
        // A missing key yields an empty list rather than null.
        if (null == strJson) {
            return datalist;
        }
        // Each element is converted on its own with cls because the List<T> type is erased at
        // runtime; a stored value that is not a JSON array makes getAsJsonArray throw.
        JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();
        for (JsonElement elem : array) {
            datalist.add(new Gson().fromJson(elem, cls));
        }
        return datalist;
    }

}
