/*
 * Serializable logistics record: department, tracking number, type code, and driver id and mobile.
 * getLogType turns the type code into display text.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

public class LogisticsData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * LOCAL and EXPRESS hold the same display texts that getLogType returns for the codes of the
	 * same names.
	 */
	public static final String LOCAL="本地物流";
	public static final String EXPRESS="快递配送";
	private String logisticsPartment;
	private String logisticsNumber;
	private String logisticsType;
	private String driverId;
	private String driverMobile;
	
	public String getLogisticsPartment() {
		return logisticsPartment;
	}
	public void setLogisticsPartment(String logisticsPartment) {
		this.logisticsPartment = logisticsPartment;
	}
	public String getLogisticsNumber() {
		return logisticsNumber;
	}
	public void setLogisticsNumber(String logisticsNumber) {
		this.logisticsNumber = logisticsNumber;
	}
	public String getLogisticsType() {
		return logisticsType;
	}
	public void setLogisticsType(String logisticsType) {
		this.logisticsType = logisticsType;
	}
	public String getDriverId() {
		return driverId;
	}
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
	public String getDriverMobile() {
		return driverMobile;
	}
	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}
	
	
	/**
	 * Puts the literal on the left of equals, so a null type gives the fallback 未知 instead of
	 * throwing. "LOCAL" gives the LOCAL text and "EXPRESS" the EXPRESS text; any other code, even
	 * lower-case "local", gives the fallback.
	 */
	public String getLogType(){
		String type="未知";
		if("LOCAL".equals(this.getLogisticsType())){
			type="本地物流";
		}else if("EXPRESS".equals(this.getLogisticsType())){
			type="快递配送";
		}
		return type;
	}
	
	
	
	

}
