/*
 * Serializable driver-side view of one sub-order: creation date, sub-order number, status text and
 * the SubOrderData itself. getOderStuate turns the status text into an integer code for callers.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class DriverlogisticsData implements Serializable {
    
	private static final long serialVersionUID = 1L;
	private String createDate;
	private String subOrderNumber;
	private String orderStatus;
	/**
	 * Starts as an empty SubOrderData, so getSubOrder() is non-null until set to null.
	 */
	private SubOrderData subOrder=new SubOrderData();
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getSubOrderNumber() {
		return subOrderNumber;
	}
	public void setSubOrderNumber(String subOrderNumber) {
		this.subOrderNumber = subOrderNumber;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public SubOrderData getSubOrder() {
		return subOrder;
	}
	public void setSubOrder(SubOrderData subOrder) {
		this.subOrder = subOrder;
	}
	/**
	 * Maps the status string to a code through an equals chain; INIT and any unlisted value both
	 * give 0. The codes don't follow chain order: "CONFIRM" passes the INIT test, misses PAID and
	 * SEND, then gives 11, while "SUCCESS" after it gives 3. The status must be non-null, since
	 * equals is called on it directly.
	 */
	public int getOderStuate(){
		int status=0;
		if(!this.getOrderStatus().equals("INIT")){
			if(this.getOrderStatus().equals("PAID")){
				status=1;
			} else if(this.getOrderStatus().equals("SEND")){
				status=2;
			}else if(this.getOrderStatus().equals("CONFIRM")){
				status=11;
			}else if(this.getOrderStatus().equals("SUCCESS")){
				status=3;
			}else if(this.getOrderStatus().equals("FAILSE")){
				status=4;
			}else if(this.getOrderStatus().equals("CANCEL")){
				status=5;
			}else if(this.getOrderStatus().equals("REFUND_SUC")){
				status=6;
			}else if(this.getOrderStatus().equals("REFUND_APPLY")){
				status=7;
			}else if(this.getOrderStatus().equals("REFUND")){
				status=8;
			}else if(this.getOrderStatus().equals("REFUNDED")){
				status=9;
			}else if(this.getOrderStatus().equals("REFUND_FALSE")){
				status=10;
			} else if(this.getOrderStatus().equals("COMPLAIN")){
				status=12;
			}
			else if(this.getOrderStatus().equals("ARBITRATE")){
				status=13;
			}
		}
		return status;
	}

}
