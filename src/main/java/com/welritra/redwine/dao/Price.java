package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A freight amount in whole yuan: the freight of an order.
 */
public class Price implements Serializable {
    private static final long serialVersionUID = 1L;
    private int value; // 元

    public int getValue() {
        return value;
    }
}
