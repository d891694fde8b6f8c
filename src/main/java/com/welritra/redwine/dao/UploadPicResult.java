/*
 * Result wrapper extending MyResult whose data field holds a Picurl, created empty before any
 * parsing fills it.
 */
package com.welritra.redwine.dao;

public class UploadPicResult extends MyResult {
    private Picurl data = new Picurl();

    public Picurl getData() {
        return data;
    }
}
