/*
 * Callbacks through which a ZSwipeItem reports the start and end of opening and closing, offset
 * updates, and release velocities.
 */
package com.ixderio.haifu.haifu.base.ui.mylistview.listener;

import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;

public interface SwipeListener {
    void onStartOpen(ZSwipeItem zSwipeItem);//开始打开

    void onOpen(ZSwipeItem zSwipeItem);//打开完成

    void onStartClose(ZSwipeItem zSwipeItem);

    void onClose(ZSwipeItem zSwipeItem);

    void onUpdate(ZSwipeItem zSwipeItem, int leftOffset, int topOffset);

    void onHandRelease(ZSwipeItem zSwipeItem, float xvel, float yvel);
}
