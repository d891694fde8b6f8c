/*
 * MyResult wrapper whose data is a single string, null until a response fills it.
 */
package com.welritra.redwine.dao;

public class VerifyResult extends MyResult {
    private String data;

    public String getData() {
        return data;
    }
}
