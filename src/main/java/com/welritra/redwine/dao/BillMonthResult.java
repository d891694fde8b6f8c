/*
 * Result wrapper extending MyResult whose payload is a list of BillMonthData entries; the list
 * starts empty rather than null.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class BillMonthResult extends MyResult {
	private ArrayList<BillMonthData> data=new ArrayList<BillMonthData>();

	public ArrayList<BillMonthData> getData() {
		return data;
	}

	public void setData(ArrayList<BillMonthData> data) {
		this.data = data;
	}
	

}
