/*
 * A price with boolean positive, zero and negative flags and a String value.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class UnitPrice implements Serializable {
	public boolean positive;
	public boolean zero;
	public boolean negative;
	public String value;
}
