/*
 * Keeps one app-wide stack of live activities behind a lazily created singleton. Activities are
 * pushed when created and removed when destroyed. popAllActivityExceptOne finishes every tracked
 * activity whose exact class is in the given list. The utils ScreenManager forwards to this same
 * instance, so the stack is shared.
 */
package com.welritra.redwine.shop.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理: 创建时入栈, 销毁时出栈
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 出栈(不关闭)
     */
    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭栈中属于这些类的Activity
     */
    public void popAllActivityExceptOne(Class<?>... cls) {
        // The loop runs over a copy, so removing entries from activityStack inside it cannot
        // disturb the iteration. equals on the runtime class means subclasses of a listed class
        // are not matched.
        ArrayList<Activity> activities = new ArrayList<Activity>(activityStack);
        for (Activity activity : activities) {
            for (Class<?> c : cls) {
                if (activity.getClass().equals(c)) {
                    activity.finish();
                    activityStack.remove(activity);
                    break;
                }
            }
        }
    }
}
