package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One freight rule of a merchant: an amount for a range of counts.
 */
public class Freight implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int min; // 最小数量
    private int max; // 最大数量
    private Price amount; // 运费

    public int getId() {
        return id;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public Price getAmount() {
        return amount;
    }
}
