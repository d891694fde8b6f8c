package com.welritra.redwine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;

import com.google.gson.Gson;
import com.welritra.redwine.utils.ACache;
import com.welritra.redwine.volley.VolleyManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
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
}
