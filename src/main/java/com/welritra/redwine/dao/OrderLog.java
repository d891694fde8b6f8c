/*
 * A server answer whose data is a list of Order expense records, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class OrderLog extends MyResult {
    private ArrayList<Order> data = new ArrayList<Order>();

    public ArrayList<Order> getData() {
        return data;
    }
}
