/*
 * Describes one sub-order: its parent order's id and number, buyer, merchant, receiver, prices,
 * goods lines, logistics and refund details. Most members are plain getters and setters. The two
 * status methods turn the text values orderStatus and refundStatus into OrderStatue int codes by
 * comparing each against a fixed list of names. The goods list and logistics start as empty
 * objects, while the price fields and strings stay null until set.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Sub-order id, separate from tourOrderId, which refers to the parent order.
	 */
	private int id;// 订单ID
	private String subOrderNumber; //子订单号
	private String userId; //用户ID
	private String merchantId; //商户ID
	private String goodsInfo; //商品信息
	private String orderStatus; //子订单状态
	private String recUserName; //收货人
	private String recAddress; //收货地址
	private String recMobile; //收货电话
	private int appraiseStatus; //评价状态
	private PrePrice totalPrice; //子订单所有商品总合
	/**
	 * Created empty, so callers can add goods lines to the list returned by getSubOrderDetails
	 * without setting one first.
	 */
	private ArrayList<OrderGoodsData> subOrderDetails = new ArrayList<OrderGoodsData>(); //商品列表
	private GoodsTotalPrice goodsTotalPrice;
	/**
	 * Freight uses the Price type, while totalPrice uses PrePrice; the two are separate types.
	 */
	private Price freight;
	private int tourOrderId; //主订单ID
	private String orderNumber; //主订单号
	private String createDate;//下单时间
	private String refundOrderNumber;//退货订单号
	/**
	 * Created empty, so getLogistics is non-null until setLogistics replaces it.
	 */
	private LogisticsData logistics = new LogisticsData();// 物流信息
	private String note;//备注
	
	
	/**
	 * Text status read by getRefundStuate; it uses the same set of names as orderStatus.
	 */
	private String refundStatus; //退款状态
	public String getRefundOrderNumber() {
		return refundOrderNumber;
	}

	public void setRefundOrderNumber(String refundOrderNumber) {
		this.refundOrderNumber = refundOrderNumber;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Price getFreight() {
		return freight;
	}

	public void setFreight(Price freight) {
		this.freight = freight;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public LogisticsData getLogistics() {
		return logistics;
	}

	public void setLogistics(LogisticsData logistics) {
		this.logistics = logistics;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTourOrderId() {
		return tourOrderId;
	}

	public void setTourOrderId(int tourOrderId) {
		this.tourOrderId = tourOrderId;
	}

	public String getSubOrderNumber() {
		return subOrderNumber;
	}

	public void setSubOrderNumber(String subOrderNumber) {
		this.subOrderNumber = subOrderNumber;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getRecUserName() {
		return recUserName;
	}

	public void setRecUserName(String recUserName) {
		this.recUserName = recUserName;
	}

	public String getRecAddress() {
		return recAddress;
	}

	public void setRecAddress(String recAddress) {
		this.recAddress = recAddress;
	}

	public String getRecMobile() {
		return recMobile;
	}

	public void setRecMobile(String recMobile) {
		this.recMobile = recMobile;
	}

	public int getAppraiseStatus() {
		return appraiseStatus;
	}

	public void setAppraiseStatus(int appraiseStatus) {
		this.appraiseStatus = appraiseStatus;
	}

	public PrePrice getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(PrePrice totalPrice) {
		this.totalPrice = totalPrice;
	}

	public ArrayList<OrderGoodsData> getSubOrderDetails() {
		return subOrderDetails;
	}

	public void setSubOrderDetails(ArrayList<OrderGoodsData> subOrderDetails) {
		this.subOrderDetails = subOrderDetails;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	/**
	 * Maps the orderStatus text to an OrderStatue code using exact, case-sensitive equals checks,
	 * taken in order. A name that matches nothing falls back to INIT (0): "REFUNDED" gives 9, but
	 * "refunded" gives 0. orderStatus must be non-null, because equals is called on it. The checks
	 * do not follow the numeric codes; for example, CONFIRM is tested fourth but maps to 11.
	 */
	public int getOderStuate(){
		// This is the result when no name matches, the same value an explicit "INIT" produces.
		int status = OrderStatue.INIT;
		if(getOrderStatus().equals("INIT")){
			status = OrderStatue.INIT;
		}else if(getOrderStatus().equals("PAID")){
			status = OrderStatue.PAID;
		}else if(getOrderStatus().equals("SEND")){
			status = OrderStatue.SEND;
		}else if(getOrderStatus().equals("CONFIRM")){
			status = OrderStatue.CONFIRM;
		}else if(getOrderStatus().equals("SUCCESS")){
			status = OrderStatue.SUCCESS;
		}else if(getOrderStatus().equals("FAILSE")){
			status = OrderStatue.FAILSE;
		}else if(getOrderStatus().equals("CANCEL")){
			status = OrderStatue.CANCEL;
		}else if(getOrderStatus().equals("REFUND_SUC")){
			status = OrderStatue.REFUND_SUC;
		}else if(getOrderStatus().equals("REFUND_APPLY")){
			status = OrderStatue.REFUND_APPLY;
		}else if(getOrderStatus().equals("REFUND")){
			status = OrderStatue.REFUND;
		}else if(getOrderStatus().equals("REFUNDED")){
			status = OrderStatue.REFUNDED;
		}else if(getOrderStatus().equals("REFUND_FALSE")){
			status = OrderStatue.REFUND_FALSE;
		}else if(getOrderStatus().equals("COMPLAIN")){
			status = OrderStatue.COMPLAIN;
		}else if(getOrderStatus().equals("ARBITRATE")){
			status = OrderStatue.ARBITRATE;
		}
		return status;
	}
	
	/**
	 * Uses the same mapping as getOderStuate, applied to refundStatus, so a refund can report any
	 * order code; for example, "PAID" gives 1. Text that matches nothing yields INIT (0), and a
	 * null refundStatus makes equals throw NullPointerException.
	 */
	public int getRefundStuate(){
		int status = OrderStatue.INIT;
		if(getRefundStatus().equals("INIT")){
			status = OrderStatue.INIT;
		}else if(getRefundStatus().equals("PAID")){
			status = OrderStatue.PAID;
		}else if(getRefundStatus().equals("SEND")){
			status = OrderStatue.SEND;
		}else if(getRefundStatus().equals("CONFIRM")){
			status = OrderStatue.CONFIRM;
		}else if(getRefundStatus().equals("SUCCESS")){
			status = OrderStatue.SUCCESS;
		}else if(getRefundStatus().equals("FAILSE")){
			status = OrderStatue.FAILSE;
		}else if(getRefundStatus().equals("CANCEL")){
			status = OrderStatue.CANCEL;
		}else if(getRefundStatus().equals("REFUND_SUC")){
			status = OrderStatue.REFUND_SUC;
		}else if(getRefundStatus().equals("REFUND_APPLY")){
			status = OrderStatue.REFUND_APPLY;
		}else if(getRefundStatus().equals("REFUND")){
			status = OrderStatue.REFUND;
		}else if(getRefundStatus().equals("REFUNDED")){
			status = OrderStatue.REFUNDED;
		}else if(getRefundStatus().equals("REFUND_FALSE")){
			status = OrderStatue.REFUND_FALSE;
		}else if(getRefundStatus().equals("COMPLAIN")){
			status = OrderStatue.COMPLAIN;
		}else if(getRefundStatus().equals("ARBITRATE")){
			status = OrderStatue.ARBITRATE;
		}
		return status;
	}
	
}
