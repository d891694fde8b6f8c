/*
 * Holds one appraisal: the UserData of the person who wrote it, the text and the creation date,
 * read only through getters.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One appraisal of a goods.
 */
public class AppariseData implements Serializable {
    private static final long serialVersionUID = 1L;
    private UserData user; // 评价人
    private String content; // 评价内容
    private String createDate;

    public UserData getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
