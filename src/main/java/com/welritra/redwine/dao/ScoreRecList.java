/*
 * Records one points entry: its amount, creation time, type and channel, plus the prize, parent
 * order and sub-order it can refer to. Every reference field starts null, and the ints start at 0.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class ScoreRecList implements Serializable {
	private static final long serialVersionUID = 1L;
	private PrizeData goodsScoreSet;
	private TourOrderData tourOrder;
	/**
	 * The sub-order uses OrderData, the same type held in TourOrderData's subOrders list.
	 */
	private OrderData subTourOrder;
	private String createDate;//创建时间
	private PrePrice score;//中奖的积分数
	/**
	 * Nothing here links type to which of goodsScoreSet, tourOrder or subTourOrder is set, so any
	 * of them may be null and each should be checked before use.
	 */
	private int type;//积分类型 0：商品订单积分 1:转盘积分 2:其他(比如邀请好友得积分)
	private int channel;//订单类型

	public OrderData getSubTourOrder() {
		return subTourOrder;
	}

	public void setSubTourOrder(OrderData subTourOrder) {
		this.subTourOrder = subTourOrder;
	}

	public PrizeData getGoodsScoreSet() {
		return goodsScoreSet;
	}

	public void setGoodsScoreSet(PrizeData goodsScoreSet) {
		this.goodsScoreSet = goodsScoreSet;
	}

	public TourOrderData getTourOrder() {
		return tourOrder;
	}

	public void setTourOrder(TourOrderData tourOrder) {
		this.tourOrder = tourOrder;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public PrePrice getScore() {
		return score;
	}

	public void setScore(PrePrice score) {
		this.score = score;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
