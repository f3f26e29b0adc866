package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;

/**
 * 为实现二维码大菜单效果添加的viewHolder
 */

public class QRCodeSlideViewHolder {
        //初始化firstLayout的layout来显示list的整体内容
        public LinearLayout linearLayout;
        //二维码首地址
        public ImageView templateStyleImageView;
        //二维码名称
        public TextView qrNameText;
        //所属门店
        public TextView storeNameText;
        //累计收款
        public TextView amountText;
        //所属员工
        public TextView realNameText;
        //包住倾斜的layout的ZSwipeItem;
        public ZSwipeItem menuzSwipeItem;
        //倾斜的Buttons的底色颜色LinearLayout
        public RelativeLayout rlBackgroundColor;
        //左部的y=0的button
        public LinearLayout llBackgroundColor;
        //左部的y=0的button内部的文字menuText;
        public TextView menuText;




}
