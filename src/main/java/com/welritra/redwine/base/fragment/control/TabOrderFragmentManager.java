/*
 * Lets callers reach one lazily created instance and store a FragmentActivity through it. The
 * activity is held in a static field, so every reference sees the last value set, and it stays
 * null until setFragmentActivity is called.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 订单
 */
public class TabOrderFragmentManager {

	private static TabOrderFragmentManager mInstance = null;
	private static FragmentActivity  m_fragmentActivity;

	
	public void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		m_fragmentActivity = fragmentActivity;
	}
	
	public FragmentActivity getM_fragmentActivity()
	{
		return m_fragmentActivity;
	}

	public static TabOrderFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (TabOrderFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new TabOrderFragmentManager();
				}
			}
		}
		return mInstance;
	}
}
