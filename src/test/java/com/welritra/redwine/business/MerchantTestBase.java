package com.welritra.redwine.business;

import android.support.v4.app.Fragment;
import android.view.View;

import com.welritra.redwine.BackendTestBase;

import java.util.List;
import java.util.Map;

/** Helpers of the merchant side's tests: a merchant of the replacement, his home screen and its pages. */
abstract class MerchantTestBase extends BackendTestBase {

    /** A merchant user of the replacement, logged in on the device. */
    static Map<String, Object> loggedInMerchant() {
        Map<String, Object> merchant = server.store.addUser(phone(), "123456", 6);
        merchant.put("realName", "红酒小铺" + merchant.get("id"));
        loginOnDevice(merchant);
        return merchant;
    }

    /** The merchant home (what the merchant's role button starts). */
    static MainActivity home() {
        return start(MainActivity.class, null);
    }

    /** Taps a row of the merchant home and returns the page it opens. */
    static View open(MainActivity home, int row) {
        home.findViewById(row).performClick();
        return shown(home);
    }

    /** The page shown now: the fragment added last that is still on screen. */
    static View shown(android.support.v4.app.FragmentActivity host) {
        waitUntil(() -> true);
        List<Fragment> all = host.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) != null && all.get(i).isAdded() && all.get(i).getView() != null) {
                return all.get(i).getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitUntil(() -> true);
    }
}
