/*
 * Holds one UMSocialService controller for the whole app behind a lazily created, synchronized
 * singleton. setShareContent sets text on that controller, and getmController hands the same
 * controller to other callers.
 */
package com.welritra.redwine.utils;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享
 */
public class ShareUtils {
    private static ShareUtils instance;
    private final UMSocialService mController;

    private ShareUtils() {
        mController = new UMSocialService();
    }

    public static synchronized ShareUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    /**
     * 设置分享文字
     */
    public void setShareContent(String content) {
        mController.setShareContent(content);
    }

    public UMSocialService getmController() {
        return mController;
    }
}
