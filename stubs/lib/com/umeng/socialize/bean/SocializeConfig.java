/*
 * Stand-in for SocializeConfig of the Umeng social share SDK (com.umeng.socialize), which no registry serves. Written
 * from the app's callers only: the platforms the share panel offers.
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

    /** The platforms to offer; the stand-in shows no share panel, so they are not kept. */
    public void setPlatforms(SHARE_MEDIA... platforms) {
    }
}
