/*
 * Feeds a list of City objects to a ListView, one row per city showing only its name in the
 * popupwindow_item layout. Item ids are plain positions, and rows are recycled through a view
 * holder kept in each row's tag.
 */
package com.ixderio.haifu.haifu.application.store.storelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.EmployeeViewHolder;
import com.ixderio.haifu.haifu.application.store.pojo.City;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter{
    private LayoutInflater mInflater=null;
    /**
     * Untyped list; getView casts each element to City, so any other element type fails with a
     * ClassCastException when its row is drawn.
     */
    private ArrayList listcity;
    private View convertView;
    Context context;
    public CityAdapter(Context context,ArrayList listcity){
        // Keeps the given list rather than a copy, so later changes to it show once the list view
        // is notified.
        this.listcity=listcity;
        this.context=context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listcity.size();
    }

    @Override
    public Object getItem(int i) {
        return listcity.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        EmployeeViewHolder employeeviewHolder=null;
        // A null view means nothing to recycle: a row is inflated and its holder stored in the
        // tag; otherwise the tag's holder from an earlier call is reused, which avoids another
        // findViewById.
        if (view == null){
            employeeviewHolder=new EmployeeViewHolder();
            //具體某個布局文件中某個item的
            convertView = mInflater.inflate(R.layout.popupwindow_item,null);
            employeeviewHolder.qrNameText=(TextView)convertView.findViewById(R.id.tw_item);
            convertView.setTag(employeeviewHolder);
        }else{
            convertView=view;
            employeeviewHolder=(EmployeeViewHolder)convertView.getTag();
        }
        City city=(City)getItem(i);
        String cityName=city.getCityName();
        employeeviewHolder.qrNameText.setText(cityName);
        return convertView;
    }
}
