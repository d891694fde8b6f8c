/*
 * Stand-in for ErinieShow of the lottery view library com.lxl.lotteries.show, which no registry serves. Written from
 * the app's callers only: a scratch card. setLevel() sets the draw whose outcome lies under a grey coating;
 * StartPlay() lets the user scratch the coating off with a finger; once enough of it is gone the card opens fully
 * and the OverListener gets the draw, once.
 */
package com.lxl.lotteries.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welritra.redwine.dao.LuckyDraw;

public class ErinieShow extends View {

    /** The coating is a grid of cells; a cell under the finger is scratched off. */
    private static final int COLUMNS = 24;
    private static final int ROWS = 10;
    /** Share of the cells scratched off that opens the card. */
    private static final float OPEN_SHARE = 0.5f;
    private static final int BRUSH_RADIUS_DP = 20;
    private static final int DEFAULT_WIDTH_DP = 260;
    private static final int DEFAULT_HEIGHT_DP = 120;

    private final boolean[] scratched = new boolean[COLUMNS * ROWS];
    private final Paint backPaint = new Paint();
    private final Paint coverPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private LuckyDraw level;
    private String prizeText = "";
    private OverListener overListener;
    private boolean playing;
    private boolean over;
    private int scratchedCount;
    private float lastX;
    private float lastY;

    public ErinieShow(Context context) {
        this(context, null);
    }

    public ErinieShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        backPaint.setColor(Color.rgb(0xFF, 0xF3, 0xE0));
        coverPaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
        textPaint.setColor(Color.rgb(0xC6, 0x28, 0x28));
        textPaint.setTextSize(22 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextSize(18 * density);
        hintPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the draw the card hides. */
    public void setLevel(LuckyDraw level) {
        this.level = level;
        if (level.getHit() == 0) {
            prizeText = "谢谢参与";
        } else if (level.getScoreGoods().getPrizeParam() != null) {
            prizeText = "恭喜中奖：" + level.getScoreGoods().getPrizeParam().getGoodsName();
        } else if (!TextUtils.isEmpty(level.getScoreGoods().getPrizeInfo())) {
            prizeText = "恭喜中奖：" + level.getScoreGoods().getPrizeInfo();
        } else {
            prizeText = "恭喜中奖";
        }
        invalidate();
    }

    /** Covers the card and lets the user scratch it; listener hears the draw when the card is open. */
    public void StartPlay(OverListener listener) {
        overListener = listener;
        for (int i = 0; i < scratched.length; i++) {
            scratched[i] = false;
        }
        scratchedCount = 0;
        over = false;
        playing = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backPaint);
        float textY = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(prizeText, width / 2f, textY, textPaint);
        if (over) {
            return;
        }
        float cellWidth = width / (float) COLUMNS;
        float cellHeight = height / (float) ROWS;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                if (!scratched[row * COLUMNS + column]) {
                    canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth,
                            (row + 1) * cellHeight, coverPaint);
                }
            }
        }
        if (scratchedCount == 0) {
            float hintY = height / 2f - (hintPaint.descent() + hintPaint.ascent()) / 2f;
            canvas.drawText("刮开涂层查看结果", width / 2f, hintY, hintPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!playing || over) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                scratchAt(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    scratchTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                scratchTo(event.getX(), event.getY());
                break;
            default:
                break;
        }
        invalidate();
        if (scratchedCount >= OPEN_SHARE * scratched.length) {
            open();
        }
        return true;
    }

    /** Scratches along the line from the last point to (x, y). */
    private void scratchTo(float x, float y) {
        float step = BRUSH_RADIUS_DP * density / 2f;
        float dx = x - lastX;
        float dy = y - lastY;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy) / step);
        for (int i = 1; i <= steps; i++) {
            scratchAt(lastX + dx * i / steps, lastY + dy * i / steps);
        }
        lastX = x;
        lastY = y;
    }

    /** Scratches off every cell whose centre lies within the brush around (x, y). */
    private void scratchAt(float x, float y) {
        float radius = BRUSH_RADIUS_DP * density;
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int index = row * COLUMNS + column;
                if (scratched[index]) {
                    continue;
                }
                float cx = (column + 0.5f) * cellWidth - x;
                float cy = (row + 0.5f) * cellHeight - y;
                if (cx * cx + cy * cy <= radius * radius) {
                    scratched[index] = true;
                    scratchedCount++;
                }
            }
        }
    }

    /** Takes the rest of the coating off and tells the listener, once. */
    private void open() {
        over = true;
        playing = false;
        invalidate();
        if (overListener != null) {
            final OverListener listener = overListener;
            overListener = null;
            // Told after this touch is handled: the listener may close the dialog holding this view.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.result(level);
                }
            });
        }
    }
}
