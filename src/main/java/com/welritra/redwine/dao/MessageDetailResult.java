/*
 * A server answer whose data is one MessageData, set to an empty object in a new instance.
 */
package com.welritra.redwine.dao;

public class MessageDetailResult extends MyResult {
    private MessageData data = new MessageData();

    public MessageData getData() {
        return data;
    }
}
