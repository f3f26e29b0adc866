/*
 * Mirrors EmployeeAdapter for Employee lists but inflates popupwindow_single_employee_item and
 * forces dark grey text on a white background for each row. The constructor stores the list and
 * the inflater, and getCount and getItem read that list. getView builds a fresh row, keeps its
 * tw_item text view in an EmployeeViewHolder set as the tag, and then writes the employee's name.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;

import java.util.ArrayList;

public class EmployeeAdapterCommen extends BaseAdapter{

    private ArrayList listEmployee;
    private LayoutInflater mInflater = null;
    /**
     * Every getView call overwrites this with the newly inflated row, which is what getView
     * returns; it is not kept per position.
     */
    private View convertView;

    Context context;

    /**
     * 加载器
     * @param context
     * @param listEmployee
     */
    public EmployeeAdapterCommen(Context context, ArrayList listEmployee) {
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
            convertView = mInflater.inflate(R.layout.popupwindow_single_employee_item, null);
            employeeviewHolder.qrNameText = (TextView) convertView
                    .findViewById(R.id.tw_item);
            convertView.setTag(employeeviewHolder);
        } else {
            employeeviewHolder = (EmployeeViewHolder) convertView.getTag();
        }
        // 设置员工名称
        Employee employee = (Employee)this.getItem(position);
        String employeeName = employee.getName();
        // The colours are set on every bind, so the row looks the same whatever the layout
        // defines: #333333 gives dark grey text and #ffffff a white background.
        employeeviewHolder.qrNameText.setTextColor(Color.parseColor("#333333"));
        employeeviewHolder.qrNameText.setBackgroundColor(Color.parseColor("#ffffff"));
        employeeviewHolder.qrNameText.setText(employeeName);
        return convertView;
    }
}
