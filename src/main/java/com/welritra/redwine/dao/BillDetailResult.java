/*
 * Result wrapper extending MyResult with one BillDetailData payload, created empty so getData()
 * isn't null by default.
 */
package com.welritra.redwine.dao;

public class BillDetailResult extends MyResult {
	private BillDetailData data=new BillDetailData();

	public BillDetailData getData() {
		return data;
	}

	public void setData(BillDetailData data) {
		this.data = data;
	}
	

}
