/*
 * A server answer whose data is a list of Requirements, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class RequirementsListReslult extends MyResult {
    private ArrayList<Requirements> data = new ArrayList<Requirements>();

    public ArrayList<Requirements> getData() {
        return data;
    }
}
