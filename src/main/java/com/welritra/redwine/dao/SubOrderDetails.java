/*
 * Describes one sub-order goods line in detail: ids, timestamps, counts, status texts, commission
 * shares, price and goods display fields. Most values, including counts and ids, are kept as
 * Strings, while userId is an int. Six public fields near the end are read and written directly,
 * and of these only term also has a getter and setter.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class SubOrderDetails implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Ids and counts are held as text here, so they must be parsed before any numeric comparison.
	 */
	private String id;//订单ID
	private String createTime;//创建时间
	private String lastModifyTime;//最近修改时间
	private String subOrderId;//子订单ID
	private String goodsId;//商品ID
	/**
	 * userId is an int, unlike the String merchantId and goodsId beside it.
	 */
	private int userId;//用户ID
	private String merchantId;//商户ID
	private String goodsCount;//商品数量
	private String appraiseStatus;//评价状态
	private String marCompStatus;//商户投诉状态
	private String lvyouCompStatus;//平台投诉状态
	/**
	 * Refund state is kept as text; unlike OrderData, this class has no method that maps it to an
	 * OrderStatue code.
	 */
	private String refundStatus;//退货状态
	/**
	 * Both commission shares are text, and this class does no arithmetic on them.
	 */
	private String platExtract;//平台抽成
	private String extract;//商家抽成
	/**
	 * totalPrice uses TotalPrice while unitPrice below uses UnitPrice; the first holds its sign
	 * parts as Strings, the second as booleans.
	 */
	private TotalPrice totalPrice;
	private String goodsName;//商品名称
	private String desInfo;//商品描述
	private String goodsPics;//商品图片
	private String thumbnail;
	private String realName;//商户name
	private String createDate;//创建时间
	private String futuresStatus;//记录商品状态（”TO_SURE”:待商家确认 ，”SUC”:同意交易，”FAIL”，商家拒绝交易）

	/**
	 * These public fields are accessed directly; only term has accessors.
	 */
	public String goodsType;
	/**
	 * counterfee is a double, whereas transferPrice and quantity are Strings.
	 */
	public double counterfee;
	public String transferPrice;
	public UnitPrice unitPrice;
	public String quantity;
	/**
	 * A long that can be reached directly or through getTerm and setTerm.
	 */
	public long term;

	public long getTerm() {
		return term;
	}
	
	
	public void setTerm(long term) {
		this.term = term;
	}
		
	public String getFuturesStatus() {
		return futuresStatus;
	}
	public void setFuturesStatus(String futuresStatus) {
		this.futuresStatus = futuresStatus;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public String getSubOrderId() {
		return subOrderId;
	}
	public void setSubOrderId(String subOrderId) {
		this.subOrderId = subOrderId;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}
	public String getAppraiseStatus() {
		return appraiseStatus;
	}
	public void setAppraiseStatus(String appraiseStatus) {
		this.appraiseStatus = appraiseStatus;
	}
	public String getMarCompStatus() {
		return marCompStatus;
	}
	public void setMarCompStatus(String marCompStatus) {
		this.marCompStatus = marCompStatus;
	}
	public String getLvyouCompStatus() {
		return lvyouCompStatus;
	}
	public void setLvyouCompStatus(String lvyouCompStatus) {
		this.lvyouCompStatus = lvyouCompStatus;
	}
	public String getRefundStatus() {
		return refundStatus;
	}
	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}
	public String getPlatExtract() {
		return platExtract;
	}
	public void setPlatExtract(String platExtract) {
		this.platExtract = platExtract;
	}
	public String getExtract() {
		return extract;
	}
	public void setExtract(String extract) {
		this.extract = extract;
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getDesInfo() {
		return desInfo;
	}
	public void setDesInfo(String desInfo) {
		this.desInfo = desInfo;
	}
	public String getGoodsPics() {
		return goodsPics;
	}
	public void setGoodsPics(String goodsPics) {
		this.goodsPics = goodsPics;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public TotalPrice getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(TotalPrice totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	

}
