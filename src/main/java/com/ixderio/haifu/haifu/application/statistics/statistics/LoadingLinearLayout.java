/*
 * A LinearLayout that takes every ACTION_DOWN for itself: dispatchTouchEvent reports the event
 * handled without passing it to its children, so they never start a gesture, while every other
 * action goes through normal dispatch.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LoadingLinearLayout extends LinearLayout{

    public LoadingLinearLayout(Context context) {
        super(context);
    }

    public LoadingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getAction()) {
            // Returning true claims the gesture, so the touch does not reach views behind this
            // layout, and the later events of the gesture are still sent here.
            case MotionEvent.ACTION_DOWN: {
                result = true;
                break;
            }
            default: {
                result = super.dispatchTouchEvent(ev);
                break;
            }
        }

        return result;
    }

}
