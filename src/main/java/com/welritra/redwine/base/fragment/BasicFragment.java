/*
 * Fragment base that only adds a protected rootView field for subclasses.
 */
package com.welritra.redwine.base.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 简单Fragment基类, 保存根布局
 */
public class BasicFragment extends Fragment {
    protected View rootView;
}
