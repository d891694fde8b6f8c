/*
 * Account amounts held as two PrePrice fields, balance and frozen amount, both null until set.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class UserAccount implements Serializable{
	private static final long serialVersionUID = 1L;

	private PrePrice balance;//余额   可以为负数
	/**
	 * Kept apart from balance; this class never subtracts one from the other.
	 */
	private PrePrice freezeAmount;//不可用余额
	public PrePrice getBalance() {
		return balance;
	}
	public void setBalance(PrePrice balance) {
		this.balance = balance;
	}
	public PrePrice getFreezeAmount() {
		return freezeAmount;
	}
	public void setFreezeAmount(PrePrice freezeAmount) {
		this.freezeAmount = freezeAmount;
	}
}
