package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * data of MenyLog (提现记录). Callers read the public list directly and cast it to ArrayList,
 * which holds for the list set here and for the one Gson makes.
 */
public class MenyLogData implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<MenyLogList> list = new ArrayList<MenyLogList>();
}
