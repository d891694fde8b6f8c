/*
 * Serializable holder for one user's fields as filled from server JSON, read almost entirely
 * through getters; only realName and userNumber have setters, so every other field changes only
 * when a new instance is parsed. Screens read it through Utils.getUser(): the tour role picks
 * titles and menu rows, the relative logo path is appended to a server base path, and the account
 * supplies balance and frozen amount.
 */
package com.welritra.redwine.dao;

import java.io.Serializable;

/**
 * A user as the server sends it (login, user details, client lists). The whole login answer is
 * kept as JSON in ACache "myself.json"; the object also travels as an Intent extra.
 */
public class UserData implements Serializable {
    /**
     * Changing this value makes Java refuse instances serialized under the old value, such as
     * those already passed as Intent extras.
     */
    private static final long serialVersionUID = 1L;
    private int id; // 用户ID
    private String userName; // 登录名(手机号)
    private String realName; // 名称
    private String userType; // 用户类型, 商户为 "MARCHANT"
    /**
     * Read once in the tour-role home screen's onCreate: 2 to 5 each set a title there, and only 2
     * and 3 show the shop row.
     */
    private int tourUserType; // 角色 1..7
    private int fullInfo; // 1: 资料已完善
    private int vip; // 0: 普通用户, 1: VIP
    private double score; // 积分
    /**
     * Typed as PrePrice rather than a number, so callers go through that class to get the value.
     */
    private PrePrice vipScore; // VIP积分
    /**
     * The account screen reads balance and freezeAmount from here; it treats a missing
     * freezeAmount as zero but dereferences balance directly.
     */
    private UserAccount account; // 账户
    /**
     * Stored without host; the home screen appends it to a fixed server base path before loading
     * the image.
     */
    private String logoUrl; // 头像(相对路径)
    private String sex;
    private String age;
    private String chief; // 法人
    private String sn; // 邀请码
    private String summary; // 简介
    private String remark; // 商家简介
    private String hobby;
    private String hisTourType;
    private String languageServices;
    private String wantTourCarType;
    private String guideCardNumber; // 导游证号
    private String guideCardUrl; // 导游证照片
    private String busLicenseUrl; // 营业执照
    private String registCertificateUrl; // 税务登记表
    private String businessPlaceUrl; // 应用场所
    private String commitAgreeUrl; // 诚信承诺协议
    private String shopAddress; // 地址
    private String userNumber; // 手机号
    private String createDate;

    /**
     * Sent as the userId query parameter when the account screen refreshes its figures.
     */
    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * One of only two setters, letting an edited name be written back into the cached object
     * without a new fetch.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserType() {
        return userType;
    }

    public int getTourUserType() {
        return tourUserType;
    }

    public int getFullInfo() {
        return fullInfo;
    }

    public int getVip() {
        return vip;
    }

    public double getScore() {
        return score;
    }

    public PrePrice getVipScore() {
        return vipScore;
    }

    public UserAccount getAccount() {
        return account;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getChief() {
        return chief;
    }

    public String getSn() {
        return sn;
    }

    public String getSummary() {
        return summary;
    }

    public String getRemark() {
        return remark;
    }

    public String getHobby() {
        return hobby;
    }

    public String getHisTourType() {
        return hisTourType;
    }

    public String getLanguageServices() {
        return languageServices;
    }

    public String getWantTourCarType() {
        return wantTourCarType;
    }

    public String getGuideCardNumber() {
        return guideCardNumber;
    }

    public String getGuideCardUrl() {
        return guideCardUrl;
    }

    public String getBusLicenseUrl() {
        return busLicenseUrl;
    }

    public String getRegistCertificateUrl() {
        return registCertificateUrl;
    }

    public String getBusinessPlaceUrl() {
        return businessPlaceUrl;
    }

    public String getCommitAgreeUrl() {
        return commitAgreeUrl;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getUserNumber() {
        return userNumber;
    }

    /**
     * The other setter, for replacing the phone number on the cached object.
     */
    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getCreateDate() {
        return createDate;
    }
}
