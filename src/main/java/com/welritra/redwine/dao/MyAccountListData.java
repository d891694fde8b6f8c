/*
 * Pairs the account balance, kept as a double, with the list of MyAccountData withdrawals.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * data of MyAccountResult: balance and withdrawals.
 */
public class MyAccountListData implements Serializable {
    private static final long serialVersionUID = 1L;
    private double balance; // 余额
    /**
     * Empty in a new instance, so getList gives a list and not null until the field is replaced.
     */
    private ArrayList<MyAccountData> list = new ArrayList<MyAccountData>();

    public double getBalance() {
        return balance;
    }

    public ArrayList<MyAccountData> getList() {
        return list;
    }
}
