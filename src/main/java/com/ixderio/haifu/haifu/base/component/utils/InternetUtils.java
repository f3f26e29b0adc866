package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {
    private final static String BASE_URL = "http://client.example";
    public final static String VERSION_URL = "http://downloads.example/install/android/version.json";//软件更新地址
    public final static String NEW_PACKAGE_URL = "http://downloads.example/install/android/app-release.apk";
    /**
     * False when there is no active network; otherwise reports whether that network is available.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    private final static String ROLE_CASHIER = "3";
    private final static String ROLE_ORDER = "1";
    private final static String ROLE_MANAGER = "2";

    /**
     * 3 selects the cashier list and 2 the manager list, matching ROLE_CASHIER and ROLE_MANAGER;
     * any other value gives the order list.
     */
    public static String getOrderList(int type) {
        if (type == 3) {//收银
            return "/order-cashier/app/search";
        } else if (type == 2) {//管理
            return "/manager-order/app/search";
        }  else {//订单
            return "/order/app/search";
        }
    }

    /**
     * 获取url
     *
     * @return
     */
    public static String getBaseUrl() {
        return withHost(BASE_URL);
    }

    /**
     * Points a URL of the code at the host that the system property "haifu.host" names (for
     * instance the backend stand-in); without that setting the URL stays as the code gives it.
     */
    public static String withHost(String url) {
        String host = System.getProperty("haifu.host");
        return host == null ? url : url.replaceFirst("^http://[^/]+", host);
    }
}
