/*
 * A row of equal-width title tabs with an underline that follows a pager. setTitles rebuilds the
 * tabs and the tab count, scroll turns a page position and fraction into the underline's x offset,
 * and dispatchDraw paints the line one tab wide at that offset on top of the tabs. Tab taps go to
 * the click callback by index.
 */
package com.welritra.redwine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager顶部的标题栏: 每个标题一个tab, 底部下划线随页面滑动, 点击tab回调 OnTabOnClick(i)
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int COLOR_TEXT_NORMAL = 0xFF333333;
    private static final int COLOR_INDICATOR = 0xFFD0021B;

    private String[] mTitles;
    private int mTabCount;
    private float mTranslationX;
    private final Paint mPaint = new Paint();
    private PagerIndicatorTabOnClick pagerIndicatorTabOnClick;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_INDICATOR);
        // The stroke is 2dp wide, and the same value sets how far the line sits above the bottom
        // in dispatchDraw.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
    }

    public void setOnPagerIndicatorTabOnClick(PagerIndicatorTabOnClick pagerIndicatorTabOnClick) {
        this.pagerIndicatorTabOnClick = pagerIndicatorTabOnClick;
    }

    /**
     * 设置标题, 每个标题生成一个等宽的tab
     */
    public void setTitles(String[] titles) {
        mTitles = titles;
        // A null array yields zero tabs, which turns off both scroll and the underline.
        mTabCount = titles == null ? 0 : titles.length;
        removeAllViews();
        for (int i = 0; i < mTabCount; i++) {
            TextView tv = new TextView(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_TEXT_NORMAL);
            tv.setText(mTitles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setLayoutParams(lp);
            // A final copy of the loop index for the click listener, so each tab reports its own
            // position.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pagerIndicatorTabOnClick != null) {
                        pagerIndicatorTabOnClick.OnTabOnClick(index);
                    }
                }
            });
            addView(tv);
        }
        invalidate();
    }

    /**
     * 页面滑动时移动下划线
     */
    public void scroll(int position, float offset) {
        if (mTabCount == 0) {
            return;
        }
        // Example: 900 px wide with three tabs, position 1 and offset 0.5 give 300 × 1.5 = 450,
        // halfway between the second and third tab. Width is read at call time, so before layout
        // it is 0.
        mTranslationX = getWidth() / (float) mTabCount * (position + offset);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTabCount == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) mTabCount;
        // Raises the line by half its stroke so the whole stroke stays inside the bottom edge.
        float y = getHeight() - mPaint.getStrokeWidth() / 2;
        canvas.drawLine(mTranslationX, y, mTranslationX + tabWidth, y, mPaint);
    }
}
