/*
 * Lazily creates one instance, locking on the class and rechecking for null before building it.
 * The FragmentActivity is stored in a static field and returned unchanged by
 * getM_fragmentActivity, or null before setFragmentActivity runs.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 登录
 */
public class LoginFragmentManager {

	private static LoginFragmentManager mInstance = null;
	private static FragmentActivity  m_fragmentActivity;

	
	public void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		m_fragmentActivity = fragmentActivity;
	}
	
	public FragmentActivity getM_fragmentActivity()
	{
		return m_fragmentActivity;
	}

	public static LoginFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (LoginFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new LoginFragmentManager();
				}
			}
		}
		return mInstance;
	}
}
