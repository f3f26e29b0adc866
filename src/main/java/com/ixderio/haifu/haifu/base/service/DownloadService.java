/*
 * Checks a remote version file and, when a newer build exists, downloads the APK through the
 * system DownloadManager and hands it to the update screen for installation. onCreate starts the
 * asynchronous version request only when a network is connected. The response goes to the handler
 * on the main thread, which registers the completion receiver and starts a worker thread. That
 * thread downloads only on Wi-Fi, for a newer remote version, with no earlier download of that
 * version and on a device not of the excluded brand. The receiver matches the stored download ID,
 * checks the APK signature against the installed app, opens UpdateActivity and stops the service;
 * static versionName and _dwonloadID carry state between these steps.
 */
package com.ixderio.haifu.haifu.base.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.update.UpdateActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.UpdateBean;
import com.ixderio.haifu.haifu.base.component.utils.GetAlbumImageUrl;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {

    /**
     * Message codes posted by the version callback; only the success code carries a payload, the
     * version string in msg.obj.
     */
    private static final int GET_VERSION_FAIL = 100;
    private static final int GET_VERSION_SUCCESS = 101;
    private static final int GET_VERSION_ERROR = 102;

    private static String versionUrl = InternetUtils.withHost("http://app-install.example/install/android/version.json");
    private static String newPackageUrl = InternetUtils.withHost("http://app-install.example/install/android/app-release.apk");
    private static String versionName = "";
    private boolean isExist;

    /**
     * Written by downloading from the value DownloadManager.enqueue returns and compared with the
     * ID in each completion broadcast; it is static so the static downloading method can set it.
     */
    public static long _dwonloadID;

    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * The NETTYPE values classify the active connection; getNetworkType also leaves its latest
     * result here, and 0 means no network or an unrecognised type.
     */
    public static int netType;
    public static UpdateBean updateBean;
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    private Uri downloadFileUri;


    /**
     * 获取版本号
     */
    public void getVersion() {
        String getVersionUrl = versionUrl;
        request = new Request.Builder()
                .url(getVersionUrl)
                .build();
        // The callbacks run on an OkHttp background thread, so results go through the handler
        // instead of touching service state directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures send GET_VERSION_FAIL and GET_VERSION_ERROR, but the handler only acts on
                // GET_VERSION_SUCCESS, so failure ends quietly with no download.
                handler.sendEmptyMessage(GET_VERSION_FAIL);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String toJson = response.body().string();
                Message msg = Message.obtain();
                try {
                    JSONObject jsonObject = new JSONObject(toJson);
                    // A missing or null "version" key sends GET_VERSION_ERROR; a body that is not
                    // JSON falls to the catch and sends GET_VERSION_FAIL.
                    if(!jsonObject.isNull("version")){
                        String version = jsonObject.getString("version");
                        msg.what = GET_VERSION_SUCCESS;
                        msg.obj = version;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(GET_VERSION_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GET_VERSION_FAIL);
                }
            }
        });
    }

    private Request request;
    /**
     * Built without a Looper argument, so it binds to the thread that creates the service, the
     * main thread, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_VERSION_SUCCESS:
                    versionName = (String) msg.obj;
                    //注册广播（注册广播接收器，监听下载状态）
                    registerReceiver(_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // The receiver is registered before the download starts, so the completion
                    // broadcast cannot arrive unheard.
                    startDownload(DownloadService.this);
                    break;
            }
        }
    };

    private BroadcastReceiver _receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //检查下载任务ID
            long dwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts for other downloads carry different IDs and are ignored; a
            // broadcast without the extra reads as -1.
            if (_dwonloadID==dwonloadID)
            {
                //下载完毕后，获取apk存储路径
                DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadFileUri = dManager.getUriForDownloadedFile(dwonloadID);
                String apkPath = GetAlbumImageUrl.getPath(DownloadService.this,downloadFileUri);
                String downloadFileUriPath = "file://"+ apkPath;

                //安装包签名须与当前应用一致
                if (apkPath == null || !hasSameSignatures(apkPath)) {
                    // The service stops after an unresolvable or mismatched APK as well as after
                    // launching the installer, so each version check leads to at most one
                    // installation attempt.
                    stopSelf();
                    return;
                }

                //启动安装
                Intent updateIntent = new Intent(getApplicationContext(), UpdateActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //把下载地址传递到升级页面
                updateIntent.putExtra("downloadFileUriPath",downloadFileUriPath);
                startActivity(updateIntent);
                stopSelf();
            }
        }
    };

    /**
     * Reads the signing certificates of the downloaded archive and of the installed package, and
     * returns true only when both arrays match element by element in the same order. An archive
     * that cannot be parsed, an archive without signatures or a missing installed package gives
     * false.
     */
    private boolean hasSameSignatures(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * and the version check again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Without a connection no request is made and the service stays running idle.
        if(InternetUtils.isNetworkConnected(DownloadService.this)) {
            getVersion();
        }
    }
    @Override
    public void onDestroy() {
        // registered only once a version check succeeded
        try {
            unregisterReceiver(_receiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }
    /**
     * 开始下载
     */
    private void startDownload(final Context context) {
        // The network-type, version and file checks run on a new thread rather than on the
        // handler's main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //只有在wifi环境才进行下载
                if(getNetworkType(DownloadService.this)==NETTYPE_WIFI){
                    if(!TextUtils.isEmpty(versionName)){
                        //该方法实现版本比较，如果网络版本大于本地版本（启动升级）
                        String versionInternet = versionName;
                        String versionLocal = getVerName(DownloadService.this);
                        Boolean downBoolean = false;
                        //如果网络版本大于本地版本
                        if(compareVersion(versionInternet,versionLocal,downBoolean)){
                            //判断是否存在已下载的安装包，如果存在则不进行下载
                            if(!isApkExit(context,versionName)){
                                if(!isSunmi()){
                                    downloading(DownloadService.this,newPackageUrl,versionName);//商米设备不下载更新
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Compares the ro.product.brand system property exactly, letter case included, with one fixed
     * brand; devices of that brand never download the update.
     */
    private boolean isSunmi(){
        boolean isSunmi = false;
        String deviceBrandName = SystemProperties.get("ro.product.brand");
        String deviceNameName = SystemProperties.get("ro.product.model");
        if("SUNMI".equals(deviceBrandName)){
            isSunmi = true;
        }
        return isSunmi;
    }

    /**
     *
     * 使用系统的DownloadManager
     * 用于下载更新APK文件
     *
     */
    public static void downloading(Context context, String newPackageUrl, String versionName) {
        // An empty URL creates no task and leaves _dwonloadID unchanged.
        if (!TextUtils.isEmpty(newPackageUrl)) {
            //创建下载任务
            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newPackageUrl));
            request.setMimeType("application/vnd.android.package-archive");
            // Saved as app name + version + ".apk" in the public Downloads folder; isApkExit
            // rebuilds the same name, so the two must change together.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getResources().getString(R.string.app_name)+versionName+".apk");
            request.setTitle(context.getResources().getString(R.string.app_name));

            //在通知栏中显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务、获取下载的文件等等
            _dwonloadID = dManager.enqueue(request);

            System.out.println("下载完成");
        }
    }

    /**
     * 比较版本号，判断网络版本和本地版本，是否存在新版本
     *
     * @param versionInternet
     * @param versionLocal
     * @param downBoolean
     */
    public static Boolean compareVersion(String versionInternet,String versionLocal,Boolean downBoolean){
        // Compares major, minor and patch as integers: "v1.2.10" against "1.2.9" splits into
        // [1,2,10] and [1,2,9], the majors and minors tie, and 10 > 9 returns true. The remote
        // string must start with one prefix character, and when the first two parts tie both
        // arrays need at least three parts. A smaller major or minor returns the value passed as
        // downBoolean; an equal or smaller patch returns false.
        String[] versionSplitInternet = versionInternet.substring(1).split("\\.");          //去掉版本号前的"v"字，以小数点为分隔符分离
        String[] versionSplitLocal = versionLocal.split("\\.");          //以小数点为分隔符分离

        int length = versionSplitInternet.length;

        //判断数组中的第一个值，大于则提示更新
        if(Integer.parseInt(versionSplitInternet[0])>Integer.parseInt(versionSplitLocal[0])){
            downBoolean = true;
        }else if(Integer.parseInt(versionSplitInternet[0])==Integer.parseInt(versionSplitLocal[0])){
            //判断数组中的第二个值，大于则提示更新
            if(Integer.parseInt(versionSplitInternet[1])>Integer.parseInt(versionSplitLocal[1])){
                downBoolean = true;
            }else if(Integer.parseInt(versionSplitInternet[1])==Integer.parseInt(versionSplitLocal[1])){
                //判断数组中的第三个值，大于则提示更新
                if(Integer.parseInt(versionSplitInternet[2])>Integer.parseInt(versionSplitLocal[2])){
                    downBoolean = true;
                }else{
                    downBoolean = false;
                }
            }
        }
        return downBoolean;
    }

    /**
     * 检查网络状态
     * NETTYPE_WIFI 当前为WIFI类型
     * NETTYPE_CMWAP 当前为wap类型
     * NETTYPE_CMNET 当前为net类型
     *
     * @return
     */
    public static int getNetworkType(Context context) {
        // netType is reset on each call, so a Wi-Fi result from an earlier call does not survive a
        // later call that finds no network.
        netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //没有可用网络时直接返回，避免 NPE
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo == null){
            return  netType;
        }

        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // On mobile, an extra info of "cmnet" in any letter case gives NETTYPE_CMNET, any
            // other non-empty value gives NETTYPE_CMWAP, and an empty one leaves 0.
            String extraInfo = networkInfo.getExtraInfo();
            if(!TextUtils.isEmpty(extraInfo)){
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }

        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

    /**
     * 获取版本code
     *
     * @param context
     * @return
     */
    public static int getVerCode(Context context) {
        // Stays -1 when the queried package is not installed; the exception is only logged.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    "com.linesinone.www", 0).versionCode;
            verCode = context.getPackageManager().getPackageInfo(
                    "com.linesinone.www", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verCode;
    }

    /**
     * 获取版本名称
     * @param context
     * @return
     */
    public static String getVerName(Context context) {
        // Returns an empty string when the package lookup fails.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.linesinone.www", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verName;
    }

    /**
     * 判断已下载的apk包是否存在
     * @param context
     * @param versionName
     * @return
     */
    public static boolean isApkExit(Context context,String versionName){
        // An empty versionName returns false without touching storage.
        boolean isExist = false;
        if(!TextUtils.isEmpty(versionName)){
            String name = context.getResources().getString(R.string.app_name)+versionName+".apk";
            File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File sdFile = new File(sdCardDir, name);

            if(sdFile.exists()){
                isExist = true;
            }
        }
        return isExist;
    }
}
