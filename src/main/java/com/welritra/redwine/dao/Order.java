package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One expense record (消费记录), passed to the invoice screen as an Intent extra.
 */
public class Order implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String rise; // 发票抬头
    private UserData user;
    private String approvalStatus; // 发票: "0" 申请中, "1", "2", "-1"
    private String goodsType; // ORDINARY, REBATE, FUTURES
    private String scoreType; // THREEPAY, BALANCE
    private String createDate;
    private PrePrice score; // 金额
    private TourOrder tourOrder;

    public String getId() {
        return id;
    }

    public String getRise() {
        return rise;
    }

    public UserData getUser() {
        return user;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getScoreType() {
        return scoreType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public PrePrice getScore() {
        return score;
    }

    public TourOrder getTourOrder() {
        return tourOrder;
    }
}
