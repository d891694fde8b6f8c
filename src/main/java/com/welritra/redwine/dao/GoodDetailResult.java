/*
 * A server answer whose data is one GoodDetailData, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class GoodDetailResult extends MyResult {
    private GoodDetailData data = new GoodDetailData();

    public GoodDetailData getData() {
        return data;
    }
}
