/*
 * A server answer whose data is one Requirements, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class RequirementsReslult extends MyResult {
    private Requirements data = new Requirements();

    public Requirements getData() {
        return data;
    }
}
