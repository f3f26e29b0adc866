/*
 * Keeps the process-wide instance, assigned in onCreate, so screens can reach it statically
 * through getInstance. addActivity appends to a list that keeps every registered screen, while the
 * main and order-detail screens each get a single slot that a later call replaces.
 */
package com.ixderio.haifu.haifu.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object; each screen registers itself here in onCreate.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private List<Activity> activityList = new ArrayList<>();
    private Activity mainActivity;
    private Activity orderDetailActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void addMActivity(Activity activity) {
        mainActivity = activity;
    }

    public void addOrderDetailActivity(Activity activity) {
        orderDetailActivity = activity;
    }
}
