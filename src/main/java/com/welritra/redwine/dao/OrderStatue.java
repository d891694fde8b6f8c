/*
 * Lists fourteen distinct int status codes, 0 to 13, that the status methods of OrderData and
 * OrderGoodsData return. Because every value is distinct, each code maps back to exactly one name.
 */
package com.welritra.redwine.dao;

public class OrderStatue {
	public static final int INIT = 0;//初始
	public static final int PAID = 1;//已付款
	public static final int SEND = 2;//已付款，已发货
	public static final int SUCCESS = 3;//订单成功
	public static final int FAILSE = 4;//订单失败
	public static final int CANCEL = 5;//订单取消
	public static final int REFUND_SUC = 6;
	public static final int REFUND_APPLY = 7;//申请退货
	public static final int REFUND = 8;//退货中
	public static final int REFUNDED = 9;
	public static final int REFUND_FALSE = 10;//退货失败
	public static final int CONFIRM = 11;//已收货
	public static final int COMPLAIN = 12;//投诉中
	public static final int ARBITRATE = 13;//仲裁中
}
