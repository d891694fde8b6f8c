/*
 * Result type whose data part is a MyAccountListData, created empty so getData is non-null by
 * default.
 */
package com.welritra.redwine.dao;

public class MyAccountResult extends MyResult {
	private MyAccountListData data = new MyAccountListData(); // 响应消息体列表

	public MyAccountListData getData() {
		return data;
	}

	public void setData(MyAccountListData data) {
		this.data = data;
	}
}
