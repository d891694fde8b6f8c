/*
 * Holds one posted requirement: who posted it (user id, name, mobile), its description, its
 * picture paths, a numeric status, the name of a second user and the creation date. It has getters
 * only, so a Requirements object is not changed once it is filled in.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A requirement (需求) posted by a user; passed to the detail screen in a Bundle.
 */
public class Requirements implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int userId;
    private String name;
    private String mobile;
    private String descrition;
    private String imgPath; // 图片, 逗号分隔
    /**
     * A bare int whose values are not defined in this class.
     */
    private int reqStatus;
    private String reqUserName;
    private String createDate;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDescrition() {
        return descrition;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getReqStatus() {
        return reqStatus;
    }

    public String getReqUserName() {
        return reqUserName;
    }

    public String getCreateDate() {
        return createDate;
    }
}
