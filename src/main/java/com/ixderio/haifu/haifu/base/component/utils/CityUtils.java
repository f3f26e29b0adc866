/*
 * Lazily created singleton that exposes the "city" SharedPreferences file and one shared editor,
 * both held in static fields. getInstance records the Context first, and only the first call
 * builds the instance from it.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CityUtils {

    private CityUtils() {
        mySharedPreferences = myinfo.getSharedPreferences("city",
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
    private volatile static CityUtils cityUtils;

    /**
     * Double-checked locking on the volatile field keeps concurrent first calls to a single
     * instance.
     */
    public static CityUtils getInstance(Context context) {
        myinfo = context;
        if (cityUtils == null) {
            synchronized (CityUtils.class) {
                if (cityUtils == null) {
                    cityUtils = new CityUtils();
                }
            }
        }
        return cityUtils;//获取对象
    }

}
