/*
 * Groups a shop's id and name with a selection flag and the GoodDetailData goods taken from it.
 * All of these can be changed through setters.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop of the cart with its goods.
 */
public class ShopBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int shopId;
    private String shopName;
    /**
     * A selection flag for the whole shop. Nothing here links it to the goods in the list, so
     * callers must keep the two in step.
     */
    private boolean ischeck;
    private ArrayList<GoodDetailData> goods = new ArrayList<GoodDetailData>();

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public ArrayList<GoodDetailData> getGoods() {
        return goods;
    }

    /**
     * Stores the given list itself and does not copy it, so later changes to that list show
     * through getGoods.
     */
    public void setGoods(ArrayList<GoodDetailData> goods) {
        this.goods = goods;
    }
}
