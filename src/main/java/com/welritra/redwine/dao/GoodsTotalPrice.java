package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * Goods total of an order. No caller reads it; it is shaped like PrePrice.
 */
public class GoodsTotalPrice implements Serializable {
    private static final long serialVersionUID = 1L;
    private double value;
}
