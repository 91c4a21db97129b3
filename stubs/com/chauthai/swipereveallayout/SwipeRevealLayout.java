// Stand-in for the swipe-reveal-layout library's SwipeRevealLayout, which no registry here serves:
// a swipe to the left slides the front view (the last child) aside to reveal the view behind it, one to the right slides it back.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    private final int slop;
    private float downX;
    private boolean opened;
    ViewBinderHelper helper;
    String id;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setOpened(boolean open) {
        opened = open;
        if (helper != null) helper.setOpened(id, open);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getChildAt(getChildCount() - 1).setTranslationX(opened ? -getChildAt(0).getWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        return Math.abs(ev.getX() - downX) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        // Opens or closes at once when the finger lifts. The library's layout drags and animates
        // into place and reads drag edge and mode from attributes; this stub does neither.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > slop)
            setOpened(ev.getX() < downX);
        return true;
    }
}
