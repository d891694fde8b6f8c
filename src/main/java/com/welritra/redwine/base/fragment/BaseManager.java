/*
 * Abstract base for managers. The constructor stores the application and its context in static
 * fields, shared by every manager and overwritten by each new one. Subclasses supply their own
 * init and destroy steps.
 */
package com.welritra.redwine.base.fragment;

import android.app.Application;
import android.content.Context;

/**
 * Manager基类
 */
public abstract class BaseManager {

	/**
	 * Static, so the last constructed manager's application is the one every manager sees.
	 */
	protected static Application mApp = null;
	/** 全局Context，原则上永远都是Application级别的 */
	protected static Context mContext = null;

	protected BaseManager(Application app) {
		mApp = app;
		mContext = app.getApplicationContext();
	}

	/** 初始化 */
	protected abstract void initManager();

	/** 销毁 */
	public abstract void DestroyManager();

}
