/*
 * Base fragment that requires each subclass to supply a string tag.
 */
package com.welritra.redwine.base.fragment;

import android.support.v4.app.Fragment;

public abstract class MyFragment extends Fragment {
    public abstract String getMyTag();
}
