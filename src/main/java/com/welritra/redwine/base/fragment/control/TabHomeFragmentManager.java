/*
 * Lazily builds one instance, checking for null before and after locking the class, and stores a
 * FragmentActivity in a static field. getM_fragmentActivity returns the last activity set, or null
 * if none was set.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 首页
 */
public class TabHomeFragmentManager {

	private static TabHomeFragmentManager mInstance = null;
	private static FragmentActivity m_fragmentActivity;

	public static TabHomeFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (TabHomeFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new TabHomeFragmentManager();
				}
			}
		}
		return mInstance;
	}
	
	
	public void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		m_fragmentActivity = fragmentActivity;
	}
	
	public FragmentActivity getM_fragmentActivity()
	{
		return m_fragmentActivity;
	}

}
