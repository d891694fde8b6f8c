/*
 * Serializable bundle of four public lists (BannerData, MessageData, BusinessInfoData,
 * GoodsCatesData), each null until assigned, plus a private user and date.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDataModel implements Serializable {

	public ArrayList<BannerData> bannerList;
	public ArrayList<MessageData> messagerEntityList;
	public ArrayList<BusinessInfoData> loginUserEntityList;
	public ArrayList<GoodsCatesData> goodsEntity;
	private UserData user = new UserData();
	private String createDate;

}
