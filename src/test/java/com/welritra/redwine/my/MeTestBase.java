package com.welritra.redwine.my;

import com.welritra.redwine.BackendTestBase;

import java.util.Map;

/** Helpers for the "Me" side tests: a logged-in user of the replacement. */
public abstract class MeTestBase extends BackendTestBase {

    /** A new customer of the replacement, logged in on the device. */
    protected static Map<String, Object> newLoggedInUser(String realName) {
        Map<String, Object> u = server.store.addUser(phone(), "pw", 1);
        u.put("realName", realName);
        loginOnDevice(u);
        return u;
    }
}
