/*
 * Parent order holding its order number, a PrePrice goods total and its sub-orders as OrderData
 * entries.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class TourOrderData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderNumber;
	private PrePrice goodsTotalPrice;
	/**
	 * Starts as an empty list, so getSubOrders is non-null until setSubOrders replaces it, and
	 * callers get this same list back.
	 */
	private ArrayList<OrderData> subOrders = new ArrayList<OrderData>();
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public PrePrice getGoodsTotalPrice() {
		return goodsTotalPrice;
	}
	public void setGoodsTotalPrice(PrePrice goodsTotalPrice) {
		this.goodsTotalPrice = goodsTotalPrice;
	}
	public ArrayList<OrderData> getSubOrders() {
		return subOrders;
	}
	public void setSubOrders(ArrayList<OrderData> subOrders) {
		this.subOrders = subOrders;
	}
}
