package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One withdrawal of the account list.
 */
public class MyAccountData implements Serializable {
    private static final long serialVersionUID = 1L;
    private PrePrice amount; // 提现金额
    private int approvalStatus; // 0: 审核中, 1: 通过, -1: 未通过
    private String createDate;

    public PrePrice getAmount() {
        return amount;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public String getCreateDate() {
        return createDate;
    }
}
