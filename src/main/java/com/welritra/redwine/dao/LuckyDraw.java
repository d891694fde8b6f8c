/*
 * Holds one lucky-draw outcome: an int hit flag and the prize record that goes with it.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class LuckyDraw implements Serializable {
	private static final long serialVersionUID = 1L;
	private int hit; // 0说明未中奖,1说明中奖
	/**
	 * Starts as an empty PrizeData, so getScoreGoods returns an object even before any prize is
	 * set.
	 */
	private PrizeData scoreGoods = new PrizeData(); //中奖的奖品信息

	public int getHit() {
		return hit;
	}

	public void setHit(int hit) {
		this.hit = hit;
	}

	public PrizeData getScoreGoods() {
		return scoreGoods;
	}

	public void setScoreGoods(PrizeData scoreGoods) {
		this.scoreGoods = scoreGoods;
	}



}
