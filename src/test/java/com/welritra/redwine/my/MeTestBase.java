package com.welritra.redwine.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.widget.RefreshListViewLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers for the "Me" side tests: a logged-in user of the replacement, screens, what a screen shows. */
public abstract class MeTestBase extends BackendTestBase {
    private static int serial;

    /** A new customer of the replacement, logged in on the device. */
    protected static Map<String, Object> newLoggedInUser(String realName) {
        Map<String, Object> u = server.store.addUser("139" + System.nanoTime() % 100000000L + (serial++), "pw", 1);
        u.put("realName", realName);
        loginOnDevice(u);
        return u;
    }

    protected static Map<String, Object> money(double value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("value", value);
        return m;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Whether a TextView under the view shows the text (or a text containing it). */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list of a screen's RefreshListViewLayout. */
    protected static ListView list(View root) {
        return ((RefreshListViewLayout) root.findViewById(R.id.listviewlayout)).getListView().getRefreshableView();
    }

    /** Row i of a pull-to-refresh list, whose first and last positions are the pull header and footer. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i + 1, null, list);
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }
}
