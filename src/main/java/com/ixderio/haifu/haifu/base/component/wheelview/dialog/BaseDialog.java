/*
 * State shared by selection dialogs: the context they use and the dialog they build.
 */
package com.ixderio.haifu.haifu.base.component.wheelview.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 选择对话框的基类：子类设置 context，并在首次创建时生成 dialog
 */
public abstract class BaseDialog {

    protected Context context;

    protected AlertDialog dialog;
}
