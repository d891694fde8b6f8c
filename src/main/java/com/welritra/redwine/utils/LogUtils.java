/*
 * Thin wrappers over Log.d: d logs under the fixed tag "redwine", and debug logs under the
 * caller's tag.
 */
package com.welritra.redwine.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {
    private static final String TAG = "redwine";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
