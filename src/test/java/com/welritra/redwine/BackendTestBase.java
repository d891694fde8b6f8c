package com.welritra.redwine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.welritra.redwine.shop.activity.HomeActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.volley.VolleyManager;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;
import stubserver.Store;

/**
 * Test helper: starts the backend replacement once on a free port of 127.0.0.1 and points the app's
 * HttpURLConnection calls at it through the JVM proxy setting, as the README describes. Tests that read the
 * replacement's state use {@link #server}.
 */
public abstract class BackendTestBase {
    protected static BackendServer server;
    private static int port;

    /**
     * Starts a replacement unless one was named by the proxy properties before any test started one (see
     * README). Robolectric keeps static state per sandbox, so a test class in a sandbox of its own starts its own.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        boolean external = System.getProperty("http.proxyPort") != null && System.getProperty("stubserver.port") == null;
        if (server == null && !external) {
            server = new BackendServer();
            port = server.start(0);
            System.setProperty("stubserver.port", String.valueOf(port));
        }
    }

    /** Points the app at this sandbox's replacement. */
    @Before
    public void pointAtBackend() {
        if (server != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /**
     * Robolectric gives every test a new application; the app's request queue is a process-wide singleton
     * built on the application's cache folder, so each test starts with a fresh one, as a new process would.
     */
    @Before
    public void freshRequestQueue() throws Exception {
        Field instance = VolleyManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Logs a user of the replacement in on the device as the app's login does: ACache "myself.json" holds the
     * login answer (UserResult).
     */
    protected static void loginOnDevice(Map<String, Object> user) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", 0);
        answer.put("data", Store.publicUser(user));
        ACache.get(RuntimeEnvironment.getApplication()).put("myself.json", new Gson().toJson(answer));
    }

    /** The id of a category of the tree the replacement loads at its start (stubs/server/categories.txt). */
    protected static int categoryId(String name) {
        for (Map<String, Object> c : server.store.categories) {
            if (name.equals(c.get("name"))) {
                return (Integer) c.get("id");
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** Runs the main looper (and lets worker threads work) until the condition holds, failing after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A mobile number no user of the replacement has. */
    protected static String phone() {
        return String.format("137%08d", server.store.newId());
    }

    /** An amount as the app's answers carry it. */
    protected static Map<String, Object> money(double value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("value", value);
        return m;
    }

    /** Starts the screen with the intent, or with a plain one when it is null. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls)
                : intent).setup().get();
    }

    /**
     * Starts the tab host and its home tab (Robolectric's TabHost only records the tabs' intents, so the tab is
     * started here from the intent the host gave it).
     */
    protected static HomeActivity homeTab() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        return start(HomeActivity.class,
                shadowOf(shadowOf(MainTabActivity.tabHost).getCurrentTabSpec()).getContentAsIntent());
    }

    /** Gives the home tab a location fix through the listener it registers with the Amap client. */
    protected static void locate(HomeActivity home, double latitude, double longitude, String city) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setCity(city);
        fix.setErrorCode(0);
        ((AMapLocationListener) home).onLocationChanged(fix);
    }

    /** The next of the intents the activity started (each is handed out once), null when there is none. */
    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the activity starts another screen and returns the intent it started. */
    protected static Intent waitForNext(Activity a) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = next(a)) != null);
        return started[0];
    }

    /** What the TextView with the id on a screen shows. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    protected static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Whether a visible TextView under the view shows the text (or a text containing it). */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The list of the pull-to-refresh list layout on a screen. */
    protected static ListView list(Activity screen) {
        return list(screen.getWindow().getDecorView());
    }

    protected static ListView list(View screen) {
        return ((RefreshListViewLayout) screen.findViewById(R.id.listviewlayout)).getListView().getRefreshableView();
    }

    /** How many rows the list has (a pull-to-refresh list's header and footer rows left out). */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of the list's row i (from 0). */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /**
     * Taps a photo slot of the screen and, in the photo popup it opens, chooses the way (R.id.choose_album_button:
     * the album hands back a picture; R.id.take_photo_button: the camera does); the screen uploads it. Returns the
     * path the replacement stored it under, once the upload's dialog has closed.
     */
    protected static String pickPhoto(Activity screen, View slot, int way) {
        slot.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(way)
                .performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(way == R.id.take_photo_button ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK,
                asked.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri album = Uri.parse("content://media/external/images/media/" + server.store.newId());
        shadowOf(screen.getContentResolver()).registerInputStream(album, new ByteArrayInputStream(png.toByteArray()));
        Set<String> before = new HashSet<String>(server.store.files.keySet());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().setData(album).putExtra("data", picture));
        waitUntil(() -> server.store.files.size() > before.size() && !ShadowDialog.getLatestDialog().isShowing());
        Set<String> added = new HashSet<String>(server.store.files.keySet());
        added.removeAll(before);
        return added.iterator().next();
    }
}
