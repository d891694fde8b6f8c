/*
 * A server answer whose data is a list of InfoList entries, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class Info extends MyResult {
    private ArrayList<InfoList> data = new ArrayList<InfoList>();

    public ArrayList<InfoList> getData() {
        return data;
    }
}
