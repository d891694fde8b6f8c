/*
 * A server answer whose data is one MenyLogData, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class MenyLog extends MyResult {
    private MenyLogData data = new MenyLogData();

    public MenyLogData getData() {
        return data;
    }
}
