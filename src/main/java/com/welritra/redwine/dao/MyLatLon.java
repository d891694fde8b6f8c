package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A point handed to the route screen in a Bundle.
 */
public class MyLatLon implements Serializable {
    private static final long serialVersionUID = 1L;
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
