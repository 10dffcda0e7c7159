/*
 * Looks at raw touch events and then passes each one on to ViewPager unchanged. DOWN stores where
 * the touch began; UP compares the end point with the system touch slop and, when it is within the
 * slop, calls the listener as a tap.
 */
package com.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that reports a tap (finger up near where it went down) to its OnSingleTouchListener;
 * swipes still page.
 */
public class MyViewPager extends ViewPager {
    private float mDownX, mDownY;
    /**
     * Scaled touch slop in px: the distance a finger may move before the system counts the motion
     * as a drag.
     */
    private int mTouchSlop;
    private OnSingleTouchListener onSingleTouchListener;

    /**
     * With only this constructor the pager is built in code; inflating from XML needs a
     * constructor that takes an AttributeSet.
     */
    public MyViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop; e.g. with a slop of 24 px, a move of 10 px
                // right and 30 px down is not a tap.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
        }
        // super always runs, so a tap does not stop paging; the listener fires before ViewPager
        // handles the UP.
        return super.onTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
