/*
 * A Gallery that turns every fling into a single step to the neighboring item, so a fast swipe
 * never skips several items.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页商品横向画廊, 一次滑动只移动一项
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

    public MyGallery(Context context) {
        super(context);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 按方向模拟一次左右键, 每次只切换一项
        int keyCode = (e1 != null && e2 != null && e2.getX() > e1.getX())
                ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        // Gallery's own arrow-key handling moves exactly one item; a finger moving right gives
        // DPAD_LEFT, the previous item. super.onFling is never called, so fling speed has no
        // effect, and without both events the step goes right.
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return true;
    }
}
