/*
 * One income line: the sub-order id, the amount earned, and the payer's logo, name and creation
 * time. It is read-only through getters.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One income line of BillData.
 */
public class BillListData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id; // 子订单ID
    /**
     * Kept as a double, so the amount is a binary floating-point value and not an exact decimal.
     */
    private double extAmount; // 收入
    private String logoUrl;
    private String realName;
    private String createTime;

    public int getId() {
        return id;
    }

    public double getExtAmount() {
        return extAmount;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getRealName() {
        return realName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
