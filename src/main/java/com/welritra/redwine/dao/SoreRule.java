/*
 * Holds the int consume value, the points earned from spending, defaulting to 0.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class SoreRule implements Serializable{
	private static final long serialVersionUID = 1L;

	private int consume;//消费得到积分
	public int getConsume() {
		return consume;
	}
	public void setConsume(int consume) {
		this.consume = consume;
	}
	
	
	
}
