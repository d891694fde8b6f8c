/*
 * Points cap held as four public String fields with no accessors.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
* 积分上限
*/

public class ScoreUpper implements Serializable {
	public String positive;
	public String negative;
	public String value;//积分
	public String zero;
}
