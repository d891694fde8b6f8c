/*
 * A server answer whose data is one CreateOrderData, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class BOTOrderDataResult extends MyResult {
    private CreateOrderData data = new CreateOrderData();

    public CreateOrderData getData() {
        return data;
    }
}
