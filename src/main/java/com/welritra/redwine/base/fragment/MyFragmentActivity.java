/*
 * Base fragment activity that requires each subclass to report its string tag.
 */
package com.welritra.redwine.base.fragment;

import android.support.v4.app.FragmentActivity;

public abstract class MyFragmentActivity extends FragmentActivity {
    public abstract String getMyTag();
}
