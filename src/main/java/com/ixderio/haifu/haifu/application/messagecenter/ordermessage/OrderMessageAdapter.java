/*
 * Adapts the order messages shared with OrderMessageActivity to rows of its list view. getView
 * builds each row from one OrderMessage: the pay time as two date texts, the status and payment
 * type as fixed labels, the amount with two decimals, the note, and a detail link that opens
 * OrderDetailActivity with the order number. The adapter keeps the list it was given, so items the
 * activity appends show up after notifyDataSetChanged.
 */
package com.ixderio.haifu.haifu.application.messagecenter.ordermessage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.messagecenter.systemmessage.MessageViewHolder;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderMessageAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater mInflater = null;
    /**
     * The same list object the activity fills. Every item must be an OrderMessage, since getView
     * casts it.
     */
    private ArrayList list;
    /**
     * Holds the row built by the latest getView call.
     */
    private View convertView;

    public OrderMessageAdapter(Context context, ArrayList list){
        this.list=list;
        this.context = context;
        mInflater= (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids move when items shift.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MessageViewHolder holder = new MessageViewHolder();

        // Each call inflates a new row instead of reusing the passed view. Every row starts from
        // the layout's default texts, and the branches below that set nothing leave those
        // defaults.
        convertView = mInflater.inflate(R.layout.message_order_item, null);

        holder.twTimew = (TextView)convertView.findViewById(R.id.tw_time);
        holder.twOrderStatus = (TextView)convertView.findViewById(R.id.tw_order_type);
        holder.twTime2 = (TextView)convertView.findViewById(R.id.tw_time2);
        holder.twOrderAmount = (TextView)convertView.findViewById(R.id.tw_order_amount);
        holder.twStorePayMethod = (TextView)convertView.findViewById(R.id.tw_store_pay_method);
        holder.twOrderNotice = (TextView)convertView.findViewById(R.id.tw_order_notice);
        holder.twOrderDetail = (TextView)convertView.findViewById(R.id.tw_order_detail);

        convertView.setTag(holder);
        final OrderMessage orderMessage = (OrderMessage) getItem(position);
        Long timeLong = orderMessage.getPayTime();
        // The first format shows date and time, the second only the date; both use the device's
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日 ");
        holder.twTimew.setText(dateFormat.format(timeLong));
        holder.twTime2.setText(dateFormat2.format(timeLong));

        if(orderMessage.getStatus()==0){
            holder.twOrderStatus.setText("退款成功");
        }else if(orderMessage.getStatus()==1){
            holder.twOrderStatus.setText("收款成功");
        }

        // Only positive amounts are shown, always with two decimals, so 12.5 becomes 12.50 and 0
        // leaves the default text.
        if(orderMessage.getAmount() > 0){
            DecimalFormat df = new DecimalFormat("0.00");
            holder.twOrderAmount.setText(df.format(orderMessage.getAmount()));
        }

        // Type 0 and 1 each choose a payment label; other values set none.
        if(orderMessage.getType()==0){
            holder.twStorePayMethod.setText("微信支付");
        }else if(orderMessage.getType()==1){
            holder.twStorePayMethod.setText("支付宝支付");
        }

        if(orderMessage.getNote()!=null){
            holder.twOrderNotice.setText(orderMessage.getNote());
        }

        final String orderNumber = orderMessage.getTxOrderNumber();
        // Without an order number the detail text gets no listener here, so tapping it opens
        // nothing.
        if (orderNumber != null) {
            holder.twOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context starts the detail screen and passes the order number
                    // under the key orderNumber.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderNumber",orderNumber);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;

    }
}
