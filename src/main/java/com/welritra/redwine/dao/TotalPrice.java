/*
 * A money amount held as four public String fields: three sign parts and the value.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
* 金额类
*/
public class TotalPrice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String positive;
	public String zero;
	public String negative;
	public String value;

}
