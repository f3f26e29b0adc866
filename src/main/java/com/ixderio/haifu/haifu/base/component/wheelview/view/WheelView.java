/*
 * Draws a string list as a vertical picker whose rows are laid out around the view center by item
 * index minus currentItem. Touches record a pixel offset from the down point that shifts every row
 * while dragging; on release the offset or tap position becomes a whole number of rows. Every list
 * change and selection passes through clamp, and only select notifies the listener. The lists can
 * come from WheelStyle or from WheelStyleLimitTime.
 */
package com.ixderio.haifu.haifu.base.component.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items; the middle row is the current item. Dragging scrolls it, and on
 * release it settles on the nearest item (a tap settles on the tapped row). Each settle and each
 * setCurrentItem reports the item to the SelectListener.
 */
public class WheelView extends View {

    public interface SelectListener {
        void onSelect(int index, String text);
    }

    private List<String> items = new ArrayList<>();
    private int currentItem;
    /**
     * Rows that fit in the view height; itemHeight divides the height by this, and subclasses may
     * change it.
     */
    protected int visibleItems = 5;
    private final int defaultItemHeight;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SelectListener selectListener;
    /**
     * Y of the finger at ACTION_DOWN, the base for dragOffset.
     */
    private float downY;
    /**
     * Pixel shift added to every row while the finger is down; reset to 0 after each settle or
     * cancel.
     */
    private float dragOffset;
    /**
     * Becomes true once the finger moves past touchSlop and stays true until the next down, so a
     * drag that returns near its start is still a drag.
     */
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultItemHeight = (int) dp(40);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        currentPaint.set(paint);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setFakeBoldText(true);
        // The current row uses 1.2 times 15 sp, which is 18 sp, in bold black.
        currentPaint.setTextSize(paint.getTextSize() * 1.2f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    /**
     * 1 = hours 0..23, 3 = years from 2010, 4 = months 1..12; the wheel starts at index 0.
     */
    public void setWheelStyle(int style) {
        // Reset before the list is set, so clamp keeps it at 0 and the wheel starts on the first
        // item.
        currentItem = 0;
        setWheelItemList(WheelStyle.createList(style));
    }

    /**
     * Same styles, ending at the date set by WheelStyleLimitTime.setMax.
     */
    public void setWheelStyleLimitTime(int style) {
        currentItem = 0;
        setWheelItemList(WheelStyleLimitTime.createList(style));
    }

    /**
     * Replaces the items, keeping the position (moved to the last item if the list is shorter).
     */
    public void setWheelItemList(List<String> list) {
        // The caller's list object is kept; a null list becomes an empty one.
        items = list == null ? new ArrayList<String>() : list;
        // Keeps the old index when it still fits, otherwise moves to the last item.
        currentItem = clamp(currentItem);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        select(clamp(index));
    }

    public int getItemCount() {
        return items.size();
    }

    private int clamp(int index) {
        // On an empty list min gives -1 and max lifts it to 0, so currentItem is 0 even with no
        // items.
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private void select(int index) {
        currentItem = index;
        dragOffset = 0;
        invalidate();
        // The size check covers the empty list, where clamp still returns 0.
        if (selectListener != null && index < items.size()) {
            selectListener.onSelect(index, items.get(index));
        }
    }

    private int itemHeight() {
        // Before layout the height is 0, so the 40 dp default is used.
        return getHeight() > 0 ? getHeight() / visibleItems : defaultItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 60 dp wide and 5 x 40 dp = 200 dp tall unless the parent's spec says
        // otherwise.
        setMeasuredDimension(resolveSize((int) dp(60), widthMeasureSpec),
                resolveSize(defaultItemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // Two lines mark the band of the center row.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
        for (int i = 0; i < items.size(); i++) {
            // Example: height 200, so h = 40 and centerY = 100; with currentItem 3, item 5 sits at
            // y = 180 before dragOffset.
            float y = centerY + (i - currentItem) * h + dragOffset;
            // Rows more than one item height outside the view are skipped.
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            Paint p = i == currentItem ? currentPaint : paint;
            // ascent is negative, so subtracting half of ascent plus descent centers the text
            // vertically on y.
            canvas.drawText(items.get(i), x, y - (p.ascent() + p.descent()) / 2, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Stops scrolling parents from taking the gesture once the wheel has the down
                    // event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                dragging = dragging || Math.abs(dragOffset) > touchSlop;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragOffset = event.getY() - downY;
                dragging = dragging || Math.abs(dragOffset) > touchSlop;
                // A drag moves by the rows dragged over; a tap moves to the tapped row.
                float rows = dragging ? -dragOffset : event.getY() - getHeight() / 2f;
                if (items.size() > 0) {
                    // Drag example with h = 40: dragOffset -90 gives rows 90, round(2.25) = 2, two
                    // items forward. Tap example with height 200: y 170 gives 70, round(1.75) = 2,
                    // two rows below the center.
                    select(clamp(currentItem + Math.round(rows / itemHeight())));
                }
                // Cleared again here for an empty list, where select is not called.
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back to the current row without selecting anything.
                dragOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
