package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order of the revenue, futures and free-wine lists; also passed as an Intent extra.
 */
public class GoodsInfoList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tourOrderId; // 主订单ID
    private String subOrderNumber;
    private String orderStatus;
    private String futuresStatus; // "NORMAL" ...
    private String income_status; // NORMAL, FUTURES, REBATE, REDEEM, REDEEM_FEE, TRANSACTION, TRANSACTION_FEE
    private String goodsInfo;
    private String createDate;
    private TotalPrice totalPrice;
    /**
     * Read directly by the callers.
     */
    public ArrayList<SubOrderDetails> subOrderDetails = new ArrayList<SubOrderDetails>();

    public String getTourOrderId() {
        return tourOrderId;
    }

    public String getSubOrderNumber() {
        return subOrderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getFuturesStatus() {
        return futuresStatus;
    }

    public String getIncome_status() {
        return income_status;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public TotalPrice getTotalPrice() {
        return totalPrice;
    }
}
