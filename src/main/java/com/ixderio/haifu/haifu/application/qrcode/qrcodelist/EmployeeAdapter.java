/*
 * Feeds a list of Employee objects to an AdapterView as rows that show only each employee's name.
 * The constructor keeps the list and a LayoutInflater, and getCount and getItem read the list
 * directly. getView inflates the popupwindow_item layout, keeps its tw_item text view in an
 * EmployeeViewHolder set as the row's tag, and writes the employee's name into it.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;

import java.util.ArrayList;

public class EmployeeAdapter extends BaseAdapter{

    /**
     * Raw list read by getCount, getItem and getView; it must be non-null, and every element must
     * be an Employee or the cast in getView throws ClassCastException.
     */
    private ArrayList listEmployee;
    private LayoutInflater mInflater = null;
    private View convertView;

    Context context;

    /**
     * 加载器
     * @param context
     * @param listEmployee
     */
    public EmployeeAdapter(Context context,ArrayList listEmployee) {
        super();
        this.listEmployee = listEmployee;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * 获取项目长度
     * @return
     */
    @Override
    public int getCount() {
        return listEmployee.size();
    }

    /**
     * 获取项目对象
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return listEmployee.get(position);
    }

    /**
     * 获取项目ID
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes whenever items before it are added or removed.
        return position;
    }

    /**
     * 返回列表项目显示
     * @param position
     * @param view
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EmployeeViewHolder employeeviewHolder = null;
        // 每次都重新加载条目视图
        if (true) {
            employeeviewHolder = new EmployeeViewHolder();
            convertView = mInflater.inflate(R.layout.popupwindow_item, null);
            employeeviewHolder.qrNameText = (TextView) convertView
                    .findViewById(R.id.tw_item);
            convertView.setTag(employeeviewHolder);
        } else {
            employeeviewHolder = (EmployeeViewHolder) convertView.getTag();
        }
        // 设置员工名称
        Employee employee = (Employee)this.getItem(position);
        String employeeName = employee.getName();
        employeeviewHolder.qrNameText.setText(employeeName);
        return convertView;
    }
}
