/*
 * Holds one message: its id, text, creation date and author name. There are only getters, so a
 * message is not changed after it is filled in.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One message (public or personal).
 */
public class MessageData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String content;
    private String createDate;
    private String createName;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateName() {
        return createName;
    }
}
