/*
 * A server answer whose data is a list of OrderData, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class OrderDataResult extends MyResult {
    private ArrayList<OrderData> data = new ArrayList<OrderData>();

    public ArrayList<OrderData> getData() {
        return data;
    }
}
