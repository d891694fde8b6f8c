/*
 * A custom-drawn vertical wheel of text rows from a TimePickerAdapter, with the current row
 * centered between two lines. Dragging adds up a pixel offset; each time it passes half a row the
 * current index steps by one through setCurrentItem and the offset moves back a row, so the rows
 * follow the finger. setCurrentItem changes the index and notifies listeners; on release the
 * offset snaps to zero and a short tap selects the row under it. In cyclic mode indices wrap
 * around the item count.
 */
package com.welritra.redwine.widget.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical time wheel: shows a few items around the current one, dragging up or down moves the
 * current item, tapping an item above or below selects it. Items come from a TimePickerAdapter.
 */
public class TimePickerWidgetView extends View {

    /** Number of rows shown */
    private static final int VISIBLE_ITEMS = 5;

    private static final int COLOR_CURRENT = 0xFF333333;
    private static final int COLOR_OTHER = 0xFFAAAAAA;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    /** Text size in px */
    public int TEXT_SIZE;

    private TimePickerAdapter adapter;
    private boolean isCyclic = false;
    private String label;
    private int currentItem = 0;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /**
     * Pixel offset of all rows from their rest positions during a drag; after each move it lies
     * within half a row either way.
     */
    private float scrollOffset = 0;
    private float lastY;
    private float downY;
    private int touchSlop;

    private List<TimePickerChangedListener> changingListeners = new LinkedList<TimePickerChangedListener>();

    public TimePickerWidgetView(Context context) {
        super(context);
        init(context);
    }

    public TimePickerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimePickerWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(2);
    }

    public void setAdapter(TimePickerAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // A shorter new adapter pulls the current index to its last item; listeners are not told
        // of this change.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Wraps both ways: with 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9 and 12
                // becomes 2.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        // Listeners hear only real changes, with the old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (TimePickerChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(TimePickerChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Each row is twice the text size: 18dp at density 2 is 36 px, so rows are 72 px and five
        // rows need 360 px plus padding.
        return TEXT_SIZE * 2;
    }

    /** Text of the item at index, wrapping when cyclic; null outside the range */
    private String getTextAt(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(TEXT_SIZE);
        int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
        // Allows 1.5 digit widths per character, at least two characters, plus room for the label
        // and a half-size gap.
        float width = textPaint.measureText("0") * maxLength * 1.5f;
        if (label != null) {
            width += textPaint.measureText(label) + TEXT_SIZE / 2;
        }
        int desiredWidth = (int) width + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        textPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shift that puts the middle of the glyph box on y, since drawText takes a baseline.
        float baselineShift = -(fm.ascent + fm.descent) / 2;

        // Draws one extra row above and below the five visible ones, k from -3 to 3, so rows
        // sliding in during a drag are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            String text = getTextAt(currentItem + k);
            if (text == null) {
                continue;
            }
            float y = centerY + k * itemHeight + scrollOffset;
            textPaint.setColor(k == 0 ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawText(text, centerX, y + baselineShift, textPaint);
            if (k == 0 && label != null) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                // The label sits 4 px right of the current text; center alignment is restored so
                // later rows stay centered.
                canvas.drawText(label, centerX + textPaint.measureText(text) / 2 + 4, y + baselineShift, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
        // lines around the current row
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed when disabled or empty, so none reach the parent's own
        // handling.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            downY = lastY;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Example with 72 px rows: dragging down 50 px passes 36, so the index drops by one
            // and the offset becomes 50 - 72 = -22, leaving the earlier item 22 px above center. A
            // non-cyclic wheel at its first or last item stops at half a row instead.
            scrollOffset += event.getY() - lastY;
            lastY = event.getY();
            // dragging down shows earlier items, dragging up later ones
            while (scrollOffset > itemHeight / 2f) {
                if (!isCyclic && currentItem == 0) {
                    scrollOffset = itemHeight / 2f;
                    break;
                }
                setCurrentItem(currentItem - 1);
                scrollOffset -= itemHeight;
            }
            while (scrollOffset < -itemHeight / 2f) {
                if (!isCyclic && currentItem == getItemsCount() - 1) {
                    scrollOffset = -itemHeight / 2f;
                    break;
                }
                setCurrentItem(currentItem + 1);
                scrollOffset += itemHeight;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Movement under the touch slop counts as a tap.
            if (Math.abs(event.getY() - downY) < touchSlop) {
                // tap: select the tapped row
                int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                // rows counts item heights from the view's center to the touch: with 72 px rows, a
                // tap 80 px below center rounds 1.11 to 1 and selects the next item; taps on the
                // center row do nothing.
                if (rows != 0) {
                    int target = currentItem + rows;
                    // Non-cyclic targets past either end are ignored rather than clamped.
                    if (isCyclic || (target >= 0 && target < getItemsCount())) {
                        setCurrentItem(target);
                    }
                }
            }
            // The offset returns to zero at once, without animation, so the current row jumps back
            // to center.
            scrollOffset = 0;
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            scrollOffset = 0;
            invalidate();
            break;
        default:
            break;
        }
        return true;
    }
}
