/*
 * Holds flag names for the main process and a contact fragment. Its constructor stores the
 * application through BaseManager and then calls initManager, which, like DestroyManager, is empty
 * here.
 */
package com.welritra.redwine.base.fragment;

import android.app.Application;

public class BaseFragmentManager extends BaseManager {
	public static final String PROCESS_MAIN = "process_main";
	public static final String FRAGMENT_CONTACT_FRAGMENT = "fragment_contact_fragment";
	
	
	public static final String FLAG = "flag";

	public BaseFragmentManager(Application app) {
		super(app);
		initManager();
	}

	@Override
	protected void initManager() {

	}

	@Override
	public void DestroyManager() {

	}
}
