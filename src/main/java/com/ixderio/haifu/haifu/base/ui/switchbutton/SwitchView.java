/*
 * A toggle switch view that draws an open or closed background bitmap with a slider bitmap on top
 * at x position mSlideLeft, which ranges from 0 to maxLeft. Touches are refused with a message
 * unless gatedByPrinter returns false or BluetoothService.isPrinterOpen is true. A drag moves the
 * slider, and on release the slider snaps to the nearer end. A gesture whose total movement is 5
 * pixels or less counts as a tap, and the click listener then flips the state. Both paths set
 * isOpen, swap the background, notify the OnCheckChangeListener and redraw.
 */
package com.ixderio.haifu.haifu.base.ui.switchbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.bluetoothandprint.BluetoothService;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;

public class SwitchView extends View {

    private Bitmap switchButtonBitmapOpen,switchButtonBitmapClose,switchButtonBitmapShow,slidBitmap;
    private OnCheckChangeListener mListener;
    /**
     * Set on every ACTION_UP and read by the click listener, which toggles only when the gesture
     * was a tap.
     */
    public boolean isClick;
    boolean isOpen=false;
    /**
     * The slider's travel in pixels: the open background's width minus the slider's width. For
     * example, widths of 100 and 40 give 60.
     */
    private int maxLeft;


    public boolean getIsOpen() {
        return isOpen;
    }

    /**
     * Changes the state from code without notifying the listener. init() runs again, which reloads
     * the bitmaps, including the default slider bitmap.
     */
    public void setSwitchStatus(boolean isOpen) {
        this.isOpen=isOpen;
        if(isOpen){
            mSlideLeft=maxLeft;
            switchButtonBitmapShow=switchButtonBitmapOpen;
        }else{
            mSlideLeft=0;
            switchButtonBitmapShow=switchButtonBitmapClose;
        }
        init();
        invalidate();
    }

    /**
     * The slider's left edge in pixels, clamped to the range 0 to maxLeft while dragging.
     */
    private float mSlideLeft=0;

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckChangeListener{
        void oncheckChanged(boolean isOpen);
    }
    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init() runs here, so the bitmaps and maxLeft exist before the two-argument constructor
        // reads maxLeft.
        init();
    }

    public SwitchView(Context context,AttributeSet attrs){
        this(context,attrs,0);
        // Reads the isOpen attribute from the app namespace and defaults to false; this sets
        // switchButtonBitmapShow, which onMeasure and onDraw need.
        isOpen = attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isOpen", false);
        if(isOpen){
            mSlideLeft=maxLeft;
            switchButtonBitmapShow=switchButtonBitmapOpen;
        }else{
            mSlideLeft=0;
            switchButtonBitmapShow=switchButtonBitmapClose;
        }
        // An optional slidbitmap resource replaces the default slider, and -1 means it is absent.
        // maxLeft stays based on the default slider's width.
        int slidbitmapId = attrs == null ? -1 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "slidbitmap", -1);
        System.out.println("slidbitmapId"+slidbitmapId);
        if (slidbitmapId > -1) {
            slidBitmap=BitmapFactory.decodeResource(getResources(), slidbitmapId);
        }
    }

    public SwitchView(Context context) {
        this(context,null);
    }

    private int downX;
    /**
     * Sum of the absolute x movements since the last ACTION_UP; it is reset there.
     */
    private int moveDiffX=0;//连续移动的距离>5时视为滑动


    private void init() {
        switchButtonBitmapOpen=BitmapFactory.decodeResource(getResources(), R.mipmap.switch_background_open);
        switchButtonBitmapClose=BitmapFactory.decodeResource(getResources(), R.mipmap.switch_background_close);
        slidBitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button);
        maxLeft=switchButtonBitmapOpen.getWidth()-slidBitmap.getWidth();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap toggles; after a drag, ACTION_UP has already settled the state.
                if(isClick){
                    if(isOpen){//关闭
                        mSlideLeft=0;
                        switchButtonBitmapShow=switchButtonBitmapClose;
                    }else{//打开
                        mSlideLeft=maxLeft;
                        switchButtonBitmapShow=switchButtonBitmapOpen;
                    }
                    isOpen=!isOpen;
                    if(mListener!=null){
                        mListener.oncheckChanged(isOpen);
                    }
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is sized to the shown background bitmap, ignoring the measure specs.
        setMeasuredDimension(switchButtonBitmapShow.getWidth(), switchButtonBitmapShow.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(switchButtonBitmapShow,0,0,null);
        canvas.drawBitmap(slidBitmap, mSlideLeft, 0,null);
    }
    /**
     * Subclasses can return false to allow touches without the printer check.
     */
    protected boolean gatedByPrinter() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no more events from the gesture, so
        // neither a drag nor a click happens.
        if(gatedByPrinter() && !BluetoothService.isPrinterOpen) {
            ConstraintUtils.showMessageCenter(getContext(),"蓝牙未打开");
            return false;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int)event.getX();
                break;
            case MotionEvent.ACTION_UP://最终状态的改变

                // Example: moves of 3 and 1 pixels add up to 4, which is a tap; moves of 4 and 3
                // add up to 7, which is a drag.
                if(moveDiffX>5){
                    isClick=false;
                }else{
                    isClick=true;
                }
                moveDiffX=0;
                if(!isClick){//滑动时按位置决定开关
                    // Half the travel decides the result: with maxLeft 60 the threshold is 30, so
                    // a slider at 35 opens and one at 30 closes.
                    int linJie=maxLeft/2;
                    if(mSlideLeft>linJie){
                        mSlideLeft=maxLeft;
                        switchButtonBitmapShow=switchButtonBitmapOpen;
                        isOpen=true;
                    }else{
                        mSlideLeft=0;
                        switchButtonBitmapShow=switchButtonBitmapClose;
                        isOpen=false;
                    }
                    if(mListener!=null){
                        mListener.oncheckChanged(isOpen);
                    }
                    invalidate();
                }
                break;//如果没有break会继续执行ACTION_MOVE


            case MotionEvent.ACTION_MOVE:

                int moveX = (int)event.getX();
                int diffX=moveX-downX;//diffX>0的向右滑动，diffX<0的向左滑动
                // Moves the slider by the change since the last event. Past either end it is
                // clamped, and the background switches to match that end.
                mSlideLeft=mSlideLeft+diffX;
                moveDiffX=moveDiffX+Math.abs(diffX);
                if(mSlideLeft>maxLeft){
                    mSlideLeft=maxLeft;
                    switchButtonBitmapShow=switchButtonBitmapOpen;
                }
                if(mSlideLeft<0){
                    mSlideLeft=0;
                    switchButtonBitmapShow=switchButtonBitmapClose;
                }

                invalidate();
                // downX is moved forward so the next ACTION_MOVE adds only its own change.
                downX = moveX;
                break;
        }
        // Passing the event to super lets the view's normal click handling run the init() click
        // listener, and isClick is already set by then.
        return super.onTouchEvent(event);
    }
}
