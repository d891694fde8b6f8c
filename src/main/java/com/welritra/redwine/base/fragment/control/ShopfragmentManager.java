/*
 * Gives callers one shared instance, created on the first getInstance call under a class lock, for
 * storing a FragmentActivity. The activity sits in a static field and reads null until
 * setFragmentActivity is called.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 商店
 */
public class ShopfragmentManager {

	private static ShopfragmentManager mInstance = null;
	private static FragmentActivity  m_fragmentActivity;

	
	public void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		m_fragmentActivity = fragmentActivity;
	}
	
	public FragmentActivity getM_fragmentActivity()
	{
		return m_fragmentActivity;
	}

	public static ShopfragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (ShopfragmentManager.class) {
				if (mInstance == null) {
					mInstance = new ShopfragmentManager();
				}
			}
		}
		return mInstance;
	}
}
