/*
 * Lazily creates one instance that stores a FragmentActivity for later reads. The activity is kept
 * in a static field, so getM_fragmentActivity returns whatever was last passed to
 * setFragmentActivity, or null before any call.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 我要买界面
 */
public class BuyFragmentManager {

	private static BuyFragmentManager mInstance = null;
	private static FragmentActivity m_fragmentActivity;

	public static BuyFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (BuyFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new BuyFragmentManager();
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
