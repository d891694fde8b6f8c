/*
 * A server answer whose data is a list of GoodsInfoList orders, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class Goods extends MyResult {
    private ArrayList<GoodsInfoList> data = new ArrayList<GoodsInfoList>();

    public ArrayList<GoodsInfoList> getData() {
        return data;
    }
}
