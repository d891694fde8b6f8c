/*
 * Result wrapper extending MyResult whose LuckyDraw payload starts null, unlike the other wrappers
 * here.
 */
package com.welritra.redwine.dao;

public class LuckResult extends MyResult {
	private LuckyDraw data;

	public LuckyDraw getData() {
		return data;
	}

	public void setData(LuckyDraw data) {
		this.data = data;
	}

	

}
