/*
 * Groups messages into a public list and a personal list of MessageData, both starting as empty
 * ArrayLists.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class MessagePub implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<MessageData> pub = new ArrayList<MessageData>(); //公共消息列表
	private ArrayList<MessageData> pri = new ArrayList<MessageData>(); //个人消息列表
	
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public ArrayList<MessageData> getPub() {
		return pub;
	}
	public void setPub(ArrayList<MessageData> pub) {
		this.pub = pub;
	}
	public ArrayList<MessageData> getPri() {
		return pri;
	}
	public void setPri(ArrayList<MessageData> pri) {
		this.pri = pri;
	}
	
}
