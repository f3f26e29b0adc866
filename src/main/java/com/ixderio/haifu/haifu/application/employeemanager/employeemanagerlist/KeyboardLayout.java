package com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard: with adjustResize the window shrinks when the
 * keyboard shows and grows back when it hides.
 */
public class KeyboardLayout extends RelativeLayout {

    /**
     * Called with true when the keyboard appears (the height shrank) and false when it hides.
     */
    public interface onSizeChangedListener {
        void onChanged(boolean showKeyboard);
    }

    private onSizeChangedListener listener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds one listener only; a later call replaces it, and null stops reports.
     */
    public void setOnSizeChangedListener(onSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes at the same width count; the first layout (oldh 0) and rotations
        // are not keyboard changes.
        if (listener != null && oldh != 0 && w == oldw && h != oldh) {
            // For example, a height going from 1800 to 1100 reports true; from 1100 back to 1800
            // it reports false.
            listener.onChanged(h < oldh);
        }
    }
}
