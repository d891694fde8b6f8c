/*
 * Result type that adds an integer vip value and a VipStatus payload. The payload starts as an
 * empty instance rather than null.
 */
package com.welritra.redwine.dao;

public class VipResult extends MyResult {

	private int vip;
	// 数据
	private VipStatus data = new VipStatus();

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public VipStatus getData() {
		return data;
	}

	public void setData(VipStatus data) {
		this.data = data;
	}
}
