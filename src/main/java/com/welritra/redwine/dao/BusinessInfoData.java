/*
 * Holds a shop's coordinates, name and address so that it can be put on a map. Latitude and
 * longitude are plain doubles, and nothing here checks their range.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A shop shown as a marker on the home map.
 */
public class BusinessInfoData implements Serializable {
    private static final long serialVersionUID = 1L;
    private double latitude;
    private double longitude;
    private String roleName; // 店名
    private String shopAddress;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getShopAddress() {
        return shopAddress;
    }
}
