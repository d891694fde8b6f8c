/*
 * Result type whose data part is a MessageNumberData, created up front so getData is non-null by
 * default.
 */
package com.welritra.redwine.dao;

public class MessageNumberResult extends MyResult {
	private MessageNumberData data = new MessageNumberData();

	public MessageNumberData getData() {
		return data;
	}

	public void setData(MessageNumberData data) {
		this.data = data;
	}
}
