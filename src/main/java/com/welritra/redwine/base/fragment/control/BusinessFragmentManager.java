/*
 * Keeps one lazily created instance of the class for storing a FragmentActivity and a boolean
 * flag. The activity sits in a static field and is shared by every reference. The flag lives on
 * the instance and reads false until setIsentryBuess is called.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 商家操作界面
 */
public class BusinessFragmentManager {

	private static BusinessFragmentManager mInstance = null;
	private static FragmentActivity  m_fragmentActivity;
	private boolean isentryBuess;

	/**
	 * Checks for null, then locks on the class and checks again, so only the first caller builds
	 * the instance.
	 */
	public static BusinessFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (BusinessFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new BusinessFragmentManager();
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


	public boolean isIsentryBuess() {
		return isentryBuess;
	}


	public void setIsentryBuess(boolean isentryBuess) {
		this.isentryBuess = isentryBuess;
	}



}
