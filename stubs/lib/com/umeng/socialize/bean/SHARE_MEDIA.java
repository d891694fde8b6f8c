/*
 * Stand-in for SHARE_MEDIA of the Umeng social share SDK (com.umeng.socialize), which no registry serves. Written
 * from the app's callers only: the platforms they offer.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
