package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.shop.activity.MyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Helpers of the driver and leader/guide tests: a user of a role, the role button, the photo album. */
public abstract class RoleTestBase extends BackendTestBase {

    /** A new user of the replacement with the given role (tourUserType) and name. */
    protected static Map<String, Object> newUser(int tourUserType, String realName) {
        Map<String, Object> u = server.store.addUser("13910" + (100000 + server.store.newId()), "123456",
                tourUserType);
        u.put("realName", realName);
        return u;
    }

    /**
     * Logs the user in on the login screen (a merchant on its 商家登录), opens the 我的 tab of the tab host it
     * lands on and taps the role button there; returns the intent of the screen it starts. The button is an icon:
     * {@code label} is the title of the side it opens, which the callers check on that screen.
     */
    public static Intent tapRoleButton(Map<String, Object> user, String label) {
        user.put("fullInfo", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (Integer.valueOf(6).equals(user.get("tourUserType"))) {
            login.findViewById(R.id.juyouren_button).performClick();
        }
        Fragment merchantLogin = login.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        View form = merchantLogin == null ? login.getWindow().getDecorView() : merchantLogin.getView();
        ((TextView) form.findViewById(R.id.login_usename)).setText((String) user.get("userName"));
        ((TextView) form.findViewById(R.id.login_password)).setText((String) user.get("password"));
        form.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup().get();
        ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(3).performClick();
        assertEquals(MainTabActivity.D_TAB, MainTabActivity.tabHost.getCurrentTabTag());
        Intent meTab = shadowOf(shadowOf(MainTabActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
        MyActivity me = Robolectric.buildActivity(MyActivity.class, meTab).setup().get();
        View role = me.findViewById(R.id.myisStop_button);
        assertEquals(View.VISIBLE, role.getVisibility());
        role.performClick();
        return shadowOf(me).getNextStartedActivity();
    }

    /** The list's own adapter (the pull-to-refresh list puts a header around it). */
    protected static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static View row(ListView list, int position) {
        return ((android.widget.BaseAdapter) rows(list)).getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * In the photo popup the screen just opened, chooses the album; the album hands back a picture and the
     * screen uploads it. Returns the path the replacement stored it under, once the screen has the answer.
     */
    protected static String pickFromAlbum(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.choose_album_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/" + server.store.newId());
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        final Set<String> before = new HashSet<String>(server.store.files.keySet());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        waitUntil(() -> server.store.files.size() > before.size() && !ShadowDialog.getLatestDialog().isShowing());
        Set<String> added = new HashSet<String>(server.store.files.keySet());
        added.removeAll(before);
        return added.iterator().next();
    }
}
