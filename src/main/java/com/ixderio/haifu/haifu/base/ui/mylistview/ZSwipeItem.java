/*
 * Gesture flow runs from onInterceptTouchEvent, which records the down and claims the gesture once
 * a move counts as a drag, to onTouchEvent, which moves the surface through moveTo and, on
 * release, uses settle to snap it open or closed by velocity and position. offset is the one state
 * that layoutChildren uses to place both children. Listeners hear of the start of a drag or close,
 * each move, the release, and the final open or close. Child 0 and child 1 take the bottom and
 * surface roles; with fewer than two children dragDistance is 0 and no drag or settle happens.
 */
package com.ixderio.haifu.haifu.base.ui.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ixderio.haifu.haifu.base.ui.mylistview.enums.DragEdge;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.ShowMode;
import com.ixderio.haifu.haifu.base.ui.mylistview.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List row whose surface (child 1) is dragged from the drag edge to reveal the bottom view
 * (child 0, the action). Releasing past half the bottom view's size, or flinging, opens it;
 * otherwise it closes. A tap on a closed row is a list item click; a tap on an open row closes it.
 */
public class ZSwipeItem extends FrameLayout {

    /**
     * Default layout: the bottom view travels alongside the surface.
     */
    private ShowMode showMode = ShowMode.PullOut;
    /**
     * Default edge: dragging left reveals a bottom view on the right.
     */
    private DragEdge dragEdge = DragEdge.Right;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Obtained lazily in onTouchEvent and recycled when the gesture ends.
     */
    private VelocityTracker velocityTracker;
    private float downX, downY;
    /**
     * offset at the down event; a drag places the surface at this plus the finger travel, so a
     * drag that begins on an open row starts from the open position.
     */
    private int downOffset;
    /**
     * True from startDrag until the gesture ends; while true, onLayout leaves offset as the finger
     * set it.
     */
    private boolean dragging;
    /**
     * Surface position along the drag axis: 0 is closed, +/- the bottom view's size is open.
     */
    private int offset;

    public ZSwipeItem(Context context) {
        this(context, null);
    }

    public ZSwipeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSwipeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Slop and minimum fling speed are scaled to the screen density.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void close() {
        // A closed row is left as it is, with no listener calls.
        if (offset != 0) {
            for (SwipeListener l : swipeListeners) {
                l.onStartClose(this);
            }
            settle(false);
        }
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Right;
    }

    /**
     * +1 when the surface moves right/down to open (Left/Top edge), -1 otherwise.
     */
    private int sign() {
        return dragEdge == DragEdge.Left || dragEdge == DragEdge.Top ? 1 : -1;
    }

    private int dragDistance() {
        // With fewer than two children there is no bottom view, and 0 turns off dragging and
        // settling.
        if (getChildCount() < 2) {
            return 0;
        }
        View bottom = getChildAt(0);
        // The whole bottom view's size along the drag axis is how far the surface travels.
        return horizontal() ? bottom.getMeasuredWidth() : bottom.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After a relayout such as a size change, an open row snaps to the new full distance;
        // during a drag the finger's position is kept.
        if (!dragging && offset != 0) {
            offset = sign() * dragDistance();
        }
        // super lays the children out first; their positions are then set again from offset.
        layoutChildren();
    }

    private void layoutChildren() {
        if (getChildCount() < 2) {
            return;
        }
        View bottom = getChildAt(0);
        View surface = getChildAt(1);
        // Only the coordinate along the drag axis is shifted by offset.
        int sl = horizontal() ? offset : 0;
        int st = horizontal() ? 0 : offset;
        int sw = surface.getMeasuredWidth();
        int sh = surface.getMeasuredHeight();
        surface.layout(sl, st, sl + sw, st + sh);
        int bw = bottom.getMeasuredWidth();
        int bh = bottom.getMeasuredHeight();
        int bl = 0;
        int bt = 0;
        if (showMode == ShowMode.PullOut) {
            // The bottom view sits against the surface's trailing side and moves with it.
            switch (dragEdge) {
                // Right-edge example with bottom width 120 and surface width 400: at offset -120
                // the surface's left is -120 and the bottom view's left is 280, its right edge at
                // 400.
                case Right: bl = sl + sw; break;
                case Left: bl = sl - bw; break;
                case Bottom: bt = st + sh; break;
                default: bt = st - bh; break;
            }
        } else if (dragEdge == DragEdge.Right) {
            // In the other show mode the bottom view stays fixed at its edge under the surface;
            // the Left and Top edges keep it at 0,0.
            bl = getWidth() - bw;
        } else if (dragEdge == DragEdge.Bottom) {
            bt = getHeight() - bh;
        }
        bottom.layout(bl, bt, bl + bw, bt + bh);
        // Hidden while closed so a covered action view takes no touches.
        bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    private void moveTo(int newOffset) {
        int distance = dragDistance();
        // Clamps to 0..distance when sign is +1, or -distance..0 when it is -1; with distance 120
        // on the Right edge, -200 becomes -120 and +30 becomes 0.
        offset = sign() > 0 ? Math.max(0, Math.min(distance, newOffset)) : Math.max(-distance, Math.min(0, newOffset));
        layoutChildren();
        View surface = getChildAt(1);
        for (SwipeListener l : swipeListeners) {
            // Listeners get the surface's new left and top after each move.
            l.onUpdate(this, surface.getLeft(), surface.getTop());
        }
    }

    private void settle(boolean open) {
        int distance = dragDistance();
        // No bottom view to reveal, so neither position nor listeners change.
        if (distance == 0) {
            return;
        }
        // Jumps straight to the end position, then reports onOpen or onClose to each listener.
        moveTo(open ? sign() * distance : 0);
        for (SwipeListener l : swipeListeners) {
            if (open) {
                l.onOpen(this);
            } else {
                l.onClose(this);
            }
        }
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps the enclosing list from intercepting the rest of the gesture as a scroll.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener l : swipeListeners) {
            // A drag that began on a closed row is an opening; one from an open row is a closing.
            if (downOffset == 0) {
                l.onStartOpen(this);
            } else {
                l.onStartClose(this);
            }
        }
    }

    /**
     * True once the finger has gone past the touch slop along the drag axis more than across it
     * (on a closed row only toward opening).
     */
    private boolean isDragMove(MotionEvent ev) {
        float along = horizontal() ? ev.getX() - downX : ev.getY() - downY;
        float across = horizontal() ? ev.getY() - downY : ev.getX() - downX;
        // Right-edge example with sign -1 and slop 8: a closed row moved 20 px left and 5 px down
        // gives along*sign = 20 > 0, past the slop and more than across, so it is a drag; moving
        // right on a closed row never is.
        return (downOffset != 0 || along * sign() > 0) && Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across);
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
        // Earlier samples are cleared so the speed reflects only this gesture.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.addMovement(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here because a child may consume it, and then onTouchEvent never
        // sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && dragDistance() > 0 && isDragMove(ev)) {
            startDrag();
        }
        // Returning true takes the rest of the gesture from the children and routes it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // Created here because this is where moves and the release are measured.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down.
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragDistance() > 0 && isDragMove(ev)) {
                    startDrag();
                }
                if (dragging) {
                    float delta = horizontal() ? ev.getX() - downX : ev.getY() - downY;
                    // Position is relative to the down point; moveTo clamps it to the drag range.
                    moveTo(downOffset + (int) delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Units are pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = velocityTracker.getXVelocity();
                    float yvel = velocityTracker.getYVelocity();
                    for (SwipeListener l : swipeListeners) {
                        l.onHandRelease(this, xvel, yvel);
                    }
                    // Velocity toward the open side, in the same sense as offset.
                    float vel = (horizontal() ? xvel : yvel) * sign();
                    // Example with a minimum fling of 50 and distance 120: a speed of 800 toward
                    // open opens, and -800 closes; a slow release opens only if more than 60 px is
                    // revealed, so offset -70 opens.
                    boolean open = vel > minFlingVelocity
                            || (vel > -minFlingVelocity && Math.abs(offset) > dragDistance() / 2);
                    settle(open);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap with no drag closes an open row instead of clicking it.
                    if (offset != 0) {
                        close();
                    } else {
                        performItemClick();
                    }
                }
                // The tracker is released on every up and cancel; the next gesture obtains a new
                // one.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        // Other actions, such as extra pointers, are consumed without effect.
        return true;
    }

    /**
     * Passes a tap on to the enclosing list as an item click on this row.
     */
    private void performItemClick() {
        View item = this;
        ViewParent parent = getParent();
        // Climbs ancestors until the parent is an AdapterView, so item ends as the row view that
        // the list holds.
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            item = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(item);
            // INVALID_POSITION means the view is not among the list's current rows, so no click is
            // sent.
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
