package com.welritra.redwine.dao;

/**
 * Common part of every server answer: code 0 means success, anything else is an error whose text
 * is in msg. The result classes add their own data field.
 */
public class MyResult {
    private int code; // 0: 成功
    private String msg; // 提示信息

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
