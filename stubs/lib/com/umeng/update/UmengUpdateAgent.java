/*
 * Stand-in for UmengUpdateAgent of the Umeng update SDK (com.umeng.update), which no registry serves. Written from the
 * app's callers only. There is no update server here: every check answers "no update" (status 1) to the listener
 * set, on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    /** Whether a found update pops up a dialog by itself; no update is ever found here. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    /** Shows a found update; as none is ever found, there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
