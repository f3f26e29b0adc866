/*
 * Shows a wheel-picker dialog docked at the bottom of the screen for a string array, and passes
 * the confirmed string to the subclass through writeOkButtonYouselfSuccess. showDialog also writes
 * the choice into the TextView from the three-argument constructor, while showDialogNoSetText only
 * calls back. Each show call builds a new AlertDialog and replaces alertDialogJob. The current
 * choice is kept in a one-element array that the wheel listener writes and the confirm listener
 * reads.
 */
package com.ixderio.haifu.haifu.base.ui.dialogedit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.ui.WheelView;

import java.util.Arrays;

public abstract class DialogChooseYourself {
    private AlertDialog alertDialogJob;
    private TextView textView;
    private WheelView mWv;
    private String[] arr;
    private Context context;

    public DialogChooseYourself(Context context, String[] arr,TextView textView) {
        this.context=context;
        this.arr=arr;
        this.textView=textView;
    }
    public void showDialog() {
        //显示底部选择弹框
        alertDialogJob = new AlertDialog.Builder(context).create();

        // The dialog is shown before its window content is replaced, and the views looked up below
        // come from the wheel_view layout set on the window.
        alertDialogJob.show();
        alertDialogJob.setCanceledOnTouchOutside(false);
        Window window = alertDialogJob.getWindow();
        window.setContentView(R.layout.wheel_view);
        WindowManager.LayoutParams lp = window.getAttributes();

        // Makes the window full width and as tall as its content, and anchors it to the bottom
        // edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource( R.drawable.dialog_menu_info_icon_color_bg);

        mWv=alertDialogJob.findViewById(R.id.wheel_view_wv);
        TextView twQuChuDialog= alertDialogJob.findViewById(R.id.tw_alert_dialog_cancel);
        TextView twQueRenDialog= alertDialogJob.findViewById(R.id.tw_alert_dialog_ensure);
        twQuChuDialog.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {

                alertDialogJob.dismiss();
            }
        });
        // A one-element array lets both anonymous listeners share a changing value, since captured
        // locals must be final. It starts as arr[0], so confirming without scrolling returns the
        // first item. arr must hold at least one element.
        final String [] temp=new String[1];
        temp[0]=arr[0];
        twQueRenDialog.setOnClickListener(new View.OnClickListener() {//确认
            @Override
            public void onClick(View v) {
                String msg=temp[0];
                // textView is only set by the three-argument constructor, so this method needs
                // that constructor.
                textView.setText(msg);
                writeOkButtonYouselfSuccess(msg);
                alertDialogJob.dismiss();
            }
        });
        mWv.setOffset(2);
        mWv.setItems(Arrays.asList(arr));
        // Starting the wheel at index 0 keeps it in step with temp[0], which was set to arr[0].
        mWv.setSeletion(0);
        mWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Each wheel selection overwrites the shared value, so confirm returns the last
                // item the wheel reported.
                temp[0]=item;
            }
        });
    }
    /**
     * Receives the string that was selected when confirm was tapped, after the dialog has updated
     * the TextView if there is one.
     */
    public abstract void writeOkButtonYouselfSuccess(String msg);

    /**
     * Leaves textView null; pair this constructor with showDialogNoSetText.
     */
    public DialogChooseYourself(Context context, String[] arr) {
        this.context=context;
        this.arr=arr;
    }
    public void showDialogNoSetText() {
        //显示底部选择弹框
        alertDialogJob = new AlertDialog.Builder(context).create();
        alertDialogJob.show();
        alertDialogJob.setCanceledOnTouchOutside(false);
        Window window = alertDialogJob.getWindow();
        window.setContentView(R.layout.wheel_view);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource( R.drawable.dialog_menu_info_icon_color_bg);

        mWv=alertDialogJob.findViewById(R.id.wheel_view_wv);
        TextView twQuChuDialog= alertDialogJob.findViewById(R.id.tw_alert_dialog_cancel);
        TextView twQueRenDialog= alertDialogJob.findViewById(R.id.tw_alert_dialog_ensure);
        twQuChuDialog.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {

                alertDialogJob.dismiss();
            }
        });
        final String [] temp=new String[1];
        // Same shared-selection scheme as showDialog: the default is the first item, and arr must
        // not be empty.
        temp[0]=arr[0];
        twQueRenDialog.setOnClickListener(new View.OnClickListener() {//确认
            @Override
            public void onClick(View v) {
                String msg=temp[0];
                writeOkButtonYouselfSuccess(msg);
                alertDialogJob.dismiss();
            }
        });
        mWv.setOffset(2);
        mWv.setItems(Arrays.asList(arr));
        mWv.setSeletion(0);
        mWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                temp[0]=item;
            }
        });
    }
}
