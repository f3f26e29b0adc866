package com.ixderio.haifu.haifu.application.main.index;

import android.graphics.drawable.Drawable;

/**
 * 功能
 */
public class FunctionBean {
    /**
     * 显示的图标
     */
    public Drawable drawable;
    /**
     * 显示的文字
     */
    public String text;

}
