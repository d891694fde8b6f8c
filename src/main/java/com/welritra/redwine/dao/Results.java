/*
 * Seven public String fields with no accessors, all null until assigned.
 */
package com.welritra.redwine.dao;

public class Results {
	public String id;
	public String address;
	public String lastModifyTime;
	public String rise;
	public String createDate;
	public String approvalStatus;
	public String createTime;
}
