package com.welritra.redwine.dao;

/**
 * Home page data (banners, messages, shops, goods categories). Callers read data as a public
 * field; it stays null when the answer has no data.
 */
public class GoodsCatesResult extends MyResult {
    public HomeDataModel data;
}
