/*
 * A server answer whose data is the list of MenyLogList records, empty in a new instance.
 */
package com.welritra.redwine.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechareMenyLog extends MyResult {
    private List<MenyLogList> data = new ArrayList<MenyLogList>();

    public List<MenyLogList> getData() {
        return data;
    }
}
