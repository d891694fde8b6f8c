/*
 * Keeps one lazily created instance that stores a FragmentActivity in a static field and a boolean
 * flag on the instance. Callers set both and read them back. The flag defaults to false.
 */
package com.welritra.redwine.base.fragment.control;

import android.support.v4.app.FragmentActivity;

/**
 * 聚有人
 */
public class JuyourenFragmentManager {

	private static JuyourenFragmentManager mInstance = null;
	private static FragmentActivity  m_fragmentActivity;
	private boolean isentryBuess;

	/**
	 * The second null check inside the class lock stops two racing callers from each building an
	 * instance.
	 */
	public static JuyourenFragmentManager getInstance() {
		if (mInstance == null) {
			synchronized (JuyourenFragmentManager.class) {
				if (mInstance == null) {
					mInstance = new JuyourenFragmentManager();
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
