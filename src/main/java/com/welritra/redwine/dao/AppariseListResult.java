/*
 * Result wrapper extending MyResult whose payload is a list of AppariseData, created empty rather
 * than null.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class AppariseListResult extends MyResult {
	private ArrayList<AppariseData> data = new ArrayList<AppariseData>();

	public ArrayList<AppariseData> getData() {
		return data;
	}

	public void setData(ArrayList<AppariseData> data) {
		this.data = data;
	}
	

}
