package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welritra.redwine.R;
import com.welritra.redwine.login.WelcomeActivity;
import com.welritra.redwine.shop.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app, the update check (both with no platform here) and the usage statistics calls. */
@RunWith(RobolectricTestRunner.class)
public class ShareUpdateStatsTest extends RoleTestBase {

    private static MyActivity openMePage() {
        loginOnDevice(newUser(1, "黄先生"));
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    @Test
    public void sharingTheAppEndsNotDone() {
        openMePage().findViewById(R.id.btn_share).performClick();
        assertEquals("分享未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckFindsNoNewVersion() {
        openMePage().findViewById(R.id.btn_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("真是没有发现新版本~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashReportsItsVisitsAndGoesOn() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welritra.redwine", WelcomeActivity.class.getName());
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        // Leaving and coming back: onPause / onResume report to the usage statistics.
        splash.pause().resume();
        final WelcomeActivity welcome = splash.get();
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
    }
}
