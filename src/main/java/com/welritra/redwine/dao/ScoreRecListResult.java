/*
 * Result type whose data part is a list of ScoreRecList entries, starting empty rather than null.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class ScoreRecListResult extends MyResult {
	private ArrayList<ScoreRecList> data = new ArrayList<ScoreRecList>(); //响应消息体列表
	public ArrayList<ScoreRecList> getData() {
		return data;
	}
	public void setData(ArrayList<ScoreRecList> data) {
		this.data = data;
	}

	
}
