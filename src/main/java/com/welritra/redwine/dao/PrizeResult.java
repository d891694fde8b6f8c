/*
 * Result type whose data part is a list of PrizeData, starting as an empty ArrayList.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

/**
* 读取商品积分返回结果
*/
public class PrizeResult extends MyResult {
	private ArrayList<PrizeData> data = new ArrayList<PrizeData>(); //商品信息
	public ArrayList<PrizeData> getData() {
		return data;
	}
	public void setData(ArrayList<PrizeData> data) {
		this.data = data;
	}
	
}
