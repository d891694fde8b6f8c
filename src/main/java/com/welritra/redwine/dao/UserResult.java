/*
 * MyResult wrapper carrying one UserData in data, read by the account screen's refresh request.
 */
package com.welritra.redwine.dao;

public class UserResult extends MyResult {
    private UserData data = new UserData();

    public UserData getData() {
        return data;
    }
}
