/*
 * Holds a single int consume value, the points earned from shopping, defaulting to 0.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class OfSoreRuleResult implements Serializable{
	private static final long serialVersionUID = 1L;

	private int consume;//购物所获积分
	public int getConsume() {
		return consume;
	}
	public void setConsume(int consume) {
		this.consume = consume;
	}

}
