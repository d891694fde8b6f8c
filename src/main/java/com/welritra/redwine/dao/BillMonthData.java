package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * One month of BillMonthResult; no caller reads its members.
 */
public class BillMonthData implements Serializable {
    private static final long serialVersionUID = 1L;
}
