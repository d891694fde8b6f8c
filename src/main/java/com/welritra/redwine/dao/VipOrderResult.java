/*
 * Result type that adds a VipOrderData payload, which starts as an empty instance, so getData is
 * non-null until setData replaces it.
 */
package com.welritra.redwine.dao;

/*
 * 调整充值返回
 */
public class VipOrderResult extends MyResult {
	private VipOrderData data = new VipOrderData();

	public VipOrderData getData() {
		return data;
	}

	public void setData(VipOrderData data) {
		this.data = data;
	}
}
