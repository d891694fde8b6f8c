/*
 * Holds one banner: a relative picture URL, an optional linked goods id and name, and a remark.
 * Only url and remark have setters.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One banner picture; the ones with a goodsId open that goods.
 */
public class BannerData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url; // 图片(相对路径)
    /**
     * Zero when the banner links to no goods, since an int field that is never set stays 0.
     */
    private int goodsId;
    private String goodsName;
    private String remark;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
