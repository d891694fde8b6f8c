/*
 * Describes one goods line of an order: ids, quantity, name, description, image list, unit price,
 * points cap, refund status and refund orders. Apart from its accessors, getRefundStuate turns the
 * refundStatus text into an OrderStatue code, using the same name list as OrderData. Both lists
 * start empty, and the price objects and strings start null.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderGoodsData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int   id;//    数据库自增编号
	private int   goodsId;//    商品货号
	/**
	 * The ids here are ints, while OrderData keeps userId and merchantId as Strings.
	 */
	private int   userId;//    用户ID
	private int   merchantId;//    商户ID
	private int   goodsCount ;//    订购数量
	private String goodsName;//    商品名称
	private String desInfo;//    商品描述信息
	/**
	 * Starts empty, and getGoodsImg returns this same list, so changes a caller makes to it show
	 * up here.
	 */
	private ArrayList<String> goodsImg = new ArrayList<String>();//    商品图片列表
	/**
	 * Read and written through getPrice and setPrice, so the accessor name price differs from the
	 * field name unitPrice.
	 */
	private PrePrice  unitPrice ;//    商品单价
	private PrePrice  scoreUpper;// 可用积分上限
	private String refundStatus;// 退款状态：INIT、PAID、SEND、CONFIRM、SUCCESS、FAILSE、CANCEL、REFUND_SUC、REFUND_APPLY、REFUND、REFUNDED、REFUND_FALSE、COMPLAIN、ARBITRATE
	/**
	 * Refund orders tied to this goods line, starting as an empty list.
	 */
	private ArrayList<RefundOrder> refundOrder = new ArrayList<RefundOrder>();
	
	private String thumbnail;
	private double return_ratio;

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public double getReturn_ratio() {
		return return_ratio;
	}

	public void setReturn_ratio(double return_ratio) {
		this.return_ratio = return_ratio;
	}

	public PrePrice getScoreUpper() {
		return scoreUpper;
	}

	public void setScoreUpper(PrePrice scoreUpper) {
		this.scoreUpper = scoreUpper;
	}

	public ArrayList<RefundOrder> getRefundOrder() {
		return refundOrder;
	}

	public void setRefundOrder(ArrayList<RefundOrder> refundOrder) {
		this.refundOrder = refundOrder;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}
	public int getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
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
	public ArrayList<String> getGoodsImg() {
		return goodsImg;
	}
	public void setGoodsImg(ArrayList<String> goodsImg) {
		this.goodsImg = goodsImg;
	}
	/**
	 * Exposes unitPrice under the property name price.
	 */
	public PrePrice getPrice() {
		return unitPrice;
	}
	public void setPrice(PrePrice unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}
	
	/**
	 * Compares refundStatus with each status name using case-sensitive equals and returns the
	 * matching OrderStatue code. Text that matches nothing returns INIT (0): "REFUND_APPLY" gives
	 * 7, but "Refund" gives 0. refundStatus must be set first, because a null value makes equals
	 * throw NullPointerException.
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
