/*
 * Serializable amount with public fields: text value plus negative, positive and zero flags.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class Amount implements Serializable {
    public boolean negative;
    public boolean positive;
    public String value;
    public boolean zero;
}
