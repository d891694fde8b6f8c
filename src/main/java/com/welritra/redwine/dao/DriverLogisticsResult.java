/*
 * A server answer whose data is a list of DriverlogisticsData records, which starts out empty.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class DriverLogisticsResult extends MyResult {
    private ArrayList<DriverlogisticsData> data = new ArrayList<DriverlogisticsData>();

    public ArrayList<DriverlogisticsData> getData() {
        return data;
    }
}
