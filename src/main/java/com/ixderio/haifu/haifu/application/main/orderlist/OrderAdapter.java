/*
 * Turns a list of Order objects into rows for a list view. Rows use the view-holder pattern: each
 * newly inflated row stores its looked-up child views in its tag, and recycled rows reuse them.
 * getView fills a row with the trimmed pay time, a status label, the amount, the order number and
 * an icon for the pay type. The list is a raw ArrayList cast to Order on read, so every element
 * must be an Order. setListOrders only swaps the reference, so the caller must still call
 * notifyDataSetChanged.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter{

    private LayoutInflater mInflater = null;
    Context context;
    /**
     * Raw list; getView casts each item to Order. A null list makes getCount throw.
     */
    private ArrayList listOrders;
    public OrderAdapter(Context context, ArrayList listOrders){
        this.listOrders = listOrders;
        this.context = context;
        // The context must be an Activity, because getView casts it to Activity to read the screen
        // width when it inflates a row.
        this.mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces only the list reference. Rows already shown refresh only once notifyDataSetChanged
     * is called.
     */
    public void setListOrders(ArrayList listOrders) {
        this.listOrders = listOrders;
    }

    @Override
    public int getCount() {
        return listOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return listOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderListViewHolder viewHolder;
        if (convertView == null){

            viewHolder = new OrderListViewHolder();
            convertView = mInflater.inflate(R.layout.order_item,null);
            viewHolder.payTime = (TextView)convertView.findViewById(R.id.pay_time);
            viewHolder.payMethod = (ImageView)convertView.findViewById(R.id.iv_qrcode_num);
            viewHolder.payStatus = (TextView)convertView.findViewById(R.id.realname);
            viewHolder.totalMoney = (TextView)convertView.findViewById(R.id.qrcode_name);
            viewHolder.orderNumber = (TextView)convertView.findViewById(R.id.pay_order);
            //判断屏幕分辨率
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Text sizes in sp are set once, when a row is created, based on the screen width in
            // pixels. For example, 720 gives 12 and 11, while 600 or 500 gives 11 and 10. Widths
            // of 450 or less, or above 980, keep the layout's sizes.
            int width = dm.widthPixels;
            if (width > 700 && width <= 980){
                viewHolder.payTime.setTextSize(12);
                viewHolder.orderNumber.setTextSize(11);
            }else if (width > 550 && width <= 700){
                viewHolder.payTime.setTextSize(11);
                viewHolder.orderNumber.setTextSize(10);
            }else if (width > 450 && width <= 550){
                viewHolder.payTime.setTextSize(11);
                viewHolder.orderNumber.setTextSize(10);
            }
            convertView.setTag(viewHolder);

        }else{
            // Recycled row: the holder saved by setTag when the row was created is reused.
            viewHolder = (OrderListViewHolder)convertView.getTag();
        }

        Order order = (Order) getItem(position);

        String time = order.getPayTime();
        // Drops the first two characters, so the pay time needs at least two characters. Then it
        // removes every ".0" anywhere in the rest, not only at the end.
        String time1 = time.substring(2).replace(".0","");
        viewHolder.payTime.setText(time1);

        String payStatus = null;
        // Statuses 0 to 6 each map to a label. Any other value leaves payStatus null when it is
        // set on the view.
        switch(order.getStatus()){
            case 0:
                payStatus = "待支付";
                break;
            case 1:
                payStatus = "支付成功";
                break;
            case 2:
                payStatus = "支付失败（已撤销）";
                break;
            case 3:
                payStatus = "已退款";
                break;
            case 4:
                payStatus = "支付失败";
                break;
            case 5:
                payStatus = "已退款(部分退款)";
                break;
            case 6:
                payStatus = "支付失败（已关闭）";
                break;
        }
        viewHolder.payStatus.setText(payStatus);

        String money;
        BigDecimal order_money = order.getOrderAmount();
        order_money.intValue();
        // BigDecimal.toString keeps the scale, so an amount with scale 2 such as 12.50 shows as
        // 12.50, not 12.5.
        money = order_money.toString();
        viewHolder.totalMoney.setText(money);

        String order_number = order.getOrderNumber();
        viewHolder.orderNumber.setText(order_number);

        // Type 1 shows icon_zhifubao; every other type value shows icon_wechat.
        if (order.getType() == 1){
            viewHolder.payMethod.setImageResource(R.mipmap.icon_zhifubao);
        }else {
            viewHolder.payMethod.setImageResource(R.mipmap.icon_wechat);
        }



        return convertView;
    }

}
