/*
 * Declares check and pay operations, each taking an untyped Object request.
 */
package com.welritra.redwine.mobile.wxapi;

public interface PayHandle {
	public void check(Object request);
	public void pay(Object requeset);
}
