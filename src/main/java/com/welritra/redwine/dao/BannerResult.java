/*
 * A server answer whose data is a list of BannerData, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class BannerResult extends MyResult {
    private ArrayList<BannerData> data = new ArrayList<BannerData>();

    public ArrayList<BannerData> getData() {
        return data;
    }
}
