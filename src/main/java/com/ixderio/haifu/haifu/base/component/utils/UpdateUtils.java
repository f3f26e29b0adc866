/*
 * Lazily created singleton that exposes the "update" SharedPreferences file and one shared editor,
 * both held in static fields. getInstance records the Context before the first call builds the
 * instance from it.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateUtils {
    private UpdateUtils() {
        mySharedPreferences = update.getSharedPreferences("update",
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
    private static Context update;
    private volatile static UpdateUtils upDateUtils;

    /**
     * Double-checked locking on the volatile field keeps concurrent first calls to one instance; a
     * Context passed later is stored but does not rebuild the instance.
     */
    public static UpdateUtils getInstance(Context context) {
        update = context;
        if (upDateUtils == null) {
            synchronized (UpdateUtils.class) {
                if (upDateUtils == null) {
                    upDateUtils = new UpdateUtils();
                }
            }
        }
        return upDateUtils;//获取对象
    }

}
