/*
 * Stand-in for PullToRefreshBase of the pull-to-refresh library com.handmark.pulltorefresh.library, which no
 * registry serves in the variant the app was built on (the app calls showHeadRefreshing()). Written from the app's
 * callers only: a vertical LinearLayout holding a header line, the refreshable view and a footer line. A touch drag
 * down at the top calls OnRefreshListener2.onPullDownToRefresh, a drag up at the bottom onPullUpToRefresh, as the
 * Mode allows. XML attributes are ignored.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** How far (dp) a drag must go before letting go starts a refresh. */
    private static final int REFRESH_DISTANCE_DP = 60;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        BOTH;

        /** Older name of PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean canPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullUp() {
            return this == BOTH;
        }
    }

    /** Told when the user pulled down at the top or up at the bottom and let go. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The texts of the header line. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private final T mRefreshableView;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mTouchSlop;
    private final int mRefreshDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private CharSequence mLastUpdatedLabel;
    private boolean mRefreshing;
    private float mDownY;
    private int mPull = PULL_NONE;

    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            if (mHeaderView.getVisibility() == View.VISIBLE) {
                setHeaderText(mRefreshing ? "正在刷新..." : "下拉刷新");
            }
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
        mHeaderView = createLoadingView(context);
        mFooterView = createLoadingView(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        placeLoadingViews(mHeaderView, mFooterView);
    }

    /** Makes the view that scrolls and refreshes (a ListView, a ScrollView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first line, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its last line, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    /** Puts the header line above and the footer line below the refreshable view. */
    protected void placeLoadingViews(TextView header, TextView footer) {
        addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(View.GONE);
        return view;
    }

    /** Children written inside this view in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == mRefreshableView || child == mHeaderView || child == mFooterView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    /** Shows the header in its refreshing state without telling the listener. */
    public final void showHeadRefreshing() {
        mRefreshing = true;
        mFooterView.setVisibility(View.GONE);
        setHeaderText("正在刷新...");
        mHeaderView.setVisibility(View.VISIBLE);
    }

    /** Ends a refresh started by a pull or by showHeadRefreshing(). */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPull = PULL_NONE;
        mHeaderView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
    }

    private void setHeaderText(String state) {
        if (mLastUpdatedLabel == null || mLastUpdatedLabel.length() == 0) {
            mHeaderView.setText(state);
        } else {
            mHeaderView.setText(state + "\n最后更新：" + mLastUpdatedLabel);
        }
    }

    /** Works out from the drag so far whether a pull has begun. */
    private void checkPullStart(float dy) {
        if (mPull != PULL_NONE || mRefreshing || mMode == Mode.DISABLED) {
            return;
        }
        if (dy > mTouchSlop && mMode.canPullDown() && isReadyForPullDown()) {
            mPull = PULL_DOWN;
        } else if (dy < -mTouchSlop && mMode.canPullUp() && isReadyForPullUp()) {
            mPull = PULL_UP;
        }
    }

    private void showPull(float dy) {
        boolean farEnough = Math.abs(dy) >= mRefreshDistance;
        if (mPull == PULL_DOWN) {
            setHeaderText(farEnough ? "松开刷新" : "下拉刷新");
            mHeaderView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setText(farEnough ? "松开加载更多" : "上拉加载更多");
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    private void endPull(float dy) {
        int pull = mPull;
        mPull = PULL_NONE;
        if (Math.abs(dy) < mRefreshDistance) {
            mHeaderView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
            return;
        }
        mRefreshing = true;
        if (pull == PULL_DOWN) {
            setHeaderText("正在刷新...");
            mHeaderView.setVisibility(View.VISIBLE);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            mFooterView.setText("正在加载...");
            mFooterView.setVisibility(View.VISIBLE);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(event.getY() - mDownY);
                break;
            default:
                break;
        }
        return mPull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing inside took the touch (an empty list, for one): follow it here.
                mDownY = event.getY();
                mPull = PULL_NONE;
                return mMode != Mode.DISABLED && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(dy);
                if (mPull != PULL_NONE) {
                    showPull(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPull != PULL_NONE) {
                    endPull(dy);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPull != PULL_NONE) {
                    endPull(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
