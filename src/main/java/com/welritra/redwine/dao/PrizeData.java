/*
 * Describes one lottery prize: an id, a name, an info text, the GoodData goods it grants, and the
 * score needed to win it.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A prize of the lottery.
 */
public class PrizeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String prizeInfo; // 奖品信息
    private GoodData prizeParam; // 奖品商品
    /**
     * A double, so scores can be fractional. Comparing it with a user's points is left to callers.
     */
    private double score; // 所需积分

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrizeInfo() {
        return prizeInfo;
    }

    public GoodData getPrizeParam() {
        return prizeParam;
    }

    public double getScore() {
        return score;
    }
}
