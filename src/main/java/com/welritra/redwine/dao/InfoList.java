/*
 * Serializable record tying an order id to an Amount, an income user id and status text,
 * timestamps and investment-style figures. Most of those figures (expect, fixed, counterfee,
 * investment_amount, redeemcost) are Strings here, while returnRatio is a double and term a long,
 * so callers parse or format them.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape and any
 * field change alters it.
 */
public class InfoList implements Serializable {
	private String orderId;
	/**
	 * createTime is a long, while lastModifyTime and createDate are text; none is computed from
	 * another.
	 */
	private long createTime;
	private String lastModifyTime;
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public Amount getAmount() {
		return amount;
	}
	public void setAmount(Amount amount) {
		this.amount = amount;
	}
	/**
	 * Declared after its accessors; starts null, so getAmount() returns null until setAmount runs.
	 */
	private Amount amount;
	private String incomeUserId;
	public String getIncomeUserId() {
		return incomeUserId;
	}
	public void setIncomeUserId(String incomeUserId) {
		this.incomeUserId = incomeUserId;
	}
	public String getIncome_status() {
		return income_status;
	}
	public void setIncome_status(String income_status) {
		this.income_status = income_status;
	}
	/**
	 * Same names as GoodData's expect, fixed, counterfee, investment_amount and redeemcost, but
	 * typed String here instead of double.
	 */
	public String getExpect() {
		return expect;
	}
	public void setExpect(String expect) {
		this.expect = expect;
	}
	public String getFixed() {
		return fixed;
	}
	public void setFixed(String fixed) {
		this.fixed = fixed;
	}
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
	public String getCounterfee() {
		return counterfee;
	}
	public void setCounterfee(String counterfee) {
		this.counterfee = counterfee;
	}
	public String getInvestment_amount() {
		return investment_amount;
	}
	public void setInvestment_amount(String investment_amount) {
		this.investment_amount = investment_amount;
	}
	public String getRedeemcost() {
		return redeemcost;
	}
	public void setRedeemcost(String redeemcost) {
		this.redeemcost = redeemcost;
	}
	public long getTerm() {
		return term;
	}
	public void setTerm(long term) {
		this.term = term;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public double getReturnRatio() {
		return returnRatio;
	}
	public void setReturnRatio(double returnRatio) {
		this.returnRatio = returnRatio;
	}
	private String income_status;
	private String expect;
	private String fixed;
	private String goodsType;
	private String counterfee;
	private String investment_amount;
	private String redeemcost;
	private long term;
	private String createDate;
	private double returnRatio;

}
