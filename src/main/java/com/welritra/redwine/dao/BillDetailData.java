/*
 * Serializable bill detail holding three text fields (planExtract, extract, syAmount) and the
 * OrderData it refers to.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class BillDetailData implements Serializable{
	private static final long serialVersionUID = 1L;
    private String planExtract;
	private String extract;
	private String syAmount;
	/**
	 * Starts as an empty OrderData, so getSubOrder() returns an object even when none was
	 * supplied, until setSubOrder(null) is called.
	 */
	private OrderData subOrder=new OrderData();
	public String getExtract() {
		return extract;
	}
	public void setExtract(String extract) {
		this.extract = extract;
	}
	public String getSyAmount() {
		return syAmount;
	}
	public void setSyAmount(String syAmount) {
		this.syAmount = syAmount;
	}
	public OrderData getSubOrder() {
		return subOrder;
	}
	public void setSubOrder(OrderData subOrder) {
		this.subOrder = subOrder;
	}
	public String getPlanExtract() {
		return planExtract;
	}
	public void setPlanExtract(String planExtract) {
		this.planExtract = planExtract;
	}
}
