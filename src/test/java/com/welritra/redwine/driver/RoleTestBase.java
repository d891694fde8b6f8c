package com.welritra.redwine.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.welritra.redwine.BackendTestBase;
import com.welritra.redwine.R;
import com.welritra.redwine.login.LoginActivity;
import com.welritra.redwine.shop.activity.MainTabActivity;
import com.welritra.redwine.shop.activity.MyActivity;

import java.util.Map;

/** Helpers of the driver and leader/guide tests: a user of a role, the role button. */
public abstract class RoleTestBase extends BackendTestBase {

    /** A new user of the replacement with the given role (tourUserType) and name. */
    protected static Map<String, Object> newUser(int tourUserType, String realName) {
        Map<String, Object> u = server.store.addUser(phone(), "123456", tourUserType);
        u.put("realName", realName);
        return u;
    }

    /**
     * Logs the user in on the login screen (a merchant on its 商家登录), opens the 我的 tab of the tab host it
     * lands on and taps the role button there; returns the intent of the screen it starts (the callers check the
     * title of the side it opens).
     */
    public static Intent tapRoleButton(Map<String, Object> user) {
        user.put("fullInfo", 1);
        LoginActivity login = start(LoginActivity.class, null);
        if (Integer.valueOf(6).equals(user.get("tourUserType"))) {
            login.findViewById(R.id.juyouren_button).performClick();
        }
        Fragment merchantLogin = login.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        View form = merchantLogin == null ? login.getWindow().getDecorView() : merchantLogin.getView();
        type(form, R.id.login_usename, (String) user.get("userName"));
        type(form, R.id.login_password, (String) user.get("password"));
        form.findViewById(R.id.login_button).performClick();
        MainTabActivity tabs = start(MainTabActivity.class, waitForNext(login));
        ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(3).performClick();
        assertEquals(MainTabActivity.D_TAB, MainTabActivity.tabHost.getCurrentTabTag());
        Intent meTab = shadowOf(shadowOf(MainTabActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
        MyActivity me = start(MyActivity.class, meTab);
        View role = me.findViewById(R.id.myisStop_button);
        assertEquals(View.VISIBLE, role.getVisibility());
        role.performClick();
        return next(me);
    }
}
