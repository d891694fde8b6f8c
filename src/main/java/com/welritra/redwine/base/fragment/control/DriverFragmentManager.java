/*
 * Builds its single instance on the first getInstance call, checking for null both before and
 * after taking the class lock. The activity is kept in a static field and stays null until
 * setFragmentActivity runs.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * Holds the FragmentActivity that hosts the driver fragments.
 */
public class DriverFragmentManager {

	private static DriverFragmentManager mInstance = null;
	private static FragmentActivity m_fragmentActivity;

	public static DriverFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (DriverFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new DriverFragmentManager();
				}
			}
		}
		return mInstance;
	}
	
	
	public void setFragmentActivity(FragmentActivity fragmentActivity)
	{
		// Replaces any earlier activity; passing null clears it.
		m_fragmentActivity = fragmentActivity;
	}
	
	public FragmentActivity getM_fragmentActivity()
	{
		return m_fragmentActivity;
	}

}
