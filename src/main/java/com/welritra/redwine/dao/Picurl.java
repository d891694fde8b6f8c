/*
 * Holds one picture URL string in a public field that also has accessors.
 */
package com.welritra.redwine.dao;

public class Picurl {
	public String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
