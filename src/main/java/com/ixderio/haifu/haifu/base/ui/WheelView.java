package com.ixderio.haifu.haifu.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Item picker wheel for DialogChooseYourself: the drawn wheel of the date dialogs with offset
 * rows shown above and below the selected item.
 */
public class WheelView extends com.ixderio.haifu.haifu.base.component.wheelview.view.WheelView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rows shown on each side of the selected one.
     */
    public void setOffset(int offset) {
        // Offset 2 gives 5 rows. requestLayout is needed because the measured height depends on
        // visibleItems.
        visibleItems = offset * 2 + 1;
        requestLayout();
    }

    public void setItems(List<String> items) {
        setWheelItemList(items);
    }

    public void setSeletion(int position) {
        // Like setCurrentItem, this reports to the listener.
        setCurrentItem(position);
    }

    public void setOnWheelViewListener(final OnWheelViewListener listener) {
        // Replaces any listener set through setOnSelectListener; only one is kept. listener must
        // not be null, or the first selection throws.
        setOnSelectListener(new SelectListener() {
            @Override
            public void onSelect(int index, String text) {
                listener.onSelected(index, text);
            }
        });
    }
}
