/*
 * Two ways of revealing content, laid down beneath or pulled out.
 */
package com.ixderio.haifu.haifu.base.ui.mylistview.enums;

public enum ShowMode {
    LayDown,//平放在下面
    PullOut//拉出来
}
