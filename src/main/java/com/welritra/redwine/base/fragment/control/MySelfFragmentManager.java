/*
 * Holds one lazily created instance through which a FragmentActivity is stored and read back. The
 * field is static, so the last activity set is shared by every reference, and it is null until
 * first set.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 我
 */
public class MySelfFragmentManager {

	private static MySelfFragmentManager mInstance = null;
	private static FragmentActivity  m_fragmentActivity;

	
	public void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		m_fragmentActivity = fragmentActivity;
	}
	
	public FragmentActivity getM_fragmentActivity()
	{
		return m_fragmentActivity;
	}

	public static MySelfFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (MySelfFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new MySelfFragmentManager();
				}
			}
		}
		return mInstance;
	}
}
