package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A freight amount in whole yuan: the freight of an order and the amount of a freight rule.
 * The freight screen shows the value in an EditText and reads it back with Integer.valueOf,
 * so it is an int.
 */
public class Price implements Serializable {
    private static final long serialVersionUID = 1L;
    private int value; // 元

    public int getValue() {
        return value;
    }
}
