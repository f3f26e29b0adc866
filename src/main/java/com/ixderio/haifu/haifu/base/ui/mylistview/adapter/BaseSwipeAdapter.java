/*
 * Bridges BaseAdapter's getView to two subclass hooks: generateView builds a row view only when
 * the list offers none to recycle, and fillValues then binds the row for every position.
 */
package com.ixderio.haifu.haifu.base.ui.mylistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 侧滑列表的适配器基类：新行由 generateView 生成，每次显示由 fillValues 填值
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /**
     * 行布局中 ZSwipeItem 的 id
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        // Runs on recycled views too, so it must reset every field a row shows.
        fillValues(position, v);
        return v;
    }
}
