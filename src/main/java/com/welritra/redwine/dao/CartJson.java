package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One cart line as sent to the server in ordersJson (Gson writes the fields by name).
 */
public class CartJson implements Serializable {
    private static final long serialVersionUID = 1L;
    private int userId;
    private int goodsId;
    private int merchantId;
    private int cnt; // 数量

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
