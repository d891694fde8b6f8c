package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * An amount of money or points.
 */
public class PrePrice implements Serializable {
    private static final long serialVersionUID = 1L;
    private double value;

    public double getValue() {
        return value;
    }
}
