/*
 * Holds one article: its id, title and HTML body. It can also carry banners and further articles,
 * each of them another RedWindInfo.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article (about us, terms ...); also passed as an Intent extra.
 */
public class RedWindInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private String descInfo; // 内容(HTML)
    /**
     * Public and not initialized, unlike most lists in this package. Both lists stay null until
     * filled, so callers must check for null.
     */
    public ArrayList<BannerData> bannerList;
    /**
     * Nesting the same type lets one article carry a list of other articles.
     */
    public ArrayList<RedWindInfo> articleEntity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescInfo() {
        return descInfo;
    }
}
