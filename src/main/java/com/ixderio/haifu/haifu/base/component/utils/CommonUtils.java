/*
 * Lazily created singleton that exposes the "common" SharedPreferences file and one shared editor,
 * both held in static fields. getInstance records the Context before the first call builds the
 * instance from it. LogoutUtils.logoutClearContent clears every key in this file.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonUtils {

    private CommonUtils() {
        mySharedPreferences = myinfo.getSharedPreferences("common",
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
    private volatile static CommonUtils commonUtils;

    /**
     * Double-checked locking on the volatile field keeps concurrent first calls to a single
     * instance.
     */
    public static CommonUtils getInstance(Context context) {
        myinfo = context;
        if (commonUtils == null) {
            synchronized (CommonUtils.class) {
                if (commonUtils == null) {
                    commonUtils = new CommonUtils();
                }
            }
        }
        return commonUtils;//获取对象
    }

}
