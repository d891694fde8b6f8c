/*
 * Result type carrying one SoreRule as its data, which stays null until set.
 */
package com.welritra.redwine.dao;

/**
 * 请求积分规则的返回结果
 */
public class SoreRuleResult extends MyResult {
	private SoreRule data; // 响应消息体

	public SoreRule getData() {
		return data;
	}

	public void setData(SoreRule data) {
		this.data = data;
	}
}
