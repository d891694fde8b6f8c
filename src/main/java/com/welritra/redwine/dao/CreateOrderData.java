/*
 * Serializable record of a created order: order number, goods total price, id, tour order id and
 * total score.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class CreateOrderData implements Serializable{

	private static final long serialVersionUID = 1L;
	private String orderNumber;
	private double goodsTotalPrice;
	/**
	 * id and tourOrderId are ints here, while GoodData keeps its tourOrderId as a String, so
	 * copying between the two types needs a conversion.
	 */
	private int id;
	private int tourOrderId;

	/**
	 * Unset numeric fields read as 0 or 0.0, which can't be told apart from a real zero.
	 */
	private double totalscore;

	public double getTotalscore() {
		return totalscore;
	}
	public void setTotalscore(double totalscore) {
		this.totalscore = totalscore;
	}
	public int getTourOrderId() {
		return tourOrderId;
	}
	public void setTourOrderId(int tourOrderId) {
		this.tourOrderId = tourOrderId;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public double getGoodsTotalPrice() {
		return goodsTotalPrice;
	}
	public void setGoodsTotalPrice(double goodsTotalPrice) {
		this.goodsTotalPrice = goodsTotalPrice;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}
