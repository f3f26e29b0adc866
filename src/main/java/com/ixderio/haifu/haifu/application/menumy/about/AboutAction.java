/*
 * Handles taps on the About screen and runs the update flow. Tapping the update entry on a device
 * whose brand is SUNMI, or while isUpdate is false, only shows a latest-version message. Otherwise
 * it builds a centered popup whose cancel and OK buttons report back to this same listener. OK
 * either installs an apk already found in the public Downloads folder or starts DownloadService
 * and closes the popup. The bUpdate flag blocks repeat taps while a check or popup is active, and
 * the message branches, closePopupWindow and the popup's dismiss listener set it true again.
 */
package com.ixderio.haifu.haifu.application.menumy.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.menumy.suggestion.SuggestionActivity;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.service.DownloadService;

import java.io.File;

public class AboutAction implements View.OnClickListener{

    private Context context;
    /**
     * True when the update entry may start a new check; onClick clears it and each ending of the
     * flow restores it.
     */
    private boolean bUpdate = true;
    private LinearLayout llSearchUpdate;
    private LinearLayout llSuggestion;
    private TextView twSearchUpdate;
    private String verNameLocal;
    /**
     * Copied once at construction, so later changes in the activity are not seen here;
     * AboutActivity builds a new instance after each version message.
     */
    private Boolean isUpdate;
    private String versionName;
    private String newPackageUrl;
    //弹窗参数
    private PopupWindow popupWindow;
    /**
     * Set each time the popup is built and read by queryUpdate, so OK acts on whether the apk
     * existed when the popup opened.
     */
    private boolean apkExit;

    public AboutAction(Context context, LinearLayout llSearchUpdate, LinearLayout llSuggestion, TextView twSearchUpdate,
                       String verNameLocal, Boolean isUpdate, String versionName, String newPackageUrl) {
        this.context = context;
        this.llSearchUpdate = llSearchUpdate;
        this.llSuggestion = llSuggestion;
        this.twSearchUpdate = twSearchUpdate;
        this.verNameLocal = verNameLocal;
        this.isUpdate = isUpdate;
        this.versionName = versionName;
        this.newPackageUrl = newPackageUrl;
    }

    @Override
    public void onClick(View view) {
        // The two popup button ids reach this switch because isUpdatePop registers this object as
        // their listener.
        switch (view.getId()) {
            case R.id.ll_search_update:
                // The flag is cleared first, so a second tap before the flow ends does nothing.
                if (bUpdate) {
                    bUpdate = false;
                   setSearchUpdateHint();
                }
                break;
            case R.id.ll_suggestion:
                context.startActivity(new Intent(context, SuggestionActivity.class));
                break;
            case R.id.bn_update_cancle://版本更新弹窗取消按键
                closePopupWindow();
            break;
            case R.id.bn_update_ok://版本更新弹窗确定按键
                queryUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * 安装更新包
     */
    private void queryUpdate() {
        // apkExit was filled from DownloadService.isApkExit for versionName when the popup was
        // built.
        if (apkExit) {
            installApk();
        } else {
            //启动下载服务
            DownloadService.downloading(context, newPackageUrl, versionName);
            closePopupWindow();
        }
    }

    /**
     * 下载apk完成后 进行安装
     */
    private void installApk() {
        //版本名称
            //安装
            String apkName = "haipay"+versionName+".apk";
            //安装包下载路径
            File file1= Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            // Builds the path haipay + versionName + .apk under the public Downloads directory and
            // passes it to the system installer as a file URI with the apk MIME type.
            File file = new File(file1, apkName);
            String url = "file://" + file.getAbsolutePath();
            //调用系统的安装包
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
            context.startActivity(intent);
            closePopupWindow();
    }

    private void setSearchUpdateHint() {
        // On SUNMI devices no popup is ever shown, whatever isUpdate holds.
        if (isSunmi()) {
            if (!bUpdate) {
                // Both no-popup branches release the flag here because no dismiss will do it
                // later.
                bUpdate = true;
            }
            ConstraintUtils.showMessageCenter( context , "已是最新版本" );
        } else {
            if (isUpdate) {
                isUpdatePop( (Activity) context );//跳转下载更新页面
            } else {
                if (!bUpdate) {
                    bUpdate = true;
                }
                ConstraintUtils.showMessageCenter( context , "已是最新版本" );
            }
        }
    }

    /**
     * 判断是否是商米设备
     */
    private boolean isSunmi() {
        String brand = SystemProperties.get( "ro.product.brand" );
        String model = SystemProperties.get( "ro.product.model" );
        // Exact, case-sensitive match on the ro.product.brand system property.
        if ("SUNMI".equals( brand )) {
            return true;
        }
        return false;
    }


    /**
     * 更新提示
     */
    private void isUpdatePop(Activity activity) {
        //初始化弹窗布局
        View popView = activity.getLayoutInflater().inflate( R.layout.popupwindow_isupdate , null );
        //初始化按键
        Button updateCancel = (Button) popView.findViewById( R.id.bn_update_cancle );
        Button updateOk = (Button) popView.findViewById( R.id.bn_update_ok );
        TextView internet = (TextView)popView.findViewById(R.id.tw_internet);
        TextView update = (TextView)popView.findViewById(R.id.tw_update);
        // Checked before the texts are chosen: an existing apk offers install, and otherwise the
        // text names the network type, treating getNetworkType returning 1 as wifi.
        apkExit = DownloadService.isApkExit(activity, versionName);
        if(apkExit){//已下载更新安装包
            internet.setText("已在wifi环境下为您准备最新安装包");
            update.setText("是否安装");
        }else {
            if(DownloadService.getNetworkType(context) == 1){
                internet.setText("当前网络环境：wifi");
            }else {
                internet.setText("当前网络环境：非wifi");
            }
            update.setText("是否下载最新安装包");
        }

        updateCancel.setOnClickListener( this );
        updateOk.setOnClickListener( this );

        // Fills the whole window, so the tinted background dims the screen behind the dialog.
        popupWindow = new PopupWindow( popView , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
        // A touch outside or Back closes it without closePopupWindow; either way the update entry
        // works again.
        popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bUpdate = true;
            }
        } );
        // Styles, animates and shows the popup; it must come after the construction above because
        // it reads the popupWindow field.
        popupWindowAnimation( popView );
    }

    /**
     * 设置popupWindow动画
     */
    private void popupWindowAnimation(View editView) {
        // 设置PopupWindow的背景
        ColorDrawable dw = new ColorDrawable();
        // Alpha 100 out of 255 on this dark gray gives a translucent dimming layer.
        dw.setColor( Color.rgb( 25 , 25 , 25 ) );
        popupWindow.setBackgroundDrawable( dw );
        //设置背景透明度
        popupWindow.getBackground().setAlpha( 100 );
        // Outside touch plus focus let a tap outside or Back dismiss the popup, which fires the
        // dismiss listener.
        popupWindow.setOutsideTouchable( true );
        popupWindow.setFocusable( true );
        popupWindow.setTouchable( true );
        //SOFT_INPUT_ADJUST_RESIZE：
        //activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        //从而方便我们计算软件键盘的高度
        //点击输入框弹出键盘的时候不会挡住我们的popupwindow
        popupWindow.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

        //添加动画
        //透明度动画
        AlphaAnimation alphaAnimation = new AlphaAnimation( 0.0f , 1.0f );
        alphaAnimation.setDuration( 600 );// 设置动画显示时间
        alphaAnimation.setFillAfter( true );

        //缩放动画
        ScaleAnimation scaleAnimation =
                new ScaleAnimation( 0.0f , 1.0f , 0.0f , 1.0f ,
                        Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f );
        scaleAnimation.setDuration( 600 );
        scaleAnimation.setFillAfter( true );

        //动画集合
        AnimationSet animationSet = new AnimationSet( true );
        animationSet.addAnimation( alphaAnimation );
        animationSet.addAnimation( scaleAnimation );

        editView.startAnimation( animationSet );

        //居中显示
        popupWindow.showAtLocation( editView , Gravity.CENTER , 0 , 0 );
    }

    /**
     * 关闭popupWindow
     */
    private void closePopupWindow() {
        // popupWindow is null until isUpdatePop has run once.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Releases the update entry even when no popup was showing.
        if(!bUpdate){
            bUpdate = true;
        }
    }
}
