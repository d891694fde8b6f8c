/*
 * Result wrapper extending MyResult whose payload is a list of Freight entries, created empty.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class FreightResult extends MyResult {
	
	private ArrayList<Freight> data=new ArrayList<Freight>();

	public ArrayList<Freight> getData() {
		return data;
	}

	public void setData(ArrayList<Freight> data) {
		this.data = data;
	}
	

}
