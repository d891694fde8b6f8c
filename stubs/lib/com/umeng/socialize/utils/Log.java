/*
 * Stand-in for Log of the Umeng social share SDK (com.umeng.socialize.utils), which no registry serves. Written from
 * the app's callers only: hands the line on to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
