/*
 * Forwards push, pop and finish-by-class calls to the shop.activity ScreenManager singleton.
 * Activities registered through either class therefore live in one shared stack. This class keeps
 * no state beyond its own lazily created instance.
 */
package com.welritra.redwine.utils;

import android.app.Activity;

/**
 * Activity栈管理, 交给shop.activity.ScreenManager
 */
public class ScreenManager {
    private static ScreenManager instance;

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        com.welritra.redwine.shop.activity.ScreenManager.getScreenManager().pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        com.welritra.redwine.shop.activity.ScreenManager.getScreenManager().popActivity(activity);
    }

    public void popAllActivityExceptOne(Class<?>... cls) {
        com.welritra.redwine.shop.activity.ScreenManager.getScreenManager().popAllActivityExceptOne(cls);
    }
}
