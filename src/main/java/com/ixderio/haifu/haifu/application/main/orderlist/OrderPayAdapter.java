/*
 * Feeds a ListView with one flat list that mixes day rows and order rows. An entry whose time
 * string is non-empty is drawn as a day summary with a date label and received and refunded
 * totals. Any other entry is drawn as one order with clock time, status text, amount, order number
 * and payment icon. getView stores the position and entry in the fields mPosition and orderPaySum
 * before it dispatches, and both row builders read those fields instead of parameters, so they
 * only work when called from getView. getItemViewType and getViewTypeCount let the list recycle
 * each kind of row separately.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.http.bean.OrderPaySum;
import com.ixderio.haifu.haifu.base.component.http.bean.OrderSubTotalDtoBean;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderPayAdapter extends BaseAdapter{

    //每天订单汇总的类
    private static final int TYPE_KEY = 0;
    //订单详细的类
    private static final int TYPE_VALUE = 1;
    /**
     * Obtained from the constructor's context and used to inflate both order rows and the summary
     * view that getKeyView returns.
     */
    private LayoutInflater mInflater = null;
    private Context context;
    private ArrayList<OrderPaySum> showList;
    /**
     * Position of the row being bound, written by getView and read by getValueView to decide the
     * separator line.
     */
    private int mPosition = 0;
    /**
     * Entry being bound; getView writes it and both row builders read it, which is why they take
     * no position argument.
     */
    private OrderPaySum orderPaySum;
    /**
     * Summary of the day row being bound, copied from orderPaySum inside getKeyView.
     */
    private OrderSubTotalDtoBean orderSubTotalDtoBean;

    /**
     * The list is kept by reference, so changes to showList show up after notifyDataSetChanged;
     * the context must be an Activity because getValueView casts it to read the screen width.
     */
    public OrderPayAdapter(Context context , ArrayList<OrderPaySum> showList) {
        this.context = context;
        this.showList = showList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public OrderPaySum getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These fields must be set before the helpers run, since the helpers read them and not the
        // method arguments.
        mPosition = position;
        orderPaySum = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_KEY:
                convertView = getKeyView(convertView);
                break;
            case TYPE_VALUE:
                convertView = getValueView(convertView);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Binds one order row and reuses the holder stored in the tag when the list hands back a
     * recycled view of this type.
     */
    @NonNull
    private View getValueView(View convertView) {
        OrderListViewHolder viewHolder ;
        if (convertView == null) {
            viewHolder = new OrderListViewHolder();
            convertView = mInflater.inflate(R.layout.order_item, null);
            //获取时间分钟数
            viewHolder.payTime = convertView.findViewById(R.id.pay_time);
            //支付方式
            viewHolder.payMethod = convertView.findViewById(R.id.iv_qrcode_num);
            //支付状态
            viewHolder.payStatus = convertView.findViewById(R.id.realname);
            //订单金额
            viewHolder.totalMoney = convertView.findViewById(R.id.qrcode_name);
            //订单号
            viewHolder.orderNumber =convertView.findViewById(R.id.pay_order);
            viewHolder.tvHhorizontalLine =convertView.findViewById(R.id.tv_horizontal_line);

            //获取手机分辨率进行适配
            DisplayMetrics dm = new DisplayMetrics();
            ( (Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width in physical pixels; any width from 451 to 700 gets the smaller sizes, since
            // both branches set the same values, and all other widths keep the layout's sizes. It
            // is measured only on first inflation, and recycled rows keep the sizes set then.
            int width = dm.widthPixels;
            if(width >550 && width <=700){
                // The one-argument setTextSize takes scaled pixels.
                viewHolder.payTime.setTextSize(11);
                viewHolder.orderNumber.setTextSize(10);
            }else if (width > 450 && width <=550){
                viewHolder.payTime.setTextSize(11);
                viewHolder.orderNumber.setTextSize(10);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderListViewHolder) convertView.getTag();
        }
        //从第二个开始，排除一天内第一个数据
        if(mPosition > 1){
            // Positions 0 and 1 always hide the separator. From position 2 on, an order row
            // directly after a day row hides it, so the first order of a day sits under its
            // header; with a day at 5 and orders at 6 and 7, row 6 hides the line and row 7 shows
            // it.
            if(getItemViewType(mPosition)==TYPE_VALUE && getItemViewType(mPosition -1)==TYPE_KEY){
                //如果当前view type=1，并且前一个位置type=0时，不显示横线
                viewHolder.tvHhorizontalLine.setVisibility(View.GONE);
            }else {
                viewHolder.tvHhorizontalLine.setVisibility(View.VISIBLE);
            }
        }else {
            //第一个数据不显示横线
            viewHolder.tvHhorizontalLine.setVisibility(View.GONE);
        }
        //支付时间
        String time = orderPaySum.order.getPayTime();
        // For a value shaped like yyyy-MM-dd HH:mm:ss.0, dropping two characters gives yy-MM-dd
        // HH:mm:ss.0, removing every ".0" drops the fraction, and splitting on the space leaves
        // HH:mm:ss in str[1]; a value with no space makes str[1] throw
        // ArrayIndexOutOfBoundsException.
        time = time.substring(2);
        time = time.replace(".0","");
        String[] str = time.split(" ");;
        viewHolder.payTime.setText(str[1]);
        //支付状态
        String status = null;
        // Maps status codes 0 to 6 to their labels; any other code leaves status null, so the
        // TextView shows empty text.
        switch (orderPaySum.order.getStatus()) {
            case 0:
                status = "待支付";
                break;
            case 1:
                status = "支付成功";
                break;
            case 2:
                status = "支付失败（已撤销）";
                break;
            case 3:
                status = "已退款";
                break;
            case 4:
                status = "支付失败";
                break;
            case 5:
                status = "已退款(部分退款)";
                break;
            case 6:
                status = "支付失败（已关闭）";
                break;
        }
        viewHolder.payStatus.setText(status);
        orderPaySum.order.getOrderAmount().intValue();
        BigDecimal payMoney = orderPaySum.order.getOrderAmount();
        // BigDecimal.toString keeps the scale the data carries, so 12.50 is shown as 12.50.
        viewHolder.totalMoney.setText(payMoney.toString());
        String orderNo = orderPaySum.order.getOrderNumber();
        viewHolder.orderNumber.setText(orderNo);

        //支付方式
        if (orderPaySum.order.getType() == 1) {
            viewHolder.payMethod.setImageResource(R.mipmap.icon_zhifubao);
        } else if (orderPaySum.order.getType() == 0) {
            viewHolder.payMethod.setImageResource(R.mipmap.icon_wechat);
        } else if (orderPaySum.order.getType() == 2) {
            viewHolder.payMethod.setImageResource(R.mipmap.icon_bank_card_red);
        }

        return convertView;
    }

    /**
     * Inflates a new orderpay_item view on every call and fills that one; convertView only gets or
     * gives back an empty OrderPayListViewHolder.
     */
    @NonNull
    private View getKeyView(View convertView) {
        OrderPayListViewHolder onldViewHolder;
        if (convertView == null) {
            onldViewHolder = new OrderPayListViewHolder();
            convertView = View.inflate(context, R.layout.orderpay_item , null );
            convertView.setTag(onldViewHolder);
        } else {
            //没用
            onldViewHolder = (OrderPayListViewHolder) convertView.getTag();
        }

        View orderPayView = mInflater.inflate( R.layout.orderpay_item , null );
        TextView orderPayTime = orderPayView.findViewById( R.id.order_pay_time );
        TextView orderPayRreceive = orderPayView.findViewById( R.id.order_pay_receive );
        TextView orderPayBack = orderPayView.findViewById( R.id.order_pay_back );
        orderSubTotalDtoBean = orderPaySum.orderSubTotalDtoBean;
        System.out.println("orderSubTotalDtoBean" + orderSubTotalDtoBean);
        //订单时间

        String time = orderSubTotalDtoBean.startTime.substring(0 , 10);
        String str = null;
        // Only the first ten characters of startTime, the yyyy-MM-dd part, are parsed. Today and
        // yesterday get word labels, and other days take characters 8–9 and 5–6 to read dd日/MM月.
        // If parsing fails, the trace is printed and the label keeps its inflated text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long date = sdf.parse(time).getTime();
            boolean isToday = StringUtils.isToday(date);
            boolean isYesterday = StringUtils.isYesterday(date);
            if (isToday) {
                str = "今天";
                orderPayTime.setText( str );
            } else if(isYesterday) {
                str = "昨天";
                orderPayTime.setText( str );
            } else {
                str = time.substring(8) + "日" + "/" + time.substring(5,7)+"月";
                orderPayTime.setText( str );
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // totalAmount is concatenated directly, so it appears in the field's default string form.
        orderPayRreceive.setText("收：" + orderSubTotalDtoBean.totalAmount);
        //钱不会低于0.01的 低于0.01视为0.00
        if(orderSubTotalDtoBean.refundAmount < 0.01){
            orderPayBack.setText("退：0.00");
        }else {
            orderPayBack.setText("退：" + orderSubTotalDtoBean.refundAmount);
        }

        return orderPayView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover TYPE_KEY and TYPE_VALUE, the only values getItemViewType returns, so the list
        // keeps one recycle pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-empty time marks a day header, and a null or empty time marks an order row.
        OrderPaySum temp =  getItem(position);
        int type = TYPE_VALUE;
        if (!TextUtils.isEmpty(temp.time)) {
            type = TYPE_KEY;
        }
        return type;
    }
}
