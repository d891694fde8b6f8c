/*
 * Describes the return of a goods: its id, the logistics company and tracking number, a note, and
 * the refunded total as a PrePrice. It is read-only through getters.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * The return of a goods of an order.
 */
public class RefundOrder implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String logisticsCompany;
    private String logisticsNumber;
    private String note;
    private PrePrice totalPrice;

    public int getId() {
        return id;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public String getNote() {
        return note;
    }

    public PrePrice getTotalPrice() {
        return totalPrice;
    }
}
