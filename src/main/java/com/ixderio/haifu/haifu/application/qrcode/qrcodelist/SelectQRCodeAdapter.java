/*
 * Binds a list of QRCode objects to a list whose rows show only each code's name. Every getView
 * call inflates a new row from popupwindow_single_employee_item, attaches an EmployeeViewHolder as
 * its tag and fills the name text.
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

public class SelectQRCodeAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private ArrayList listQRCode;
    /**
     * Holds the most recently inflated row and is overwritten on each getView call; the view
     * argument passed in is not used.
     */
    private View convertView;
    Context context;

    //构造函数
    public SelectQRCodeAdapter(Context context, ArrayList list) {
        this.listQRCode = list;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return listQRCode.size();
    }

    @Override
    public Object getItem(int position) {
        return listQRCode.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the row's position, not the QR code's own id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EmployeeViewHolder holder = null;
        // 每次都重新创建条目视图
        if (true) {
            holder = new EmployeeViewHolder();
            convertView = mInflater.inflate(R.layout.popupwindow_single_employee_item, null);
            holder.qrNameText = (TextView) convertView.findViewById(R.id.tw_item);
            convertView.setTag(holder);
        } else {
            holder = (EmployeeViewHolder) convertView.getTag();
        }
        // The list is a raw ArrayList, so every element must be a QRCode or this cast throws
        // ClassCastException.
        QRCode qrCode = (QRCode) getItem(position);
        //获取二维码名称
        String qrcodeName = qrCode.getQrcodeName();
        holder.qrNameText.setText(qrcodeName);
        return convertView;
    }
}
