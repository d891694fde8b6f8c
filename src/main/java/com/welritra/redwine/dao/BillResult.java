/*
 * Result wrapper extending MyResult carrying one BillData, created empty by default.
 */
package com.welritra.redwine.dao;

public class BillResult extends MyResult {
	private BillData data=new BillData();

	public BillData getData() {
		return data;
	}

	public void setData(BillData data) {
		this.data = data;
	}
	

}
