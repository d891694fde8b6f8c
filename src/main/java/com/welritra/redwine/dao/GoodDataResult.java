/*
 * A server answer whose data is a list of GoodData, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class GoodDataResult extends MyResult {
    private ArrayList<GoodData> data = new ArrayList<GoodData>();

    public ArrayList<GoodData> getData() {
        return data;
    }
}
