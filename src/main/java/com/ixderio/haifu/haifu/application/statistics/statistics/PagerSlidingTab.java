/*
 * Keeps the row of tab views and the pager in step through one page listener: setViewPager builds
 * one child per page, so child index always equals page index, and the listener writes the scroll
 * position and offset that dispatchDraw reads to place the indicator. Page selection recolours the
 * tabs by that same index. setViewPager must be called after the pager has its adapter. Until
 * then, or when the adapter has no pages, there are no children, so nothing is coloured and no
 * indicator is drawn.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;

/**
 * Row of tabs named by the pager adapter's page titles. A tap on a tab shows its page; an
 * indicator under the tabs follows the pager as it scrolls, and the current tab is coloured.
 */
public class PagerSlidingTab extends LinearLayout {

    /**
     * Pager currently bound; its listener is removed before another pager is bound.
     */
    private ViewPager pager;
    /**
     * Index of the page at the left edge of the current scroll, as reported by onPageScrolled.
     */
    private int currentPosition;
    /**
     * Fraction from 0 toward 1 of the way the pager has moved from currentPosition to the next
     * page.
     */
    private float positionOffset;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int selectedColor;

    /**
     * Scroll events only store the position and redraw, so the indicator tracks a drag frame by
     * frame. Selection events change the text colours.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            currentPosition = position;
            positionOffset = offset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            colorTabs(position);
        }
    };

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the flag that lets a layout with no background skip drawing itself, so the
        // indicator bar is painted.
        setWillNotDraw(false);
        selectedColor = getResources().getColor(R.color.themeColor);
        indicatorPaint.setColor(selectedColor);
        // 2dp in pixels, truncated to an int.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's current adapter; may be called again after a new
     * adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Without this a second call would leave two listeners, both driving this view.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        // Drops the tabs of any earlier adapter so that child positions line up with the new
        // pages.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the loop index for the click handler to capture.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Zero width with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts the indicator and colour on the pager's current page with no offset.
        currentPosition = pager.getCurrentItem();
        positionOffset = 0;
        colorTabs(currentPosition);
    }

    /**
     * Gives the theme colour to the tab at the selected index and grey to the rest. An index
     * outside the children leaves every tab grey.
     */
    private void colorTabs(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : Color.GRAY);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no children, 0 >= 0 holds, so a view that has never been bound draws no indicator.
        if (currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Slides both edges toward the next tab. For example, tab 0 spans 0..100 and tab 1 spans
        // 100..200, so at offset 0.25 the bar spans 25..125. The last tab has no next tab and
        // keeps its own bounds.
        if (currentPosition + 1 < getChildCount()) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        // Bar of indicatorHeight pixels along the bottom edge of the row.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
