/*
 * Bill summary holding an account figure, three totals, asset and expected-return figures, and a
 * list of BillListData rows.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class BillData {
	/**
	 * Public fields are read and written directly, while the three totals below go through getters
	 * and setters.
	 */
	public double account;
	private double wdzTotal;
	private double ydzTotal;
	private double tcTotal;
	public double totalAssets;
	public double expectedReturn;
	/**
	 * Starts empty, so getList() returns a list rather than null until setList(null) is called.
	 */
	private ArrayList<BillListData> list = new ArrayList<BillListData>();
	public double getWdzTotal() {
		return wdzTotal;
	}
	public void setWdzTotal(double wdzTotal) {
		this.wdzTotal = wdzTotal;
	}
	public double getYdzTotal() {
		return ydzTotal;
	}
	public void setYdzTotal(double ydzTotal) {
		this.ydzTotal = ydzTotal;
	}
	public double getTcTotal() {
		return tcTotal;
	}
	public void setTcTotal(double tcTotal) {
		this.tcTotal = tcTotal;
	}
	public ArrayList<BillListData> getList() {
		return list;
	}
	public void setList(ArrayList<BillListData> list) {
		this.list = list;
	}

}
