/*
 * A server answer whose data is one RedWindInfo, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class RedWindResult extends MyResult {
    private RedWindInfo data = new RedWindInfo();

    public RedWindInfo getData() {
        return data;
    }
}
