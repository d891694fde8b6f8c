/*
 * A RelativeLayout that treats every change of its own height after the first layout as the soft
 * keyboard opening or closing, and reports it to its one listener with the new size.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局: 高度变化时通知软键盘弹出或收起
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    private OnSizeChangedListenner onSizeChangedListenner;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner onSizeChangedListenner) {
        this.onSizeChangedListenner = onSizeChangedListenner;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 首次布局 (oldh == 0) 不算键盘变化; 变矮 = 键盘弹出, 变高 = 键盘收起
        if (onSizeChangedListenner != null && oldh != 0 && h != oldh) {
            // Example: a drop from 1800 to 1100 px reports isShow true; growing back to 1800
            // reports false. A change of width alone reports nothing.
            onSizeChangedListenner.onSizeChange(h < oldh, w, h);
        }
    }

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean isShow, int w, int h);
    }
}
