/*
 * MyResult wrapper whose data is a list of UserData; it starts as an empty list, and setData
 * stores the given list itself rather than a copy.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;

public class UserListResult extends MyResult {
    private ArrayList<UserData> data = new ArrayList<UserData>();

    public ArrayList<UserData> getData() {
        return data;
    }

    public void setData(ArrayList<UserData> data) {
        this.data = data;
    }
}
