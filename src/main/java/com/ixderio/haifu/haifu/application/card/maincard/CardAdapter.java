/*
 * Binds a list of Card objects to rows of the card_list_item layout for a ListView, caching each
 * row's TextViews in a MessageViewHolder kept as the row's tag. The constructor stores the
 * caller's list itself, so changes made to that list show only after notifyDataSetChanged.
 */
package com.ixderio.haifu.haifu.application.card.maincard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.messagecenter.systemmessage.MessageViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {
    /**
     * Count and items are read from this shared list on every call, so entries appended by the
     * owner show up after notifyDataSetChanged.
     */
    private ArrayList list;
    Context context;
    private LayoutInflater mInflater = null;

    public CardAdapter(Context cx, ArrayList list) {
        this.list = list;
        context = cx;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is only the position, so it does not stay with an item when the list is reordered
        // or refilled.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
        // A null convertView means no recycled row: inflate one and cache its views in a holder
        // via setTag; a recycled row gets its holder back from getTag and skips findViewById.
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = mInflater.inflate(R.layout.card_list_item, null);
            holder.twTimew = (TextView) convertView.findViewById(R.id.tv_card_time);
            holder.twTitle = (TextView) convertView.findViewById(R.id.tw_card_title);
            holder.twContent = (TextView) convertView.findViewById(R.id.tw_card_num);
            holder.twOrderStatus = (TextView) convertView.findViewById(R.id.tv_horizontal_line);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // The view with id tv_horizontal_line is hidden on row 0 only, so it appears between rows
        // but not above the first.
        if (i == 0)
            holder.twOrderStatus.setVisibility(View.GONE);
        else
            holder.twOrderStatus.setVisibility(View.VISIBLE);
        Card card = (Card) getItem(i);
        Long time = card.getCreateTime();
        //创建时间转换
        SimpleDateFormat dateFot = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.twTimew.setText(dateFot.format(time));
        // Title and number are set only when non-null; on a recycled row a null field keeps the
        // text of the item that row showed before.
        if (card.getTitle() != null) {
            holder.twTitle.setText(card.getTitle());
        }
        if (card.getDiscountNumber() != null) {
            holder.twContent.setText(card.getDiscountNumber());
        }
        return convertView;
    }
}
