/*
 * Parent order view with public fields; subOrders is a List that starts null, unlike the one in
 * TourOrderData.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.List;

public class TourOrder implements Serializable {
	
	public String futuresStatus;
	public String goodsType;
	public String id;
	public Amount goodsTotalPrice;
	public Amount freight;
	public List<OrderData> subOrders;
	
	
}
