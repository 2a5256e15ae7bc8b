/*
 * Slides a row sideways to reveal a second child. onLayout places child 0 over the whole row and
 * child 1 just past its right edge, so a scrollX between 0 and that child's width shows it.
 * onInterceptTouchEvent saves the down point through onTouchEvent and takes over once the finger
 * moves mostly sideways. onTouchEvent then follows the drag and snaps open or closed on release.
 * It reports the open row to the SwipeLayoutManager singleton, which it also asks whether this row
 * may move.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row of two children: the content, and the delete action laid out to its right. Dragging
 * left slides the action in; SwipeLayoutManager keeps at most one row open.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScroll;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Needs a second child that has been measured; before measuring, this returns 0.
     */
    private int menuWidth() {
        return getChildAt(1).getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        getChildAt(0).layout(0, 0, width, height);
        getChildAt(1).layout(width, 0, width + menuWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false on the down lets the children still receive the gesture while the start
        // point is saved.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!SwipeLayoutManager.getInstance().isCouldSwipe(this)) {
                    SwipeLayoutManager.getInstance().closeOpenInstance();
                    break;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // With downScroll 0, downX 300 and x 220, scroll is 80; it is then clamped to
                // 0..menu width.
                int scroll = (int) (downScroll + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(scroll, menuWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 120 px menu, a release at 70 opens fully (70 > 60), while a release at 50
                // closes the row.
                if (getScrollX() > menuWidth() / 2) {
                    scrollTo(menuWidth(), 0);
                    SwipeLayoutManager.getInstance().setOpenInstance(this);
                } else {
                    closeDeleteMenu();
                }
                break;
        }
        return true;
    }

    public void closeDeleteMenu() {
        scrollTo(0, 0);
        // Clears the record only when this row is the one held, so closing some other row leaves
        // the open row's registration intact.
        if (SwipeLayoutManager.getInstance().isOpenInstance(this)) {
            SwipeLayoutManager.getInstance().setOpenInstance(null);
        }
    }
}
