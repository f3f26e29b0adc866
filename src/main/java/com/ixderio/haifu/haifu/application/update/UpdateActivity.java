/*
 * Shows a full-screen prompt that offers to install a package that has already been downloaded,
 * whose URI arrives in the "downloadFileUriPath" intent extra. onCreate sets the layout and status
 * bar colour, passes the activity to MyApplication.addActivity, and stores the URI. The popup is
 * built only when the window first gains focus, and it fades and grows into view. OK hands the URI
 * to the system package installer through an ACTION_VIEW intent and finishes the activity. Cancel
 * dismisses the popup and finishes without an exit animation.
 */
package com.ixderio.haifu.haifu.application.update;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;

import qiu.niorgai.StatusBarCompat;

public class UpdateActivity extends Activity implements View.OnClickListener {

    /**
     * Created in showUpdateDialog, so it is null until the window has first gained focus;
     * closePopupWindow checks for that.
     */
    private PopupWindow popupWindow;
    private String downloadFileUriPath;
    /**
     * Focus can return to the window more than once, and this flag limits each activity instance
     * to a single popup.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        downloadFileUriPath = getIntent().getStringExtra("downloadFileUriPath");

        String device_brand = Build.VERSION.SDK;
        String device_version = android.os.Build.MODEL;
        String Android_version = Build.VERSION.RELEASE;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Showing is put off until focus arrives because by then the activity's window is attached
        // and can act as the popup's anchor.
        if (hasFocus && !isOpen) {
            isOpen = true;
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        View editView = this.getLayoutInflater().inflate(R.layout.popupwindow_isupdate, null);
        Button upvateCancle = (Button) editView.findViewById(R.id.bn_update_cancle);
        Button upvateOk = (Button) editView.findViewById(R.id.bn_update_ok);
        TextView internet = (TextView) editView.findViewById(R.id.tw_internet);
        TextView update = (TextView) editView.findViewById(R.id.tw_update);
        // Fills the prompt with a "latest installation package is ready" line and an "install?"
        // question, set here rather than taken from the layout.
        internet.setText("已为您准备最新安装包");
        update.setText("是否安装");
        // Both buttons share this activity's onClick, which tells them apart by view id.
        upvateCancle.setOnClickListener(this);
        upvateOk.setOnClickListener(this);
        // MATCH_PARENT in both directions makes the popup cover the whole screen, so its dimmed
        // background acts as a full-screen overlay.
        popupWindow = new PopupWindow(editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowAnimation(editView);
    }

    private void popupWindowAnimation(View editView) {
        ColorDrawable dw = new ColorDrawable();
        dw.setColor(Color.rgb(25, 25, 25));
        popupWindow.setBackgroundDrawable(dw);
        // An alpha of 100 out of 255 leaves the dark grey at about 39% opacity, so the activity
        // underneath stays faintly visible.
        popupWindow.getBackground().setAlpha(100);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        // Scales from 0 to full size on both axes, with pivots at 0.5 of the view's own size, so
        // the content grows out from its centre.
        ScaleAnimation small_to_big = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        small_to_big.setDuration(600);
        small_to_big.setFillAfter(true);
        // Passing true makes the fade and the scale share one interpolator, so the two stay in
        // step over their common 600 ms.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(small_to_big);
        // The animation is attached before the popup is shown and runs once the view is first
        // drawn; fillAfter keeps the final, fully visible state.
        editView.startAnimation(animationSet);
        popupWindow.showAtLocation(editView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_update_cancle:
                closePopupWindow();
                break;
            case R.id.bn_update_ok:
                doYourself();
                break;
            default:
                break;
        }
    }

    private void doYourself() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the intent to the installer, and the URI string
        // from the launch extra is used exactly as received.
        intent.setDataAndType(Uri.parse(downloadFileUriPath), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    private void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        finish();
        // Called right after finish so that this activity closes with no transition animation.
        overridePendingTransition(0, 0);
    }

}
