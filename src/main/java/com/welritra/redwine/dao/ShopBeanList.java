package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shops of a cart, passed as an Intent extra.
 */
public class ShopBeanList implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<ShopBean> list = new ArrayList<ShopBean>();

    public ArrayList<ShopBean> getList() {
        return list;
    }

    public void setList(ArrayList<ShopBean> list) {
        this.list = list;
    }
}
