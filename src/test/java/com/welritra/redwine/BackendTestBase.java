package com.welritra.redwine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Test helper: starts the backend replacement once on a free port of 127.0.0.1 and points the app's
 * HttpURLConnection calls at it through the JVM proxy setting, as the README describes. Tests that read the
 * replacement's state use {@link #server}.
 */
public abstract class BackendTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // A replacement already named by the proxy properties (see README) is used as it is.
        if (server == null && System.getProperty("http.proxyPort") == null) {
            server = new BackendServer();
            int port = server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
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
