/*
 * Shows the About screen with the local version and, on devices whose brand is not SUNMI, asks
 * AboutService for the server version. That result comes back as a Message on the handler. Every
 * message the handler receives, whatever its code, then builds a new AboutAction from the current
 * fields and sets the update label. Until the first message arrives, the update and suggestion
 * entries have no click listener. On SUNMI devices the listener is wired at once and no request is
 * made.
 */
package com.ixderio.haifu.haifu.application.menumy.about;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LogoutUtils;
import com.ixderio.haifu.haifu.base.service.DownloadService;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;

import qiu.niorgai.StatusBarCompat;

/**
 * 版本信息
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Static, so the last server version survives across instances of this screen until a new
     * check overwrites it.
     */
    private static String versionName = "";
    /**
     * The same numbers that AboutService.getVersion sends.
     */
    private static final int GET_VERSION_FAIL = 100;//版本检测失败
    private static final int GET_VERSION_SUCCESS = 101;//版本检测成功
    private static final int GET_VERSION_ERROR = 102;//版本检测错误
    private static String newPackageUrl = InternetUtils.withHost("http://downloads.example/android/app-release.apk");

    //组件
    private Toolbar toolsBar;
    private TextView title;
    private LinearLayout llSearchUpdate;
    private LinearLayout llSuggestion;
    private TextView twVersionCode;
    private TextView twSearchUpdate;


    private String verNameLocal;//本地app版本
    /**
     * Stays false unless a 101 message sets it from DownloadService.compareVersion.
     */
    private Boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_about );
        //设置状态栏颜色  可在value中修改
        StatusBarCompat.setStatusBarColor( this , getResources().getColor( R.color.themeColor ) );
        MyApplication.getInstance().addActivity( this );

        toolsBar = (Toolbar) findViewById( R.id.toolbar_back_w );
        title = (TextView) findViewById( R.id.toolbar_title );
        title.setText( "关于" );
        if (toolsBar != null) {
            setSupportActionBar( toolsBar );
            toolsBar.setNavigationOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            } );
        }

        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        llSearchUpdate = (LinearLayout) findViewById( R.id.ll_search_update );
        llSuggestion = (LinearLayout) findViewById( R.id.ll_suggestion );
        twVersionCode = (TextView) findViewById( R.id.tw_version_code );
        twSearchUpdate = (TextView) findViewById( R.id.tw_search_update );

        getInfo();
    }

    /**
     * 初始化组件监听事件
     */
    private void initClick() {
        AboutAction aboutAction = new AboutAction( this , llSearchUpdate , llSuggestion ,
                twSearchUpdate , verNameLocal , isUpdate , versionName , newPackageUrl );
        llSearchUpdate.setOnClickListener( aboutAction );
        llSuggestion.setOnClickListener( aboutAction );
    }

    /**
     * 获取本地以及服务器中的版本信息
     */
    private void getInfo() {
        //获取本地版本
        verNameLocal = DownloadService.getVerName( this );
        twVersionCode.setText( "版本号：" + verNameLocal );

        // Uses the same brand test as AboutAction.isSunmi.
        if (isSunmi()) {//是否是商米设备
            twSearchUpdate.setText( "已是最新版本" );
            initClick();
        } else {
            //获取服务器版本
            AboutService aboutService = new AboutService( this , handler );
            aboutService.getVersion();
        }
    }

    /**
     * 判断是否是商米设备
     */
    private boolean isSunmi() {
        String brand = SystemProperties.get( "ro.product.brand" );
        String model = SystemProperties.get( "ro.product.model" );
        if ("SUNMI".equals( brand )) {
            return true;
        }
        return false;
    }

    /**
     * 比较本地及服务器版本,设置检查更新的TextView
     */
    private void setSearchUpdateText() {
        // When an update is available, the label shows the local version string, not the server
        // one.
        if (isUpdate) {
            twSearchUpdate.setText( verNameLocal );
        } else {
            twSearchUpdate.setText( "已是最新版本" );
        }
    }


    /**
     * Handler:跟Activity之外的线程进行交互
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );

            switch (msg.what) {
                //版本检测成功
                case GET_VERSION_SUCCESS:
                    // The server version string from getVersion, compared with the local one with
                    // the third argument false.
                    versionName = (String) msg.obj;
                    //比较版本
                    isUpdate = DownloadService.compareVersion( versionName , verNameLocal , false );
                    break;
                case 1001:
                    LogoutUtils.logoutClearContent( AboutActivity.this );
                    break;
                case 1002:
                    ConstraintUtils.showMessageCenter( AboutActivity.this , "操作失败" );
                    break;
                // 1111 and 1003 are what AboutService.update sends for an expired token and for a
                // server error message.
                case 1111:
                    LogoutUtils.logout( AboutActivity.this , handler );
                    break;
                case 1003:
                    String errMsg = (String) msg.obj;
                    ConstraintUtils.showMessageCenter( AboutActivity.this , errMsg );
                    break;
                //token失效
                case 1000:
                    String errMsgLogout = (String) msg.obj;
                    ConstraintUtils.showMessageCenter( AboutActivity.this , errMsgLogout );//提示登录信息被修改
                    break;
                default:
                    break;
            }

            // Runs for every message, including 100 and 102, which fall to default; a failed check
            // still wires the entries and shows the latest-version text, because isUpdate stays
            // false.
            initClick();
            setSearchUpdateText();
        }
    };

}
