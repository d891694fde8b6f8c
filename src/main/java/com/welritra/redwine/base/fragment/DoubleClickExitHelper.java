/*
 * Turns the back key into a two-press exit, showing a toast on the first press.
 */
package com.welritra.redwine.base.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.welritra.redwine.utils.ToastUtil;

/**
 * 再按一次退出程序
 */
public class DoubleClickExitHelper {
    /** 两次返回键的最大间隔(毫秒) */
    private static final long EXIT_INTERVAL = 2000;

    private final Activity mActivity;
    private long mLastBackTime;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only the back key is consumed; other keys return false. Presses at 1000 ms and 2500 ms are
     * 1500 apart, under 2000, so the activity finishes. With a second press at 3500 the gap is
     * 2500, so that press becomes the new first press. Resetting to 0 means a later press starts a
     * fresh pair.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (mLastBackTime != 0 && now - mLastBackTime < EXIT_INTERVAL) {
            mLastBackTime = 0;
            mActivity.finish();
        } else {
            mLastBackTime = now;
            ToastUtil.showToast(mActivity, "再按一次退出程序");
        }
        return true;
    }
}
