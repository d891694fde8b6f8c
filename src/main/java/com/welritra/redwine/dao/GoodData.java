/*
 * Serializable bean that gathers goods catalogue fields, category ids and names, price objects,
 * recipient and shop location fields, order and merchant identifiers with their status texts, and
 * a group of numeric figures such as term and return ratio. It has no behaviour beyond plain
 * getters and setters, so every rule about the data lives in whatever fills and reads it. Fields
 * are declared in scattered order, some after the accessors that use them, which Java allows.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodData implements Serializable{

	/**
	 * Fixed at 1L, so adding fields keeps older serialized forms readable; changing a field's type
	 * can still make reading them back fail.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * price, prePrice and scoreUpper share the PrePrice type and all start null; serializing this
	 * object needs PrePrice to be Serializable whenever one of them is set.
	 */
	private PrePrice price;
	private PrePrice prePrice;
	private PrePrice scoreUpper;
	private String desInfo;
	private String goodsInfo;
	/**
	 * goodsId and id are separate ints; both read 0 when unset.
	 */
	private int goodsId;
	/**
	 * totalPrice and freight both use TotalPrice and start null.
	 */
	private TotalPrice totalPrice;
	private String thumbnail;
	private int id;
	private String goodsNumber;
	private TotalPrice freight;
	/**
	 * Category ids default to 0 when unset, which can't be told apart from a real id of 0.
	 */
	private int firstCateId;
	private int secondCateId;
	/**
	 * count is a double, while number is an int defaulting to 1 and quantity is text; the three
	 * are separate fields and nothing here keeps them in step.
	 */
	private double count;
	private String firstCateName;
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public double getCount() {
		return count;
	}
	public void setCount(double count) {
		this.count = count;
	}
	/**
	 * Declared here between accessors; its getter and setter still work because field order
	 * doesn't matter to methods.
	 */
	private String secondCateName;
	public String getFirstCateName() {
		return firstCateName;
	}
	public void setFirstCateName(String firstCateName) {
		this.firstCateName = firstCateName;
	}
	public String getSecondCateName() {
		return secondCateName;
	}
	public void setSecondCateName(String secondCateName) {
		this.secondCateName = secondCateName;
	}
	public int getFirstCateId() {
		return firstCateId;
	}
	public void setFirstCateId(int firstCateId) {
		this.firstCateId = firstCateId;
	}
	public int getSecondCateId() {
		return secondCateId;
	}
	public void setSecondCateId(int secondCateId) {
		this.secondCateId = secondCateId;
	}
	public TotalPrice getFreight() {
		return freight;
	}
	public void setFreight(TotalPrice freight) {
		this.freight = freight;
	}
	private String goodsName;
	/**
	 * goodsPics is one text value while goodsPicArray is a list; setting one doesn't fill the
	 * other.
	 */
	private String goodsPics;
	/**
	 * Starts as an empty list; the getter hands out this same list, so a caller's add or remove
	 * changes this object. After setGoodsPicArray(null) the getter returns null.
	 */
	private ArrayList<String> goodsPicArray=new ArrayList<String>();
	private String recUserName;
	private String recAddress;
	private String recMobile;
	private String city;
	
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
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
	public String getGoodsPics() {
		return goodsPics;
	}
	public void setGoodsPics(String goodsPics) {
		this.goodsPics = goodsPics;
	}

	private String goodsParams;
	private String goodsType;
	private String quantity;
	/**
	 * createTime is a long while createDate and lastModifyTime are text; each is set on its own
	 * and none is derived from another.
	 */
	private long createTime;
	private String createDate;
	/**
	 * orderStatus, marCompStatus, lvyouCompStatus and appraiseStatus are plain text with no
	 * mapping here; DriverlogisticsData.getOderStuate shows one status-to-code mapping for order
	 * statuses.
	 */
	private String orderStatus;
	/**
	 * Held as text here, unlike the int tourOrderId in CreateOrderData.
	 */
	private String tourOrderId;
	private String marCompStatus;
	private String lvyouCompStatus;
	private String merchantId;
	private String merchantName;
	private String merchantUserName;
	private String userName;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * These figures are doubles here; InfoList keeps the same-named expect, fixed, counterfee,
	 * investment_amount and redeemcost as Strings, so moving values between the two types needs
	 * parsing or formatting.
	 */
	private double investment_amount;
	public double getInvestment_amount() {
		return investment_amount;
	}
	public void setInvestment_amount(double investment_amount) {
		this.investment_amount = investment_amount;
	}
	private double expect;
	private double fixed;
	private double counterfee;
	private double redeemcost;
	private long term;
	private double return_ratio;
	public double getExpect() {
		return expect;
	}
	public void setExpect(double expect) {
		this.expect = expect;
	}
	public double getFixed() {
		return fixed;
	}
	public void setFixed(double fixed) {
		this.fixed = fixed;
	}
	public double getCounterfee() {
		return counterfee;
	}
	public void setCounterfee(double counterfee) {
		this.counterfee = counterfee;
	}
	public double getRedeemcost() {
		return redeemcost;
	}
	public void setRedeemcost(double redeemcost) {
		this.redeemcost = redeemcost;
	}
	public long getTerm() {
		return term;
	}
	public void setTerm(long term) {
		this.term = term;
	}
	public double getReturn_ratio() {
		return return_ratio;
	}
	public void setReturn_ratio(double return_ratio) {
		this.return_ratio = return_ratio;
	}
	/**
	 * longitude and latitude read 0.0 when unset, which is itself a valid coordinate, so 0.0 can't
	 * signal a missing position.
	 */
	private double longitude;
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	/**
	 * Declared after the accessors above that read and write it.
	 */
	private double latitude;
	private String shopAddress;
	public double getNewPoint() {
		return newPoint;
	}

	public void setNewPoint(double newPoint) {
		this.newPoint = newPoint;
	}

	private double newPoint;
	/**
	 * Starts null, unlike the two list fields.
	 */
	private SubOrderDetails subOrderDetails;
	private String note;
	private String orderNumber;
	private String lastModifyTime;
	private String subOrderNumber;
	/**
	 * curPage is stored as text, not a number.
	 */
	private String curPage;
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public String getSubOrderNumber() {
		return subOrderNumber;
	}
	public void setSubOrderNumber(String subOrderNumber) {
		this.subOrderNumber = subOrderNumber;
	}
	public String getTourOrderId() {
		return tourOrderId;
	}
	public void setTourOrderId(String tourOrderId) {
		this.tourOrderId = tourOrderId;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	/**
	 * Defaults to 1, not 0, so getNumber() on a new object returns 1 before any setter runs.
	 */
	private int number=1;
	/**
	 * Reads false when unset; isIscheck() and setIscheck() are its accessors by the standard
	 * boolean naming pattern.
	 */
	private boolean ischeck;
	/**
	 * Starts empty and is handed out by reference, like goodsPicArray; it is separate from the
	 * String goodsDetails field.
	 */
	private ArrayList<String> goodsDetailsArray=new ArrayList<String>();
	public String getGoodsInfo() {
		return goodsInfo;
	}
	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	public TotalPrice getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(TotalPrice totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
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
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public SubOrderDetails getSubOrderDetails() {
		return subOrderDetails;
	}
	public void setSubOrderDetails(SubOrderDetails subOrderDetails) {
		this.subOrderDetails = subOrderDetails;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getCurPage() {
		return curPage;
	}
	public void setCurPage(String curPage) {
		this.curPage = curPage;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getMerchantUserName() {
		return merchantUserName;
	}
	public void setMerchantUserName(String merchantUserName) {
		this.merchantUserName = merchantUserName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	private String appraiseStatus;
	public String getAppraiseStatus() {
		return appraiseStatus;
	}

	public void setAppraiseStatus(String appraiseStatus) {
		this.appraiseStatus = appraiseStatus;
	}

	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public PrePrice getScoreUpper() {
		return scoreUpper;
	}

	public void setScoreUpper(PrePrice scoreUpper) {
		this.scoreUpper = scoreUpper;
	}

	public String getDesInfo() {
		return desInfo;
	}
	public void setDesInfo(String desInfo) {
		this.desInfo = desInfo;
	}
	public ArrayList<String> getGoodsPicArray() {
		return goodsPicArray;
	}
	public void setGoodsPicArray(ArrayList<String> goodsPicArray) {
		this.goodsPicArray = goodsPicArray;
	}
	public String getGoodsParams() {
		return goodsParams;
	}
	public void setGoodsParams(String goodsParams) {
		this.goodsParams = goodsParams;
	}
	/**
	 * Reads goodsDetails, whose declaration comes later in the class.
	 */
	public String getGoodsDetails() {
		return goodsDetails;
	}
	public void setGoodsDetails(String goodsDetails) {
		this.goodsDetails = goodsDetails;
	}

	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGoodsNumber() {
		return goodsNumber;
	}
	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Text form of the goods details; nothing here keeps it in step with goodsDetailsArray.
	 */
	private String goodsDetails;
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public boolean isIscheck() {
		return ischeck;
	}
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
	public ArrayList<String> getGoodsDetailsArray() {
		return goodsDetailsArray;
	}
	public void setGoodsDetailsArray(ArrayList<String> goodsDetailsArray) {
		this.goodsDetailsArray = goodsDetailsArray;
	}
	public PrePrice getPrePrice() {
		return prePrice;
	}
	public void setPrePrice(PrePrice prePrice) {
		this.prePrice = prePrice;
	}
	public PrePrice getPrice() {
		return price;
	}
	public void setPrice(PrePrice price) {
		this.price = price;
	}
	


}
