/*
 * Holds the name TextView of one employee row, kept as that row's tag.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.widget.TextView;

public class EmployeeViewHolder {
    public TextView qrNameText;            //员工名称
}
