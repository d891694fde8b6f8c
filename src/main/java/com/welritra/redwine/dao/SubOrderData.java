/*
 * Holds the name, mobile number and address of a recipient, read only through getters.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * Recipient of a sub-order shown to the driver.
 */
public class SubOrderData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String recUserName;
    private String recMobile;
    private String recAddress;

    public String getRecUserName() {
        return recUserName;
    }

    public String getRecMobile() {
        return recMobile;
    }

    public String getRecAddress() {
        return recAddress;
    }
}
