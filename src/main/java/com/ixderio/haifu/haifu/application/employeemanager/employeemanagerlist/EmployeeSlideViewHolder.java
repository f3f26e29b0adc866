package com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;

/**
 * 员工信息布局控件
 */

public class EmployeeSlideViewHolder {

    public ImageView ivEmployeeIcon;//用户图标
    public TextView firstName;//用户首字母
    public TextView twEmployeeRealname;//用户真实姓名
    public TextView twEmployeePhone;//用户手机号
    public TextView twEmployeeType;//用户角色类型
    public TextView twEmployeeStoreName;//用户所属商户

    /**
     * menuText is the swipe action label, filled with "禁用" or "启用" depending on the enable state.
     */
    public TextView menuText;
    public ZSwipeItem menuzSwipeItem;
    public LinearLayout linearLayout;
    public RelativeLayout relativeLayout;
    /**
     * llBackground is bound only in generateView and is recoloured for each enable state.
     */
    public LinearLayout llBackground;

}
