/*
 * Holds references to the child views of one store row: the name, QR name and amount texts, a
 * template image, background layouts, a menu text and a swipe item. Callers can then fill the row
 * without looking the views up again.
 */
package com.ixderio.haifu.haifu.application.store.storelist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;

public class StoreSlideViewHolder {

    public TextView storeNameText;
    public TextView realNameText;
    public TextView qrNameText;
    public ImageView templateStyleImageView;
    public TextView amountText;
    public LinearLayout linearLayout;
    public TextView menuText;
    public LinearLayout llBackgroundColor;
    public RelativeLayout rlBackgroundColor;
    public ZSwipeItem menuzSwipeItem;
}
