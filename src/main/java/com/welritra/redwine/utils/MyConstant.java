package com.welritra.redwine.utils;

/**
 * 常量
 */
public class MyConstant {
    /** 邀请二维码中的下载地址, 其后为邀请码 */
    public static final String downUrl = "http://203.0.113.10:8080/Shengzhuli/mobile/download.htm?code=";
}
