/*
 * Serves prebuilt views from the list. instantiateItem attaches the list's view and returns that
 * same view as the page key, isViewFromObject matches keys by identity, and destroyItem detaches
 * the view again. The list reference is kept as passed.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 每个 TitleViewBean 一页：页面是 bean.view，标题是 bean.title
 */
public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<TitleViewBean> list;

    public MyPagerAdapter(ArrayList<TitleViewBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object comes back each time its page is recreated, so it must have been
        // detached from any other parent first.
        View view = list.get(position).view;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).title;
    }
}
