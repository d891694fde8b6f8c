/*
 * A read-only record of one movement of money: an Amount, a numeric type, a status text, the
 * receiving account, the payment order number and the date. There are no setters, so the values
 * come only from data that is filled in.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One recharge or withdrawal record.
 */
public class MenyLogList implements Serializable {
    private static final long serialVersionUID = 1L;
    private Amount amount;
    /**
     * Kept as a bare int. This class gives no meaning for its values.
     */
    private int type;
    private String status; // "INIT" ...
    private String bankCardNum; // 收款帐号
    private String rechargeOrderNumber; // 支付订单号
    private String createDate;

    public Amount getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public String getRechargeOrderNumber() {
        return rechargeOrderNumber;
    }

    public String getCreateDate() {
        return createDate;
    }
}
