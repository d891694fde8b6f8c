package com.welritra.redwine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.welritra.redwine.login.LoginGuideScreen;
import com.welritra.redwine.login.WelcomeActivity;
import com.welritra.redwine.shop.activity.HomeActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start from its launcher: splash, the guide on a first open, then the tab host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTestBase {

    /** Starts the launcher activity and returns the intent it starts once its 1.5 s splash is over. */
    private static Intent splashResult() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welritra.redwine", WelcomeActivity.class.getName());
        final WelcomeActivity welcome = start(WelcomeActivity.class, launcher);
        Intent started = waitForNext(welcome);
        assertTrue(welcome.isFinishing());
        return started;
    }

    /**
     * Shows the tab host and its home tab. Robolectric's TabHost records the tabs' intents without starting
     * them, so the home tab's activity is started here from the intent the host gave it.
     */
    private static void showTabHost(Intent intent) {
        assertEquals(MainTabActivity.class.getName(), intent.getComponent().getClassName());
        MainTabActivity tabs = start(MainTabActivity.class, intent);
        TabHost host = MainTabActivity.tabHost;
        assertEquals(View.VISIBLE, host.getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.indicator).getVisibility());
        assertEquals("A_TAB", host.getCurrentTabTag());
        Intent home = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeTab = start(HomeActivity.class, home);
        assertEquals(View.VISIBLE, homeTab.findViewById(R.id.title_text).getVisibility());
    }

    @Test
    public void firstOpenGoesThroughTheGuideToTheTabHost() {
        Intent guideIntent = splashResult();
        assertEquals(LoginGuideScreen.class.getName(), guideIntent.getComponent().getClassName());

        LoginGuideScreen guide = start(LoginGuideScreen.class, guideIntent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                start = b;
            }
        }
        assertTrue(start.performClick());
        assertFalse(PreferenceUtil.getInstance(guide).getBoolean("first_open", true));

        showTabHost(next(guide));
    }

    @Test
    public void secondOpenGoesStraightToTheTabHost() {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        PreferenceUtil.getInstance(any).saveBoolean("first_open", false);

        showTabHost(splashResult());
    }

    @Test
    public void backDuringTheSplashLeavesTheAppClosed() {
        // created only, so that the back press surely comes within the 1.5 s however slow the first start is
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        welcome.onBackPressed();
        final long end = System.currentTimeMillis() + 2500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
