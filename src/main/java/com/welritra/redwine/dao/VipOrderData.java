/*
 * Serializable holder for a recharge order reply, with the recharge order number and its amount as
 * a PrePrice, exposed through plain getters and setters with no checks.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/*
 * 调整充值返回的VipOrderData
 */
public class VipOrderData implements Serializable {

	private static final long serialVersionUID = 1L;
	// 充值定单号
	private String rechargeOrderNumber;
	// 金额
	private PrePrice amount;

	public String getRechargeOrderNumber() {
		return rechargeOrderNumber;
	}

	public void setRechargeOrderNumber(String rechargeOrderNumber) {
		this.rechargeOrderNumber = rechargeOrderNumber;
	}

	public PrePrice getAmount() {
		return amount;
	}

	public void setAmount(PrePrice amount) {
		this.amount = amount;
	}
}
