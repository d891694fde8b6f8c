/*
 * Carries three message counters: the total, the personal count and the unread personal count.
 * Each is a plain int that is 0 until set.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
* 消息总数、个人消息的条数
*/
public class MessageNumberData implements Serializable{
	private static final long serialVersionUID = 1L;
	private int pri_cnt;//个人消息
	private int count; //总的数量
	/**
	 * No check here ties this value to pri_cnt, so it is not limited to pri_cnt.
	 */
	private int pri_init;//未读个人消息
	public int getPri_cnt() {
		return pri_cnt;
	}
	public void setPri_cnt(int pri_cnt) {
		this.pri_cnt = pri_cnt;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getPri_init() {
		return pri_init;
	}
	public void setPri_init(int pri_init) {
		this.pri_init = pri_init;
	}
}
