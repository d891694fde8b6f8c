/*
 * Serializable detail view combining one GoodData, a UserData customer, a list of AppariseData
 * appraisals and a favourite flag.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodDetailData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * goods, customer and appraises all start as fresh empty objects, so their getters return
	 * non-null values until a setter passes null; favourite reads false until set.
	 */
	private GoodData goods=new GoodData();
	private UserData customer=new UserData();
	private ArrayList<AppariseData> appraises=new ArrayList<AppariseData>();
	private boolean favourite;
	public GoodData getGoods() {
		return goods;
	}
	public void setGoods(GoodData goods) {
		this.goods = goods;
	}
	public UserData getCustomer() {
		return customer;
	}
	public void setCustomer(UserData customer) {
		this.customer = customer;
	}
	public boolean isFavourite() {
		return favourite;
	}
	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
	public ArrayList<AppariseData> getAppraises() {
		return appraises;
	}
	public void setAppraises(ArrayList<AppariseData> appraises) {
		this.appraises = appraises;
	}

}
