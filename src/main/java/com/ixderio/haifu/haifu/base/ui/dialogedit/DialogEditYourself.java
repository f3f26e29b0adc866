/*
 * Shows a text-editing dialog docked at the bottom of the screen, with a title, a character
 * counter and cancel and OK buttons. Validation, input styling and the length limit are left to
 * subclass hooks. showTextDialog builds the dialog and stores the dialog and the EditText, so it
 * must run before setInputShow. OK closes the dialog only when writeOkButtonYouselfSuccess returns
 * true, and cancel always hides the keyboard and closes it. A layout listener also closes the
 * dialog when the edit field moves down the screen by more than 100 pixels between layouts.
 */
package com.ixderio.haifu.haifu.base.ui.dialogedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;

/**
 *自定义的弹框编辑
 */
public abstract class DialogEditYourself {

    private EditText editYourself;
    private Activity activity;
    private AlertDialog textDialog;

    public DialogEditYourself(Activity activity) {
        this.activity=activity;
    }

    public Dialog showTextDialog(String textTitle){//文本信息

        textDialog = new  AlertDialog.Builder(activity).create();
        View view = View.inflate(activity, R.layout.dialog_edit_text, null);
        textDialog.setView(view);
        textDialog.show();
        textDialog.setCanceledOnTouchOutside(false);
        Window window = textDialog.getWindow();
        // The window content is set again after show(), and the views found below come from this
        // window layout.
        window.setContentView(R.layout.dialog_edit_text);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawableResource( R.drawable.dialog_menu_info_edittext_color_bg);
        window.setAttributes(lp);
        TextView twT=textDialog.findViewById(R.id.tw_title);
        final LinearLayout ll_root=textDialog.findViewById(R.id.ll_root_layout);

        editYourself=textDialog.findViewById(R.id.et_edit_yourself);
        TextView twCount=textDialog.findViewById(R.id.tw_count);
        // A one-element array keeps the edit field's last seen screen y across layout callbacks; 0
        // means no position has been recorded yet.
        final int[] initLocation = {0};
        // 输入框在屏幕上下移超过100时关闭弹框
        editYourself.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int[] location = new int[2];
                editYourself.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                // Nothing happens on the first reading or on an upward move (a smaller y). Only a
                // downward jump of more than 100 pixels closes the dialog. For example, 800 to 950
                // is 150 and closes it, while 800 to 880 is 80 and keeps it open.
                if((initLocation[0]==0)||(initLocation[0]>y)){

                }else{
                    if((y-initLocation[0])>100){
                        textDialog.dismiss();
                    }
                }
                // The position is recorded every time, so each check compares against the previous
                // layout and not the first one.
                initLocation[0] = y;//这个必须写
                System.out.println("x"+x+",y"+y);
            }
        });
        Button buttonCancel=textDialog.findViewById(R.id.btn_cancel);
        Button buttonOk=textDialog.findViewById(R.id.btn_ok);
        twT.setText(textTitle);
        buttonCancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editYourself.getWindowToken(),0);
                textDialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {//完成
            @Override
            public void onClick(View v) {
                // If the subclass returns false, the dialog and the keyboard stay up, so the user
                // can correct the text.
                boolean isSuccess=writeOkButtonYouselfSuccess(editYourself);
                if(isSuccess){//成功
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editYourself.getWindowToken(),0);
                    textDialog.dismiss();
                }
            }
        });

        // The subclass limit goes to MaxLengthWatcher together with the counter view it updates.
        int maxCountSize=countSizeYouself();

        editYourself.addTextChangedListener(new MaxLengthWatcher(maxCountSize, editYourself, twCount));

        return textDialog;
    }
    /**
     * 把键盘显示出来
     */
    public void setInputShow(){
        // Needs showTextDialog to have run first, because editYourself and textDialog are only set
        // there.
        editStyle(editYourself);
        editYourself.requestFocus();
        InputMethodManager  imm = (InputMethodManager)  editYourself.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(editYourself,  InputMethodManager.HIDE_NOT_ALWAYS);
        //延时后再设置软键盘模式
        SystemClock.sleep(100);
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    private void editStyle(EditText editYourself) {
        // TYPE_NULL is applied first, and the subclass hook runs after it, so it can set its own
        // input type.
        editYourself.setInputType(InputType.TYPE_NULL); // 关闭软键盘
        editStyleYouself(editYourself);
    }


    /**
     * Gets the EditText when OK is tapped; return true to hide the keyboard and close the dialog.
     */
    public abstract   boolean writeOkButtonYouselfSuccess(EditText editYourself);
    public abstract void editStyleYouself(EditText editYourself);
    /**
     * The maximum character count that MaxLengthWatcher enforces.
     */
    public abstract int countSizeYouself();


}
