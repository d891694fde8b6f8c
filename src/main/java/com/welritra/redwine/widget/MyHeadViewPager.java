/*
 * Turns a ViewPager into a banner that takes every touch gesture away from its pages and decides,
 * gesture by gesture, whether the ancestor two levels up may take it over. A mostly vertical move
 * hands the gesture to that ancestor. A mostly horizontal move keeps it here for paging. A press
 * released with almost no travel is reported as a tap on the current page to the
 * OnSingleTouchListener.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welritra.redwine.utils.LogUtils;

public class MyHeadViewPager extends ViewPager {
    OnSingleTouchListener onSingleTouchListener;

    public interface OnSingleTouchListener {
        void onSingleTouch(int position);
    }


    PointF downP = new PointF();
    PointF curP = new PointF();

    public MyHeadViewPager(Context context) {
        super(context);
    }

    public MyHeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends the whole gesture to onTouchEvent. The grandparent is allowed to
        // intercept again first, so its vertical scroll still works.
        LogUtils.d("banner触摸事件发生");
        getParent().getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // curP follows every event, so at ACTION_UP it holds the release point that the tap check
        // uses.
        curP.x = evt.getX();
        curP.y = evt.getY();
        System.out.println("onTouchEvent");
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = evt.getX();
            downP.y = evt.getY();
        }

        if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            // Compares travel since ACTION_DOWN. For example, down (10,10) then move (14,40) is
            // vertical, so the grandparent may take over and this event is not consumed. Equal
            // travel on both axes changes nothing.
            if (Math.abs(downP.y - evt.getY()) > Math.abs(downP.x - evt.getX())) {
                LogUtils.d("banner向下滑动");
                getParent().getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            } else if (Math.abs(downP.y - evt.getY()) < Math.abs(downP.x - evt.getX())) {
                LogUtils.d("banner左右滑动");
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (evt.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.d("banner抬起手来");
            // A tap is under 3 px of travel on both axes, e.g. down (100,50), up (102,51). It
            // still passes this UP to super, so the pager can finish any drag or settle.
            if (Math.abs(downP.x - curP.x) < 3 && Math.abs(downP.y - curP.y) < 3) {
                LogUtils.d("banner单击");
                onSingleTouch(getCurrentItem());
                super.onTouchEvent(evt);
                return true;
            }
        }
        // Every other event claims the gesture for paging before normal ViewPager handling runs.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(evt);
    }

    /**
     * Forwards the tap to the registered listener. If none is set, the tap is dropped.
     */
    public void onSingleTouch(int currentItem) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(currentItem);
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
}
