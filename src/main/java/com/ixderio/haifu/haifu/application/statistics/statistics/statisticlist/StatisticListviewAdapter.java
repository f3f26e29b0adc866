/*
 * Binds a ranked list of StatisticOrderBean rows into the item_statistic_order layout for a
 * ListView, in one of two modes fixed by the constructor's type argument. getView inflates a row
 * or reuses a recycled one, keeping its views in a StatisticViewHolder stored as the view's tag,
 * then fills the rank icon, the badge, the avatar, the names and the amount. The mode controls two
 * things: the layout changes made once at inflate time, and which setImageIcon overload draws the
 * badge. The adapter holds the caller's list by reference, so changes to that list show only after
 * notifyDataSetChanged.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics.statisticlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;

import java.util.ArrayList;

public class StatisticListviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StatisticOrderBean> list;
    /**
     * Set only by the constructor, and getView reads it both when inflating and when binding, so
     * every row keeps the mode it was inflated in.
     */
    private int type=0;//0=员工，1=门店
    public StatisticListviewAdapter(Context context, ArrayList<StatisticOrderBean> list,int type) {
        this.context = context;
        this.list = list;
        this.type=type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public StatisticOrderBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatisticViewHolder viewHolder;
        // A null convertView leaves nothing to recycle, so a new row is inflated and its views are
        // looked up once and stored in the holder tag; reused rows then skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_statistic_order, null);
            viewHolder = new StatisticViewHolder();
            viewHolder.ivOrderIcon = (ImageView) convertView.findViewById((R.id.iv_order_icon));
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.twFirstName = (TextView) convertView.findViewById(R.id.tw_first_name);
            viewHolder.twRealName = (TextView) convertView.findViewById(R.id.tw_real_name);
            viewHolder.twStoreName = (TextView) convertView.findViewById(R.id.tw_store_name);
            // Store mode hides the real-name text and restyles the store name only here, at
            // inflation, which is enough because type never changes after construction.
            if(type==1){
                viewHolder.twRealName.setVisibility(View.GONE);
                viewHolder.twStoreName.setTextColor(context.getResources().getColor(R.color.title_font_color));
                viewHolder.twStoreName.setGravity(Gravity.CENTER);
            }
            viewHolder.twAmount = (TextView) convertView.findViewById(R.id.tw_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatisticViewHolder) convertView.getTag();
        }

        StatisticOrderBean statisticOrderBean = list.get(position);
        // Only positions 0, 1 and 2 set ivOrderIcon, each with its own medal image; other
        // positions leave it untouched.
        if (position == 0) {
            viewHolder.ivOrderIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_first));
        }if (position == 1) {
            viewHolder.ivOrderIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_second));
        }if (position == 2) {
            viewHolder.ivOrderIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_third));
        }
        // Store mode colors the badge by position alone, while employee mode also writes the first
        // character of the real name into it.
        if(type==1){
            //门店
            setImageIcon(position,viewHolder.twFirstName,statisticOrderBean.portrait,viewHolder.ivIcon);
        }else{
            setImageIcon(statisticOrderBean.realName,position, viewHolder.twFirstName,statisticOrderBean.portrait,viewHolder.ivIcon);
        }
        if(type==0){
            setText(viewHolder.twRealName, statisticOrderBean.realName);
        }
        setText(viewHolder.twStoreName, statisticOrderBean.storeName);
        // StringUtils.doubleForText formats the amount and setTextDouble appends the currency
        // suffix; an empty formatted string clears the view instead.
        setTextDouble(viewHolder.twAmount, StringUtils.doubleForText(statisticOrderBean.amount));
        return convertView;
    }

    /**
     * Null or empty text clears the view, and text shorter than 5 characters is shown whole.
     * Anything of 5 or more characters is cut to its first 5 plus "...", so a 7-character name
     * shows its first 5 then "...", and a 5-character name also gains "...".
     */
    private void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("");
        } else {
            if (text.length() < 5)
                view.setText(text);
            else
                view.setText(text.substring(0, 5)+"...");
        }
    }
    private void setTextDouble(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("");
        } else {
            view.setText(text+"元");
        }
    }
    /**
     * Store-mode badge: picks one of four background images by position % 4, so position 6 gives 6
     * % 4 = 2 and store_icon3, and the images repeat every four rows. Portrait handling is the
     * same as in the employee overload below.
     */
    private void setImageIcon(int position,TextView twFirstName,String portrait,ImageView ivIcon){
        switch (position % 4) {
            case 0:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.store_icon1));
                break;
            case 1:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.store_icon2));
                break;
            case 2:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.store_icon3));
                break;
            case 3:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.store_icon4));
                break;
        }
        // INVISIBLE, not GONE, keeps the avatar's space in the row layout when there is no
        // portrait.
        if (TextUtils.isEmpty(portrait)) {
        ivIcon.setVisibility(View.INVISIBLE);
        } else {
            // The Glide load starts only on the main thread; on any other thread neither the
            // visibility nor the image changes. The application context ties the request to the
            // app's lifecycle rather than the screen's, and GlideCircleTransform is applied before
            // the image is set.
            if (Util.isOnMainThread()) {
                ivIcon.setVisibility(View.VISIBLE);
                Glide.with(context.getApplicationContext()).load(portrait).transform(new GlideCircleTransform(context)).into(ivIcon);
            }
        }
    }
    /**
     * Employee-mode badge: writes the first character of realname when it is non-empty and cycles
     * four bordered backgrounds by position % 4, so position 3 uses textview_border. An empty
     * realname leaves the badge text as it was.
     */
    private void setImageIcon(String realname, int position,TextView twFirstName,String portrait,ImageView ivIcon) {

        if (!TextUtils.isEmpty(realname)) {
            String firstNameSubstring = realname.substring(0, 1);
            twFirstName.setText(firstNameSubstring);

        }
        switch (position % 4) {
            case 0:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_blue));
                break;
            case 1:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_yellow));
                break;
            case 2:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_green));
                break;
            case 3:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border));
                break;
        }
        if (TextUtils.isEmpty(portrait)) {
            ivIcon.setVisibility(View.INVISIBLE);
        } else {
            if (Util.isOnMainThread()) {
                ivIcon.setVisibility(View.VISIBLE);
                Glide.with(context.getApplicationContext()).load(portrait)
                        .transform(new GlideCircleTransform(context)).into(ivIcon);
            }
        }
    }
}
