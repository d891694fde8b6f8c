/*
 * Holds one goods category with its id, name, parent category id, relative picture path and goods
 * type.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A goods category.
 */
public class GoodsCatesData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int pId; // 父分类ID
    private String goodsPics; // 分类图片(相对路径)
    private String goodsType;

    /**
     * Leaves every field at its default: 0 for the ints and null for the strings.
     */
    public GoodsCatesData() {
    }

    /**
     * Sets every field except goodsType. goodsType has neither a setter nor a constructor
     * argument, so it stays null in objects built here.
     */
    public GoodsCatesData(int id, String name, int pId, String goodsPics) {
        this.id = id;
        this.name = name;
        this.pId = pId;
        this.goodsPics = goodsPics;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getGoodsPics() {
        return goodsPics;
    }

    public String getGoodsType() {
        return goodsType;
    }
}
