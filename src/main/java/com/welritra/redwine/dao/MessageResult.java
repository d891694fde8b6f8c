/*
 * A server answer whose data is one MessagePub, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class MessageResult extends MyResult {
    private MessagePub data = new MessagePub();

    public MessagePub getData() {
        return data;
    }
}
