/*
 * Holds a list of GoodsList entries, created empty so getList() starts non-null.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class GoodsData {
	private ArrayList<GoodsList> list=new ArrayList<GoodsList>();

	public ArrayList<GoodsList> getList() {
		return list;
	}

	public void setList(ArrayList<GoodsList> list) {
		this.list = list;
	}
}
